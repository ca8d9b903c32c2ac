package com.adapter.loyalty;

import android.content.Context;

import com.adapter.loyalty.enums.LoyaltyType;
import com.adapter.loyalty.enums.ProtocolType;

/**
 * Stand-in for the loyalty adapter library, which can't be had. Built code only sets it up
 * (EssoApplication): it keeps the loyalty programme, protocol, country and language it is set up
 * with. Its card and offer calls are used only by the mplframework screens left out of the build,
 * so none is written.
 */
public final class LoyaltyProvider {

    private static Context context;
    private static ProtocolType protocolType;
    private static LoyaltyType loyaltyType;
    private static String country;
    private static String language;

    private LoyaltyProvider() {
    }

    /** Sets the provider up for the application, once at its start. */
    public static void init(Context context, ProtocolType protocolType, LoyaltyType loyaltyType, String country, String language) {
        LoyaltyProvider.context = context.getApplicationContext();
        LoyaltyProvider.protocolType = protocolType;
        LoyaltyProvider.loyaltyType = loyaltyType;
        LoyaltyProvider.country = country;
        LoyaltyProvider.language = language;
    }
}
