package com.obrelia.mpl.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.offers.OfferFooterList;

import java.util.List;

/**
 * The visit rewards under the offers: each entry shows its description, the loyalty card it counts
 * on and its visit ticks. A visit count of "-1" means the user has no loyalty card: the ticks give
 * way to an add-card link, which the listener handles.
 */
public class OfferFooterAdapter extends RecyclerView.Adapter<OfferFooterAdapter.FooterHolder> {

    /** Told when the add-card link of an entry is tapped. */
    public interface OnFooterItemSelectedListener {
        void onAddLoyaltyTapped();
    }

    private final List<OfferFooterList> footers;
    private final Activity activity;
    private OnFooterItemSelectedListener listener;

    /** list is the RecyclerView this adapter is set on; the entries need nothing from it. */
    public OfferFooterAdapter(List<OfferFooterList> footers, RecyclerView list, Activity activity) {
        this.footers = footers;
        this.activity = activity;
    }

    public void setOnFooterItemSelectedListener(OnFooterItemSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public FooterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FooterHolder(LayoutInflater.from(activity).inflate(R.layout.offer_footer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FooterHolder holder, int position) {
        OfferFooterList footer = footers.get(position);
        Sydalio.setText(holder.description, footer.getDescription());
        holder.cardAlias.setVisibility(TextUtils.isEmpty(footer.getCardAlias()) ? View.GONE : View.VISIBLE);
        Sydalio.setText(holder.cardAlias, Sydalio.getStringNoDefaultValue(activity, R.string.four_star) + footer.getCardAlias());
        if ("-1".equals(footer.getVisitCount())) {
            holder.ticks.setVisibility(View.GONE);
            holder.addCard.setVisibility(View.VISIBLE);
            holder.addCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAddLoyaltyTapped();
                    }
                }
            });
        } else {
            holder.addCard.setVisibility(View.GONE);
            holder.ticks.setVisibility(View.VISIBLE);
            holder.ticks.setAdapter(new VisitProgressAdapter(activity, count(footer.getMaxCircles()),
                    count(footer.getVisitCount()), false, footer.getProgressTicksRange()));
        }
    }

    /** A count sent as text; none or no number counts as 0. */
    private static int count(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        return footers != null ? footers.size() : 0;
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        final TextView description;
        final TextView cardAlias;
        final RecyclerView ticks;
        final TextView addCard;

        FooterHolder(@NonNull View itemView) {
            super(itemView);
            description = itemView.findViewById(R.id.footer_description);
            cardAlias = itemView.findViewById(R.id.footer_card_alias);
            addCard = itemView.findViewById(R.id.footer_add_card);
            ticks = itemView.findViewById(R.id.footer_ticks);
            ticks.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
        }
    }
}
