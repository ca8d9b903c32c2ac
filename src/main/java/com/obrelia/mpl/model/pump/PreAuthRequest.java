package com.obrelia.mpl.model.pump;

/** Asks the backend to authorise a pump for a payment: the site, the pump, the amount and the card. */
public class PreAuthRequest {

    private String locationId;
    private String pumpNumber;
    private String preAuthAmount;
    /** The chosen payment card; null means the customer's default card. */
    private String cardId;

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setPumpNumber(String pumpNumber) {
        this.pumpNumber = pumpNumber;
    }

    public void setPreAuthAmount(String preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
}
