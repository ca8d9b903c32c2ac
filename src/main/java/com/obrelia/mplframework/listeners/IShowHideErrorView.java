package com.obrelia.mplframework.listeners;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A form that shows or hides a field's error as its text changes.
 */
public interface IShowHideErrorView {

    /** The text of editText is now editable; textView is the field's error text. */
    void showHideErrorViewAfterTextChanged(EditText editText, Editable editable, TextView textView);
}
