package com.obrelia.mpl.utils;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrelia.mpl.R;

/**
 * The four-box PIN entry: the digits are typed into a hidden field, each box under root shows a
 * dot for a digit typed, and the listener gets the PIN typed so far after every change.
 */
public class PinEntryView {

    /** Digits in a PIN. */
    public static final int PIN_LENGTH = 4;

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
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < PIN_LENGTH; i++) {
                    boxes[i].setText(i < s.length() ? DOT : "");
                }
                if (listener != null) {
                    listener.onPinChanged(s.toString());
                }
            }
        });
    }

    public void setListener(PinEntryListener listener) {
        this.listener = listener;
    }
}
