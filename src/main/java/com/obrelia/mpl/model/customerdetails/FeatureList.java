/*
 * Read-only per-customer switches; a switch that is left out reads as the int default 0, that is,
 * off.
 */
package com.obrelia.mpl.model.customerdetails;

/** Feature switches of the customer (1 on, 0 off). */
public class FeatureList {

    private int cardExpiryEnabled;
    private int carWashEnabled;
    private int surveyEnabled;

    public int getCardExpiryEnabled() {
        return cardExpiryEnabled;
    }

    public int getCarWashEnabled() {
        return carWashEnabled;
    }

    public int getSurveyEnabled() {
        return surveyEnabled;
    }
}
