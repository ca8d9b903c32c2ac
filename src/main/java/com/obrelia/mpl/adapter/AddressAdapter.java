/*
 * Shows the results of an address look-up as single-line rows, taken from one of two lists chosen
 * by the constructor arguments: lookUpResults whenever it is non-null, even if empty, and
 * filteredResults only otherwise. getItemCount and onBindViewHolder make the same choice, so
 * counts and positions refer to the same list. Each tap goes to the static listener, which all
 * instances share and which holds whichever screen registered last.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.model.addresslookup.FilteredResult;
import com.obrelia.mpl.model.addresslookup.Result;

import java.util.List;

/**
 * The addresses of an address look-up: the postcode service's results when there are any,
 * otherwise the search suggestions. The selected row is shown activated; a tap tells the listener
 * the row's position.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    /** Told which row was tapped. */
    public interface OnItemClickListener {
        void onAddressSelected(int position);
    }

    /** Set by the look-up screen; the last one set is told. */
    private static OnItemClickListener itemClickListener;

    private final Context context;
    private final List<Result> lookUpResults;
    private final List<FilteredResult> filteredResults;

    public AddressAdapter(Context context, List<Result> lookUpResults, List<FilteredResult> filteredResults) {
        this.context = context;
        this.lookUpResults = lookUpResults;
        this.filteredResults = filteredResults;
    }

    public static void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    @NonNull
    @Override
    public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The built-in activated layout highlights a row whose view is activated, and that is how
        // the selected address shows.
        return new AddressHolder(LayoutInflater.from(context)
                .inflate(android.R.layout.simple_list_item_activated_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final AddressHolder holder, int position) {
        if (lookUpResults != null) {
            Result result = lookUpResults.get(position);
            // "1 River Road, London": the address lines that are there, then the town.
            StringBuilder text = new StringBuilder(result.getLine_1());
            // Null or empty parts are skipped, so an empty line_2 and a null line_3 leave no
            // doubled ", , " between line_1 and the town.
            for (String part : new String[]{result.getLine_2(), result.getLine_3(), result.getPost_town()}) {
                if (!TextUtils.isEmpty(part)) {
                    text.append(", ").append(part);
                }
            }
            holder.text.setText(text);
            // Set on every bind because holders are reused; otherwise a recycled row would keep
            // the previous row's highlight.
            holder.itemView.setActivated(result.isSelected());
        } else {
            FilteredResult result = filteredResults.get(position);
            holder.text.setText(result.getAddress());
            holder.itemView.setActivated(result.isSelected());
        }
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, not captured at bind time, because rows can shift
            // after binding; NO_POSITION means the row is leaving the list, so the tap is dropped.
            int tapped = holder.getAdapterPosition();
            if (itemClickListener != null && tapped != RecyclerView.NO_POSITION) {
                itemClickListener.onAddressSelected(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (lookUpResults != null) {
            return lookUpResults.size();
        }
        // A null filtered list counts as empty.
        return filteredResults == null ? 0 : filteredResults.size();
    }

    static class AddressHolder extends RecyclerView.ViewHolder {
        final TextView text;

        AddressHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
