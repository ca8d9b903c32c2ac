package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.receipt.Receipt;
import com.obrelia.mpl.model.receipt.Receipts;

import java.util.List;

/**
 * The receipts of the transaction history, one row each: date, station, fuel and total. In edit
 * mode a row shows a tick when its receipt is selected. A tap reports the row and, in edit mode,
 * how many receipts are selected once the tapped one has toggled (the listener toggles it).
 */
public class ReceiptHistoryAdapter extends RecyclerView.Adapter<ReceiptHistoryAdapter.ReceiptViewHolder> {

    /** Told which row was tapped and the selected count that follows the tap. */
    public interface ReceiptItemListener {
        void onAddressItemClick(int position, int count);
    }

    private final List<Receipts> receipts;
    private final Context context;
    private final boolean editMode;
    private ReceiptItemListener listener;

    /** The list is kept, not copied, so pages the caller appends show on refresh. */
    public ReceiptHistoryAdapter(List<Receipts> receipts, Context context, boolean editMode) {
        this.receipts = receipts;
        this.context = context;
        this.editMode = editMode;
    }

    public void setReceiptItemListener(ReceiptItemListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ReceiptViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.receipt_history_item, parent, false);
        return new ReceiptViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull final ReceiptViewHolder holder, int position) {
        Receipt receipt = receipts.get(position).getReceipt();
        Sydalio.setText(holder.dateText, receipt.getDateAndTime());
        Sydalio.setText(holder.siteText, receipt.getSiteName());
        Sydalio.setText(holder.fuelText, receipt.getFuelProductInfo());
        Sydalio.setText(holder.amountText, receipt.getTotalTransactionAmount());
        holder.tickIcon.setVisibility(editMode && receipt.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (listener == null || index == RecyclerView.NO_POSITION) {
                    return;
                }
                int count = 0;
                for (Receipts item : receipts) {
                    if (item.getReceipt().isSelected()) {
                        count++;
                    }
                }
                count += receipts.get(index).getReceipt().isSelected() ? -1 : 1;
                listener.onAddressItemClick(index, count);
            }
        });
    }

    @Override
    public int getItemCount() {
        return receipts == null ? 0 : receipts.size();
    }

    static class ReceiptViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView siteText;
        final TextView fuelText;
        final TextView amountText;
        final ImageView tickIcon;

        ReceiptViewHolder(View row) {
            super(row);
            dateText = row.findViewById(R.id.receipt_history_date);
            siteText = row.findViewById(R.id.receipt_history_site);
            fuelText = row.findViewById(R.id.receipt_history_fuel);
            amountText = row.findViewById(R.id.receipt_history_amount);
            tickIcon = row.findViewById(R.id.receipt_history_tick);
        }
    }
}
