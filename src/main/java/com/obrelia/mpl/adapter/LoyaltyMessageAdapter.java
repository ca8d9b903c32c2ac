package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

import java.util.List;

/**
 * The loyalty (CRM) messages of a receipt, one line each.
 */
public class LoyaltyMessageAdapter extends RecyclerView.Adapter<LoyaltyMessageAdapter.MessageViewHolder> {

    private final List<String> messages;
    private final Context context;

    public LoyaltyMessageAdapter(List<String> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(context).inflate(R.layout.loyalty_message_item, parent, false);
        return new MessageViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
        Sydalio.setText(holder.messageText, messages.get(position).trim());
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        final TextView messageText;

        MessageViewHolder(View row) {
            super(row);
            messageText = row.findViewById(R.id.loyalty_message_text);
        }
    }
}
