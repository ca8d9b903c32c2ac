/*
 * Shows a station's services in a RecyclerView as one name per row, using the platform's
 * single-line list item, whose text1 view holds the name.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.model.fuelfinder.Services;
import com.sydalio.android.Sydalio;

import java.util.List;

/**
 * A station's services and facilities, one name per row.
 */
public class ServicesAdapter extends RecyclerView.Adapter<ServicesAdapter.ServiceHolder> {

    private final Context context;
    private final List<Services> services;

    public ServicesAdapter(Context context, List<Services> services) {
        this.context = context;
        this.services = services;
    }

    @NonNull
    @Override
    public ServiceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView add the row itself while the
        // parent still supplies the layout params.
        return new ServiceHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceHolder holder, int position) {
        Sydalio.setText(holder.name, services.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The list is read without a null check, so the caller must pass a non-null list.
        return services.size();
    }

    static class ServiceHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ServiceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
