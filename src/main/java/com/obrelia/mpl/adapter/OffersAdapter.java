package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.View;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.offers.Offers;

import java.util.List;

/**
 * The loyalty offers as coupons: each row shows an offer's title and description from its
 * metadata, and whether the user has opted in. A tap reports the row's position to the listener.
 */
public class OffersAdapter extends RowAdapter<Offers> {

    /** Told which offer was tapped. */
    public interface OfferClickListener {
        void onActiveOfferClick(int position);
    }

    private OfferClickListener listener;

    public OffersAdapter(Context context, List<Offers> offers) {
        super(context, offers);
    }

    public void setOnOfferClickListener(OfferClickListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(RowHolder row, Offers offer) {
        row.show(offer.getMetaValue("title"), offer.getMetaValue("description"));
        // The backend marks the offers the user opted in to with the metadata optIn "true".
        if ("true".equalsIgnoreCase(offer.getMetaValue("optIn"))) {
            row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.offers_opted_in));
        } else {
            row.action.setVisibility(View.GONE);
        }
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onActiveOfferClick(position);
        }
    }
}
