/*
 * Adds a toolbar background colour and header text to the shared text settings; the background
 * colour must pass the same hex check as the text colour, while header text is stored as given.
 */
package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.Application;

/** The challenge screens' toolbar: its colour and header text. */
public class ToolbarCustomization extends Customization {

    private String backgroundColor = null;
    private String headerText = null;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setBackgroundColor(String backgroundColor) throws InvalidInputException {
        // Refuses null as well as malformed values, so once set the colour can't be cleared; the
        // exception message ends with the rejected value.
        if (isInvalidColor(backgroundColor)) {
            throw new InvalidInputException(Application.decryptString("") + backgroundColor, null);
        }
        this.backgroundColor = backgroundColor;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }
}
