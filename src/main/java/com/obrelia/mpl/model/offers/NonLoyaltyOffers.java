package com.obrelia.mpl.model.offers;

/** An offer for users without a loyalty card. */
public class NonLoyaltyOffers {

    // --- OFFERS: the fields the non-loyalty offers list shows ---

    private String title;
    private String description;
    /** A web page with the offer's details, or none. */
    private String offerUrl;

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOfferUrl() {
        return offerUrl;
    }
}
