package com.obrelia.mpl.adapter;

import android.content.Context;

import com.obrelia.mpl.model.fuelfinder.ServicesFacilitiesFilterModel;

import java.util.HashMap;
import java.util.List;

/**
 * The fuel finder's premium fuels: a FilterAdapter whose selection the finder keeps itself (one
 * fuel at a time), so the selection map is its own.
 */
public class PremiumFuelAdapter extends FilterAdapter {

    public PremiumFuelAdapter(Context context, List<ServicesFacilitiesFilterModel> fuels) {
        super(context, fuels, new HashMap<>());
    }
}
