package com.sydalio.android;

/**
 * Turns the iOS object placeholder into the Android one, so that a text shared by both platforms
 * formats here: "%@" becomes "%s" and "%1$@" becomes "%1$s".
 */
public class PlaceholderConverter {
    public String convert(String text) {
        if (text == null) {
            return null;
        }
        return text.replaceAll("%(\\d+\\$)?@", "%$1s");
    }
}
