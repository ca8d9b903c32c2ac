/*
 * Read-only per-user booleans, each false when missing.
 */
package com.obrelia.mpl.model.customerdetails;

import com.google.gson.annotations.SerializedName;

/** Per-user app settings of the user check answer. */
public class AppConfig {

    private boolean addressSearchByGoogle;
    /**
     * Gson reads this field from the key tabBarEnabled, not from the field name, so changing that
     * key string breaks the mapping.
     */
    @SerializedName("tabBarEnabled")
    private boolean mIsTabBarEnabled;
    private boolean r1FeaturesEnabled;
    private boolean bwScreenRequired;

    public boolean isAddressSearchByGoogle() {
        return addressSearchByGoogle;
    }

    public boolean ismIsTabBarEnabled() {
        return mIsTabBarEnabled;
    }

    public boolean isR1FeaturesEnabled() {
        return r1FeaturesEnabled;
    }

    public boolean isBWScreenRequired() {
        return bwScreenRequired;
    }
}
