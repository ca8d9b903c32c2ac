package com.obrelia.mpl.adapter;

import android.content.Context;

import java.util.List;

/**
 * The loyalty scheme's messages of a receipt, one row each.
 */
public class LoyaltyMessageAdapter extends RowAdapter<String> {

    public LoyaltyMessageAdapter(List<String> messages, Context context) {
        super(context, messages);
    }

    @Override
    void bind(RowHolder row, String message) {
        row.show(null, message);
    }
}
