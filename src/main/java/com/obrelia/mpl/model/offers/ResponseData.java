/*
 * Read-only loyalty data behind the redeem and earned offers answers: the points balance, the
 * loyalty alias, the card status, the offers and the rewards that can be redeemed.
 */
package com.obrelia.mpl.model.offers;

import java.util.List;

/** Loyalty data: points, offers and rewards to redeem. */
public class ResponseData {

    private List<RedeemOffer> redeemOffers;
    private String loyaltyAlias;
    private List<Offers> offers;
    /**
     * This is a primitive double, so an unset balance reads 0.0, the same as a real zero balance.
     */
    private double pointsBalance;
    private String loyaltyCardStatus;

    public List<RedeemOffer> getRedeemOffers() {
        return redeemOffers;
    }

    public String getLoyaltyAlias() {
        return loyaltyAlias;
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public double getPointsBalance() {
        return pointsBalance;
    }

    public String getLoyaltyCardStatus() {
        return loyaltyCardStatus;
    }
}
