package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;

import java.util.List;

/**
 * A list whose rows are offers_row_item rows, one per item; a tap on a row goes to onRowTapped
 * with the row's position.
 */
abstract class RowAdapter<T> extends RecyclerView.Adapter<RowHolder> {

    final Context context;
    final List<T> items;

    RowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Shows the item in its row. */
    abstract void bind(RowHolder row, T item);

    /** The row at position was tapped; by default nothing happens. */
    void onRowTapped(int position) {
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RowHolder row = new RowHolder(LayoutInflater.from(context).inflate(R.layout.offers_row_item, parent, false));
        row.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = row.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    onRowTapped(position);
                }
            }
        });
        return row;
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder row, int position) {
        bind(row, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
