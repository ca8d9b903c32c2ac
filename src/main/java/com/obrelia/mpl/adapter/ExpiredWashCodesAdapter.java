package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.utils.AppConstants;

import java.util.List;

/**
 * The car-wash codes already used or expired, with the day they were used or expired (the backend
 * marks expired ones in daysToExpire).
 */
public class ExpiredWashCodesAdapter extends WashCodesAdapter<WashCodesUsedOrExpired, ExpiredWashCodesAdapter.OnItemTapListener> {

    /** Told which code was tapped. */
    public interface OnItemTapListener {
        void onExpiredCodeItemTapped(WashCodesUsedOrExpired washCode);
    }

    /** kind is 2, the list of used or expired codes (the active ones are 1). */
    public ExpiredWashCodesAdapter(Context context, List<WashCodesUsedOrExpired> washCodes, int kind) {
        super(context, washCodes);
    }

    @Override
    void bind(RowHolder row, WashCodesUsedOrExpired code) {
        boolean expired = code.getDaysToExpire() != null && code.getDaysToExpire().contains(AppConstants.EXPIRED_MARKER);
        show(row, code.getWashCodeMessage(), code.getWashCode(), code.getSiteName(), expired
                ? Sydalio.getStringNoDefaultValue(context, R.string.code_expired_on) + " " + code.getWashCodeExpireDate()
                : Sydalio.getStringNoDefaultValue(context, R.string.code_used_on_txt) + " " + code.getWashCodeUsedDate());
    }

    @Override
    void tell(OnItemTapListener listener, WashCodesUsedOrExpired washCode) {
        listener.onExpiredCodeItemTapped(washCode);
    }
}
