package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.model.fuelfinder.ServicesFacilitiesFilterModel;
import com.sydalio.android.Sydalio;

import java.util.List;
import java.util.Map;

/**
 * A list of station filters (services, fuels), each checked when selected. A tap turns the
 * filter's category on or off in the selection map the adapter was given, then tells the
 * registered listener the row's position (the listener marks the model and redraws the row).
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    /** Told which filter row was tapped. */
    public interface FilterItemListener {
        void onServicesFilterItemClick(int position);
    }

    /** Set by the screen showing the filters; the last one registered is told. */
    private static FilterItemListener filterListener;

    private final Context context;
    private final List<ServicesFacilitiesFilterModel> filters;
    private final Map<String, Boolean> selections;

    public FilterAdapter(Context context, List<ServicesFacilitiesFilterModel> filters, Map<String, Boolean> selections) {
        this.context = context;
        this.filters = filters;
        this.selections = selections;
    }

    public static void registerFilterListener(FilterItemListener listener) {
        filterListener = listener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterHolder holder, int position) {
        ServicesFacilitiesFilterModel filter = filters.get(position);
        Sydalio.setText(holder.label, filter.getServicesFilterKey());
        holder.label.setChecked(filter.isSelected());
        holder.itemView.setOnClickListener(v -> {
            int tapped = holder.getAdapterPosition();
            if (tapped == RecyclerView.NO_POSITION) {
                return;
            }
            ServicesFacilitiesFilterModel model = filters.get(tapped);
            if (model.isSelected()) {
                selections.remove(model.getServicesFilterCategory());
            } else {
                selections.put(model.getServicesFilterCategory(), true);
            }
            if (filterListener != null) {
                filterListener.onServicesFilterItemClick(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final CheckedTextView label;

        FilterHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(android.R.id.text1);
        }
    }
}
