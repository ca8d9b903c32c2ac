/*
 * Read-only data of the offers screen: a dash offer URL string, loyalty and non-loyalty offer
 * lists, one footer and a list of footer entries. Each getter returns the stored object itself,
 * and returns null when that field was never filled.
 */
package com.obrelia.mpl.model.offers;

import java.util.List;

/** Offers of the user and the footer of the offers screen. */
public class OfferDetails {

    private String dashOfferUrl;
    private List<NonLoyaltyOffers> nonLoyaltyOffers;
    private List<Offers> offers;
    private OfferFooter offerFooter;
    private List<OfferFooterList> offerFooterList;

    public String getDashOfferUrl() {
        return dashOfferUrl;
    }

    public List<NonLoyaltyOffers> getNonLoyaltyOffers() {
        return nonLoyaltyOffers;
    }

    public List<Offers> getOffers() {
        return offers;
    }

    public OfferFooter getOfferFooter() {
        return offerFooter;
    }

    public List<OfferFooterList> getOfferFooterList() {
        return offerFooterList;
    }
}
