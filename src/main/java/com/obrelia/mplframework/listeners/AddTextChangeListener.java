package com.obrelia.mplframework.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Hands each change of a field's text to its form, with the field's error text.
 */
public class AddTextChangeListener implements TextWatcher {

    private final IShowHideErrorView form;
    private final EditText editText;
    private final TextView errorText;

    public AddTextChangeListener(IShowHideErrorView form, EditText editText, TextView errorText) {
        this.form = form;
        this.editText = editText;
        this.errorText = errorText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        form.showHideErrorViewAfterTextChanged(editText, editable, errorText);
    }
}
