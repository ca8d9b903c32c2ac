/*
 * Feeds NonLoyaltyOffers into the shared expandable offer list through the offers' own getters
 * rather than metadata keys. OfferListAdapter builds the rows, collapses the other groups and
 * opens the details page.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import com.obrelia.mpl.model.offers.NonLoyaltyOffers;

import java.util.List;

/**
 * The offers for users without a loyalty card.
 */
public class NonLoyaltyOffersExpandableAdapter extends OfferListAdapter<NonLoyaltyOffers> {

    public NonLoyaltyOffersExpandableAdapter(Context context, List<NonLoyaltyOffers> offers, ExpandableListView listView) {
        super(context, offers, listView);
    }

    @Override
    String title(NonLoyaltyOffers offer) {
        return offer.getTitle();
    }

    @Override
    String description(NonLoyaltyOffers offer) {
        return offer.getDescription();
    }

    /**
     * A null or empty offer URL makes the base class hide the details link for this offer.
     */
    @Override
    String url(NonLoyaltyOffers offer) {
        return offer.getOfferUrl();
    }
}
