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

/**
 * The visit ticks of the offers screen: ticks circles, of which the first visitCount are done
 * (blue) and the others to come (gray). Each tick is labelled with its number when showNumbers is
 * set or a range of tick numbers is given: "9-16" numbers eight ticks from 9, otherwise they count
 * from 1.
 */
public class VisitProgressAdapter extends RecyclerView.Adapter<VisitProgressAdapter.TickHolder> {

    private final Context context;
    private final int ticks;
    private final int visitCount;
    private final boolean showNumbers;
    private final String ticksRange;

    public VisitProgressAdapter(Context context, int ticks, int visitCount, boolean showNumbers) {
        this(context, ticks, visitCount, showNumbers, null);
    }

    public VisitProgressAdapter(Context context, int ticks, int visitCount, boolean showNumbers, String ticksRange) {
        this.context = context;
        this.ticks = ticks;
        this.visitCount = visitCount;
        this.showNumbers = showNumbers;
        this.ticksRange = ticksRange;
    }

    /** The number of the first tick: the start of the range, or 1. */
    int firstNumber() {
        if (!TextUtils.isEmpty(ticksRange)) {
            try {
                return Integer.parseInt(ticksRange.split("-")[0].trim());
            } catch (NumberFormatException e) {
                // a range that is no "from-to" numbers the ticks from 1
            }
        }
        return 1;
    }

    @NonNull
    @Override
    public TickHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TickHolder(LayoutInflater.from(context).inflate(R.layout.visit_progress_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TickHolder holder, int position) {
        holder.tick.setImageResource(position < visitCount ? R.drawable.blue_tick_circle : R.drawable.gray_tick_circle);
        if (showNumbers || !TextUtils.isEmpty(ticksRange)) {
            holder.label.setVisibility(View.VISIBLE);
            Sydalio.setText(holder.label, String.valueOf(firstNumber() + position));
        } else {
            holder.label.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return Math.max(ticks, 0);
    }

    static class TickHolder extends RecyclerView.ViewHolder {
        final ImageView tick;
        final TextView label;

        TickHolder(@NonNull View itemView) {
            super(itemView);
            tick = itemView.findViewById(R.id.visit_tick);
            label = itemView.findViewById(R.id.visit_label);
        }
    }
}
