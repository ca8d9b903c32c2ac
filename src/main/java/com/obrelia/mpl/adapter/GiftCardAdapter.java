package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.customerdetails.accounts.Cards;

import java.util.List;

/**
 * The gift cards of the gift-card tab: the rows of CardListAdapter, out of edit mode, with a
 * listener of their own.
 */
public class GiftCardAdapter extends CardListAdapter {

    /** Told which gift card was tapped. */
    public interface OnGiftCardSelectedListener {
        void onGiftCardSelected(int position);
    }

    /** Set by the screen that shows the list; the last one set is told. */
    private static OnGiftCardSelectedListener listener;

    public GiftCardAdapter(List<Cards> cards, Context context) {
        super(cards, context, false);
    }

    public static void setListener(OnGiftCardSelectedListener giftCardListener) {
        listener = giftCardListener;
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onGiftCardSelected(position);
        }
    }
}
