/*
 * Feeds loyalty Offers into the shared expandable offer list by reading each offer's title,
 * description and web page from its metadata under fixed keys. OfferListAdapter builds the rows,
 * keeps one group open and opens the details page.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import com.obrelia.mpl.model.offers.Offers;

import java.util.List;

/**
 * The loyalty offers: titles, descriptions and web pages come from each offer's metadata.
 */
public class LoyaltyOffersExpandableAdapter extends OfferListAdapter<Offers> {

    public LoyaltyOffersExpandableAdapter(Context context, List<Offers> offers, ExpandableListView listView) {
        super(context, offers, listView);
    }

    @Override
    String title(Offers offer) {
        return offer.getMetaValue("title");
    }

    @Override
    String description(Offers offer) {
        return offer.getMetaValue("description");
    }

    /**
     * The metadata key must be "url". A null or empty value makes the base class hide the details
     * link for this offer.
     */
    @Override
    String url(Offers offer) {
        return offer.getMetaValue("url");
    }
}
