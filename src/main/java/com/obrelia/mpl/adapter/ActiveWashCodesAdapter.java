package com.obrelia.mpl.adapter;

import android.content.Context;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.carwash.WashCodes;

import java.util.List;

/**
 * The car-wash codes that can still be used, with the day they expire.
 */
public class ActiveWashCodesAdapter extends WashCodesAdapter<WashCodes, ActiveWashCodesAdapter.OnItemTapListener> {

    /** Told which code was tapped. */
    public interface OnItemTapListener {
        void onActiveCodeItemTapped(WashCodes washCode);
    }

    /** kind is 1, the list of active codes (the used or expired ones are 2). */
    public ActiveWashCodesAdapter(Context context, List<WashCodes> washCodes, int kind) {
        super(context, washCodes);
    }

    @Override
    void bind(RowHolder row, WashCodes code) {
        show(row, code.getWashCodeMessage(), code.getWashCode(), code.getSiteName(),
                Sydalio.getStringNoDefaultValue(context, R.string.code_expiresin_txt) + " " + code.getWashCodeExpireDate());
    }

    @Override
    void tell(OnItemTapListener listener, WashCodes washCode) {
        listener.onActiveCodeItemTapped(washCode);
    }
}
