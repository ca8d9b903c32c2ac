package com.obrelia.mpl.utils;

import android.app.Activity;
import android.content.Intent;

import com.obrelia.mpl.activity.MplSetPreAuthAmountActivity;

/**
 * The onboarding step after a loyalty card was added or put off.
 */
public class FlowNavigator {

    private FlowNavigator() {
    }

    /**
     * Opens the pre-authorisation amount screen while it has not been shown yet, unless the flow
     * came from the account screen (skipPaypalInterScreen), which takes the caller back instead.
     * The caller finishes itself.
     */
    public static void navigateNext(Activity activity, boolean firstCard, boolean fromDashboard, boolean skipPaypalInterScreen) {
        if (skipPaypalInterScreen || PreferenceStore.getInstance(activity).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            return;
        }
        Intent intent = new Intent(activity, MplSetPreAuthAmountActivity.class);
        intent.putExtra("First_card", firstCard);
        intent.putExtra("FROM_DASHBOARD", fromDashboard);
        activity.startActivity(intent);
    }
}
