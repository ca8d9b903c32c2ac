package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.Application;

/**
 * What every customisable element of the challenge screens has: the text's font, colour and size.
 */
public class Customization {

    String textFontName = null;
    String textColor = null;
    int textFontSize = -1;

    public String getTextFontName() {
        return textFontName;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextFontSize() {
        return textFontSize;
    }

    public void setTextColor(String textColor) throws InvalidInputException {
        if (isInvalidColor(textColor)) {
            throw new InvalidInputException(Application.decryptString("") + textColor, null);
        }
        this.textColor = textColor;
    }

    public void setTextFontName(String textFontName) {
        this.textFontName = textFontName;
    }

    public void setTextFontSize(int textFontSize) {
        this.textFontSize = textFontSize;
    }

    /** A colour is a hex code: #RRGGBB or #AARRGGBB. */
    boolean isInvalidColor(String color) {
        return color == null || !color.matches("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
    }
}
