/*
 * Binds a list of day and hours pairs into two-line rows and makes the row whose key matches
 * today, ignoring case, bold. The class is abstract with a package-private constructor, so
 * subclasses in this package supply the list and today's key; the list is kept, not copied.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.model.fuelfinder.DayHours;
import com.sydalio.android.Sydalio;

import java.util.List;

/**
 * A station's opening hours, one row per day: the day and its hours, today's row in bold.
 */
public abstract class DayHoursAdapter extends RecyclerView.Adapter<DayHoursAdapter.DayHolder> {

    private final Context context;
    private final List<? extends DayHours> hours;
    private final String today;

    DayHoursAdapter(Context context, List<? extends DayHours> hours, String today) {
        this.context = context;
        this.hours = hours;
        this.today = today;
    }

    @NonNull
    @Override
    public DayHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DayHolder holder, int position) {
        DayHours day = hours.get(position);
        Sydalio.setText(holder.day, day.getKey());
        Sydalio.setText(holder.hours, day.getValue());
        // For example, today "monday" matches the key "Monday". Both styles are set on every bind
        // because holders are recycled; without resetting to NORMAL, a row reused after showing
        // today would stay bold.
        int style = day.getKey().equalsIgnoreCase(today) ? Typeface.BOLD : Typeface.NORMAL;
        holder.day.setTypeface(null, style);
        holder.hours.setTypeface(null, style);
    }

    @Override
    public int getItemCount() {
        // hours must be non-null; there is no empty fallback here.
        return hours.size();
    }

    static class DayHolder extends RecyclerView.ViewHolder {
        final TextView day;
        final TextView hours;

        DayHolder(View itemView) {
            super(itemView);
            day = itemView.findViewById(android.R.id.text1);
            hours = itemView.findViewById(android.R.id.text2);
        }
    }
}
