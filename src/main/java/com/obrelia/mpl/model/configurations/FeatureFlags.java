/*
 * Holds the app-wide feature switches and the transaction history page size as ints, read through
 * getters. Three of the switches also have setters, so they can be changed after loading.
 */
package com.obrelia.mpl.model.configurations;

/** Feature switches of the configurations answer (1 on, 0 off). */
public class FeatureFlags {

    /**
     * A switch that is never set keeps the int default 0, and so reads as off.
     */
    private int offersEnabled;
    private int digitalCardEnabled;
    private int nectarverificationenabled;
    private int offersearnredeemenabled;
    private int carWashEnabled;
    private int cardExpiryEnabled;

    public int getOffersEnabled() {
        return offersEnabled;
    }

    public int getDigitalCardEnabled() {
        return digitalCardEnabled;
    }

    public void setDigitalCardEnabled(int digitalCardEnabled) {
        this.digitalCardEnabled = digitalCardEnabled;
    }

    public int getNectarverificationenabled() {
        return nectarverificationenabled;
    }

    public void setNectarverificationenabled(int nectarverificationenabled) {
        this.nectarverificationenabled = nectarverificationenabled;
    }

    public int getOffersearnredeemenabled() {
        return offersearnredeemenabled;
    }

    public void setOffersearnredeemenabled(int offersearnredeemenabled) {
        this.offersearnredeemenabled = offersearnredeemenabled;
    }

    public int getCarWashEnabled() {
        return carWashEnabled;
    }

    public int getCardExpiryEnabled() {
        return cardExpiryEnabled;
    }

    // --- the page size of the transaction history ---

    private int transactionHistoryPaginationValue;

    /**
     * This value is also 0 when never set, so a caller that pages or divides by it must handle a
     * page size of zero.
     */
    public int getTransactionHistoryPaginationValue() {
        return transactionHistoryPaginationValue;
    }
}
