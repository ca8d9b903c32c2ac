/*
 * Read-only loyalty redemption on a receipt: reward points, amount, currency code, discount and
 * points rewarded. All are unparsed strings, so callers convert them before any arithmetic.
 */
package com.obrelia.mpl.model.receipt;

/** Loyalty redemption of a receipt. */
public class RedeemLoyalty {

    private String rewardPoints;
    private String amount;
    private String currencyCode;
    private String discount;
    private String pointsRewarded;

    public String getRewardPoints() {
        return rewardPoints;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getDiscount() {
        return discount;
    }

    public String getPointsRewarded() {
        return pointsRewarded;
    }
}
