/*
 * Forwards only afterTextChanged to the listener, with the field and error view fixed at
 * construction, so one watcher serves one field. The two earlier TextWatcher callbacks do nothing.
 */
package com.obrelia.mpl.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Passes every finished edit of one form field, with the field's error view, to its screen.
 */
public class FieldTextWatcher implements TextWatcher {

    private final FieldChangeListener listener;
    private final EditText field;
    private final TextView errorView;

    public FieldTextWatcher(FieldChangeListener listener, EditText field, TextView errorView) {
        this.listener = listener;
        this.field = field;
        this.errorView = errorView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The listener must be non-null. It receives the live Editable, so any change it makes to
        // the text fires this watcher again.
        listener.onFieldTextChanged(field, s, errorView);
    }
}
