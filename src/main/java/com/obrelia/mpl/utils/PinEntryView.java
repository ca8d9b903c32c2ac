package com.obrelia.mpl.utils;

import android.text.InputFilter;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldTextWatcher;

/**
 * The four-box PIN entry: the digits are typed into a hidden field, each box under root shows a
 * dot for a digit typed, and the listener gets the PIN typed so far after every change.
 */
public class PinEntryView {

    /** Digits in a PIN. */
    private static final int PIN_LENGTH = 4;

    private static final int[] BOX_IDS = {R.id.security_pin_entry_code1, R.id.security_pin_entry_code2,
            R.id.security_pin_entry_code3, R.id.security_pin_entry_code4};
    private static final String DOT = "\u25CF";

    private final TextView[] boxes = new TextView[PIN_LENGTH];
    private PinEntryListener listener;

    public interface PinEntryListener {
        void onPinChanged(String pin);
    }

    public PinEntryView(ViewGroup root, EditText input) {
        for (int i = 0; i < PIN_LENGTH; i++) {
            boxes[i] = root.findViewById(BOX_IDS[i]);
        }
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        input.addTextChangedListener(new FieldTextWatcher((field, text, errorView) -> {
            for (int i = 0; i < PIN_LENGTH; i++) {
                boxes[i].setText(i < text.length() ? DOT : "");
            }
            if (listener != null) {
                listener.onPinChanged(text.toString());
            }
        }, input, null));
    }

    public void setListener(PinEntryListener listener) {
        this.listener = listener;
    }
}
