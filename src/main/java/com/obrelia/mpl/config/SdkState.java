package com.obrelia.mpl.config;

/**
 * Wallet readiness saved by ClientSDK.saveCurrentSDkState and restored by restorePreviousState, so
 * that a restarted SDK does not ask Google Pay and Samsung Pay again.
 */
public class SdkState {

    private boolean googlePayAvailable;
    private boolean samsungPayAvailable;
    private boolean samsungPayHasCard;

    public boolean isGooglePayAvailable() {
        return googlePayAvailable;
    }

    public void setGooglePayAvailable(boolean googlePayAvailable) {
        this.googlePayAvailable = googlePayAvailable;
    }

    public boolean isSamsungPayAvailable() {
        return samsungPayAvailable;
    }

    public void setSamsungPayAvailable(boolean samsungPayAvailable) {
        this.samsungPayAvailable = samsungPayAvailable;
    }

    public boolean isSamsungPayHasCard() {
        return samsungPayHasCard;
    }

    public void setSamsungPayHasCard(boolean samsungPayHasCard) {
        this.samsungPayHasCard = samsungPayHasCard;
    }
}
