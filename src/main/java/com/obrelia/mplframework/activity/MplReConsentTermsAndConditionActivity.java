/*
 * Shows the current terms in a web view; accepting clears the reconsent_screen flag, asks the
 * application to open the dashboard, and closes this screen. Leaving without accepting keeps the
 * flag as it was.
 */
package com.obrelia.mplframework.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mplframework.R;
import com.sydalio.android.$InternalALPlugin;

/**
 * The terms that changed since the signed-in user accepted them (IS_TNC_VERSION_UPDATED): the
 * user accepts them to go on to the dashboard.
 */
public class MplReConsentTermsAndConditionActivity extends MplCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_web_view);
        WebView terms = findViewById(R.id.terms_web_view);
        // The terms address is built from the app id and locale sent in the request headers.
        terms.loadUrl(RequestParams.getTermsUrl(RequestParams.headerAppId, RequestParams.headerAppLocale));
        findViewById(R.id.terms_accept_btn).setOnClickListener(v -> {
            // The acceptance is recorded before the dashboard is opened.
            PreferenceStore.getInstance(this).putBoolean("reconsent_screen", false);
            FirstFuelApplication.getInstance().navigateToDashBoardScreen();
            // Finishing takes this screen off the back stack, so back from the dashboard does not
            // return to the terms.
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }
}
