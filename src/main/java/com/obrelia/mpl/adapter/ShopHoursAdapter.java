package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.fuelfinder.ShopHours;

import java.util.List;

/**
 * A station's shop hours; today is the day named currentDayKeyName.
 */
public class ShopHoursAdapter extends DayHoursAdapter {

    public ShopHoursAdapter(Context context, List<ShopHours> hours, String currentDayKeyName) {
        super(context, hours, currentDayKeyName);
    }
}
