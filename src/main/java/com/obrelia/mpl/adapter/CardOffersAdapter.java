package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.model.offers.Offers;

import java.util.Collections;
import java.util.List;

/**
 * The offers of the card offers screen: the loyalty offers that the app last loaded with the
 * customer's details (none before they are loaded).
 */
public class CardOffersAdapter extends OffersAdapter {

    public CardOffersAdapter(Context context) {
        super(context, loadedOffers());
    }

    private static List<Offers> loadedOffers() {
        OfferDetails details = FirstFuelApplication.getInstance().getOfferDetails();
        return details != null && details.getOffers() != null ? details.getOffers() : Collections.<Offers>emptyList();
    }
}
