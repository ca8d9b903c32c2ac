package com.obrelia.mpl.model.offers;

/** Answer of the redeem offers and earned offers calls. */
public class RedemptionOffers {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
