/*
 * Masks a field by handing the view a read-only sequence as long as the source whose every
 * character is an asterisk. The source text itself is left unchanged.
 */
package com.obrelia.mplframework.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows each character of a hidden field, such as a card's security code, as an asterisk.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            @Override
            public int length() {
                return source.length();
            }

            @Override
            public char charAt(int index) {
                return '*';
            }

            @Override
            public CharSequence subSequence(int start, int end) {
                // The range is measured on the source, so a start of 2 and an end of 5 gives
                // "***".
                return "*".repeat(source.subSequence(start, end).length());
            }

            @Override
            public String toString() {
                return "*".repeat(source.length());
            }
        };
    }
}
