package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.utils.AppConstants;

import java.util.List;

/**
 * The car-wash codes already used or expired: each row shows the wash, its code and station, and
 * the day it was used or expired (the backend marks expired ones in daysToExpire). A tap hands the
 * code to the listener.
 */
public class ExpiredWashCodesAdapter extends RowAdapter<WashCodesUsedOrExpired> {

    /** Told which code was tapped. */
    public interface OnItemTapListener {
        void onExpiredCodeItemTapped(WashCodesUsedOrExpired washCode);
    }

    private OnItemTapListener listener;

    /** kind is 2, the list of used or expired codes (the active ones are 1). */
    public ExpiredWashCodesAdapter(Context context, List<WashCodesUsedOrExpired> washCodes, int kind) {
        super(context, washCodes);
    }

    public void setListener(OnItemTapListener listener) {
        this.listener = listener;
    }

    @Override
    void bind(RowHolder row, WashCodesUsedOrExpired code) {
        row.show(code.getWashCodeMessage(), code.getWashCode() + "  " + code.getSiteName());
        boolean expired = code.getDaysToExpire() != null && code.getDaysToExpire().contains(AppConstants.EXPIRED_MARKER);
        row.showAction(expired
                ? Sydalio.getStringNoDefaultValue(context, R.string.code_expired_on) + " " + code.getWashCodeExpireDate()
                : Sydalio.getStringNoDefaultValue(context, R.string.code_used_on_txt) + " " + code.getWashCodeUsedDate());
    }

    @Override
    void onRowTapped(int position) {
        if (listener != null) {
            listener.onExpiredCodeItemTapped(items.get(position));
        }
    }
}
