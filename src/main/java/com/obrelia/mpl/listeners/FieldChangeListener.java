package com.obrelia.mpl.listeners;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Told after each edit of a form field watched by a {@link FieldTextWatcher}.
 */
public interface FieldChangeListener {
    void onFieldTextChanged(EditText field, Editable text, TextView errorView);
}
