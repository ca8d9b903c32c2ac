/*
 * Shows the guest terms page in a web view; accepting turns on guest mode in the application and
 * opens the location screen, then closes this screen. Nothing happens until the accept button is
 * tapped, and leaving any other way sets no guest mode.
 */
package com.obrelia.mplframework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mpl.activity.MplLocationActivity;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.R;
import com.sydalio.android.$InternalALPlugin;

/**
 * The terms of guest fuelling: accepting them starts the fuelling as a guest, at the screen that
 * finds the station.
 */
public class MplGCOTermsConditionsActivity extends MplCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_web_view);
        WebView terms = findViewById(R.id.terms_web_view);
        // The terms address is built from the app id and locale sent in the request headers.
        terms.loadUrl(RequestParams.getTermsUrl(RequestParams.headerAppId, RequestParams.headerAppLocale));
        findViewById(R.id.terms_accept_btn).setOnClickListener(v -> {
            // Guest mode is switched on before the location screen is started.
            FirstFuelApplication.getInstance().setGuestMode(true);
            startActivity(new Intent(this, MplLocationActivity.class));
            // Finishing takes the terms off the back stack, so back from the location screen does
            // not return here.
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }
}
