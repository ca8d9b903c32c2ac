package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.Cards;

import java.util.ArrayList;
import java.util.List;

/**
 * The cards of the payment-details screen, one row each: its nickname (or, without one, its card
 * type) and a tick on the selected card. A tap reports the row's index, to onClubcardSelected for a
 * loyalty card and to onPaymentCardSelected for any other.
 */
public class CardListAdapter2 extends RecyclerView.Adapter<CardListAdapter2.CardViewHolder> {

    /** Told which row was tapped. */
    public interface OnCardSelectedListener {
        void onPaymentCardSelected(int index);

        void onClubcardSelected(int index);
    }

    private final Context context;
    private List<Cards> cards;
    private OnCardSelectedListener listener;

    /** An empty list, filled by {@link #setCards}. isGiftCard: the rows list gift cards, shown like the others. */
    public CardListAdapter2(Context context, boolean isGiftCard) {
        this(context, new ArrayList<Cards>(), isGiftCard);
    }

    public CardListAdapter2(Context context, List<Cards> cards, boolean isGiftCard) {
        this.context = context;
        this.cards = cards;
    }

    public void setOnCardSelectedListener(OnCardSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows these cards; the list is kept, not copied, so the caller's later marks show on refresh. */
    public void setCards(List<Cards> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.card_list_item2, parent, false);
        return new CardViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {
        final Cards card = cards.get(position);
        Sydalio.setText(holder.nameText, TextUtils.isEmpty(card.getNickName()) ? card.getCardType() : card.getNickName());
        holder.tickIcon.setVisibility(card.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (listener == null || index == RecyclerView.NO_POSITION) {
                    return;
                }
                if ("LOYALTY".equalsIgnoreCase(cards.get(index).getAccountType())) {
                    listener.onClubcardSelected(index);
                } else {
                    listener.onPaymentCardSelected(index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards == null ? 0 : cards.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final ImageView tickIcon;

        CardViewHolder(View row) {
            super(row);
            nameText = row.findViewById(R.id.card_list_item_name);
            tickIcon = row.findViewById(R.id.card_list_item_tick);
        }
    }
}
