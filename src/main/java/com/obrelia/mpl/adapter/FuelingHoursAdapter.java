package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.fuelfinder.FuelingHours;

import java.util.List;

/**
 * A station's fuelling hours; today is the day named currentDayKeyName.
 */
public class FuelingHoursAdapter extends DayHoursAdapter {

    public FuelingHoursAdapter(Context context, List<FuelingHours> hours, String currentDayKeyName) {
        super(context, hours, currentDayKeyName);
    }
}
