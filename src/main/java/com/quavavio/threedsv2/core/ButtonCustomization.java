/*
 * Extends Customization with a button background color and corner radius. Both are validated in
 * their setters. A package-level copy duplicates the text and button settings.
 */
package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.Application;

public class ButtonCustomization extends Customization {

    private String backgroundColor = null;
    /**
     * The value -1 marks a radius that was never set, since setCornerRadius accepts only zero or
     * more.
     */
    private int cornerRadius = -1;


    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public void setBackgroundColor(String backgroundColor)
            throws InvalidInputException {
        // isInvalidColor comes from Customization; a rejected color leaves the previous value in
        // place.
        if (isInvalidColor(backgroundColor)) {
            throw new InvalidInputException(Application.decryptString("") + backgroundColor, null);
        } else{
            this.backgroundColor = backgroundColor;
        }
    }

    public void setCornerRadius(int cornerRadius) throws InvalidInputException {
        if (cornerRadius < 0){
            throw new InvalidInputException(Application.decryptString("") + cornerRadius, null);
        } else {
            this.cornerRadius = cornerRadius;
        }
    }
     /**
      * Always returns a fresh instance; with a null argument the result keeps the defaults, a null
      * color and radius -1.
      */
     static ButtonCustomization copy(ButtonCustomization other) {
        ButtonCustomization customization = new ButtonCustomization();

        if (other != null) {
            customization.textFontName = other.textFontName;
            customization.textColor = other.textColor;
            customization.textFontSize = other.textFontSize;
            customization.backgroundColor = other.backgroundColor;
            customization.cornerRadius = other.cornerRadius;
        }

        return customization;
    }

}
