package com.obrelia.mpl.model.offers;

import java.io.Serializable;

/** A loyalty reward that can be redeemed on a fuelling. */
public class RedeemOffer implements Serializable {

    private String amount;
    private double points;

    public String getAmount() {
        return amount;
    }

    public double getPoints() {
        return points;
    }
}
