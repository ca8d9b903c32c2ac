/*
 * Read-only holder of four strings for one alert dialog: a title, a url, and a negative and a
 * positive value, each null when missing.
 */
package com.obrelia.mpl.model.customerdetails;

/** Texts and page of one such alert dialog. */
public class AlertDialogDetails {

    private String screenTitle;
    private String url;
    private String negativeValue;
    private String positiveValue;

    public String getScreenTitle() {
        return screenTitle;
    }

    public String getUrl() {
        return url;
    }

    public String getNegativeValue() {
        return negativeValue;
    }

    public String getPositiveValue() {
        return positiveValue;
    }
}
