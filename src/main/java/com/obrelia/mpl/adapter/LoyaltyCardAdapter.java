package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;

import java.util.List;

/**
 * The user's loyalty cards on the account page: each row shows the card's masked number, whether
 * it is the default one, and a delete link that the listener handles.
 */
public class LoyaltyCardAdapter extends RowAdapter<Cards> {

    /** Told which card's delete link was tapped. */
    public interface LoyaltyCardListener {
        void onLoyalityDeleteClick(int position);
    }

    /** Set by the screen that shows the list; the last one set is told. */
    private static LoyaltyCardListener listener;

    public LoyaltyCardAdapter(Context context, List<Cards> cards) {
        super(context, cards);
    }

    public static void setLoyaltyCardListener(LoyaltyCardListener cardListener) {
        listener = cardListener;
    }

    @Override
    void bind(final RowHolder row, Cards card) {
        row.showIcon(R.drawable.reward_icon);
        row.show(card.getCardAlias(), card.isDefault() ? Sydalio.getStringNoDefaultValue(context, R.string.offers_default_card) : null);
        row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.delete));
        row.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = row.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onLoyalityDeleteClick(position);
                }
            }
        });
    }
}
