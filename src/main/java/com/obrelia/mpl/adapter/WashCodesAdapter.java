package com.obrelia.mpl.adapter;

import android.content.Context;

import java.util.List;

/**
 * A list of car-wash codes: each row shows the wash, its code and station, and when the code
 * expires or was used. A tap hands the code to the listener, of type L.
 */
abstract class WashCodesAdapter<T, L> extends RowAdapter<T> {

    private L listener;

    WashCodesAdapter(Context context, List<T> washCodes) {
        super(context, washCodes);
    }

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** Hands the tapped code to the listener. */
    abstract void tell(L listener, T washCode);

    void show(RowHolder row, String wash, String code, String siteName, String when) {
        row.show(wash, code + "  " + siteName);
        row.showAction(when);
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            tell(listener, items.get(position));
        }
    }
}
