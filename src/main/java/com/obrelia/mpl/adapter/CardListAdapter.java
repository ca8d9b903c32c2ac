package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;

import java.util.List;

/**
 * The user's gift cards: each row shows the card's masked number and balance; in edit mode a tick
 * shows whether the card is selected. A tap tells the listener the row's position.
 */
public class CardListAdapter extends RowAdapter<Cards> {

    /** Told which card was tapped. */
    public interface OnCardSelectListener {
        void onCardSelected(int position);
    }

    /** Set by the screen that shows the list; the last one set is told. */
    private static OnCardSelectListener listener;
    private final boolean editEnabled;

    public CardListAdapter(List<Cards> cards, Context context, boolean editEnabled) {
        super(context, cards);
        this.editEnabled = editEnabled;
    }

    public static void setCardSelectListener(OnCardSelectListener cardSelectListener) {
        listener = cardSelectListener;
    }

    @Override
    void bind(RowHolder row, Cards card) {
        if (editEnabled) {
            row.showIcon(card.isSelected() ? R.drawable.blue_tick_circle : R.drawable.gray_tick_circle);
        } else {
            row.showIcon(R.drawable.ic_giftcard);
        }
        row.show(Sydalio.getStringNoDefaultValue(context, R.string.four_star) + card.getCardAlias(),
                Sydalio.getStringNoDefaultValue(context, R.string.currency_code) + card.getCurrentBalance());
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onCardSelected(position);
        }
    }
}
