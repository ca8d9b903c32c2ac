package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;

import java.util.List;

/**
 * The account page's payment methods: cards, PayPal, the gift card entry. Each row shows the
 * method and whether it is the default one; a tap on a card opens its editor, on PayPal its
 * sign-out, on the gift card its funds.
 */
public class PaypalCardAdapter extends RecyclerView.Adapter<PaypalCardAdapter.PaymentHolder> {

    /** Told which row's method was tapped, by the row's account type. */
    public interface PaypalCardListener {
        void onPayCardEditClick(int position);

        void onPayPalEditClick(int position);

        void onGiftCardClick(int position);
    }

    /** Set by the account page; the last one set is told. */
    private static PaypalCardListener listener;

    private final List<Cards> cards;
    private final Context context;

    public PaypalCardAdapter(List<Cards> cards, Context context) {
        this.cards = cards;
        this.context = context;
    }

    public static void setPaypalCardListener(PaypalCardListener cardListener) {
        listener = cardListener;
    }

    @NonNull
    @Override
    public PaymentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PaymentHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final PaymentHolder holder, int position) {
        final Cards card = cards.get(position);
        final String type = card.getAccountType() == null ? "" : card.getAccountType().toUpperCase();
        // "VISA **** 1111", a PayPal account's e-mail, or the method's name (gift card, wallets).
        if ("CREDIT".equals(type)) {
            holder.title.setText(card.getCardType() + " ****" + card.getCardAlias());
        } else if ("PAYPAL".equals(type) && !TextUtils.isEmpty(card.getEmail())) {
            holder.title.setText(card.getEmail());
        } else {
            holder.title.setText(TextUtils.isEmpty(card.getCardAlias()) ? card.getAccountType() : card.getCardAlias());
        }
        holder.subtitle.setText(card.isDefault() ? Sydalio.getStringNoDefaultValue(context, R.string.payment_default_method) : "");
        holder.itemView.setOnClickListener(v -> {
            if (listener == null) {
                return;
            }
            int row = holder.getAdapterPosition();
            if (row == RecyclerView.NO_POSITION) {
                return;
            }
            if ("CREDIT".equals(type)) {
                listener.onPayCardEditClick(row);
            } else if ("PAYPAL".equals(type)) {
                listener.onPayPalEditClick(row);
            } else if ("PREPAID".equals(type)) {
                listener.onGiftCardClick(row);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    static class PaymentHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;

        PaymentHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            subtitle = itemView.findViewById(android.R.id.text2);
        }
    }
}
