package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.carwash.WashCodes;

import java.util.List;

/**
 * The car-wash codes that can still be used: each row shows the wash, its code and station, and
 * when it expires. A tap hands the code to the listener.
 */
public class ActiveWashCodesAdapter extends RowAdapter<WashCodes> {

    /** Told which code was tapped. */
    public interface OnItemTapListener {
        void onActiveCodeItemTapped(WashCodes washCode);
    }

    private OnItemTapListener listener;

    /** kind is 1, the list of active codes (the used or expired ones are 2). */
    public ActiveWashCodesAdapter(Context context, List<WashCodes> washCodes, int kind) {
        super(context, washCodes);
    }

    public void setListener(OnItemTapListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(RowHolder row, WashCodes code) {
        row.show(code.getWashCodeMessage(), code.getWashCode() + "  " + code.getSiteName());
        row.showAction(Sydalio.getStringNoDefaultValue(context, R.string.code_expiresin_txt) + " " + code.getWashCodeExpireDate());
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onActiveCodeItemTapped(items.get(position));
        }
    }
}
