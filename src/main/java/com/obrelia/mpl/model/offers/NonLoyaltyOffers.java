package com.obrelia.mpl.model.offers;

/** An offer for users without a loyalty card. */
public class NonLoyaltyOffers {
}
