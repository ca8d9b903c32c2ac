/*
 * Opens the terms screen once for each page, with the boolean extra the sign-up form uses. Checks
 * that the WebView's last loaded URL starts with the backend base URL plus that page's path.
 */
package com.obrelia.mpl.activity;

import static com.obrelia.mpl.activity.AccountScreens.launchApp;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The terms and privacy pages, opened as the sign-up form opens them, load from the backend. */
@RunWith(RobolectricTestRunner.class)
public class MplTermsAndConditionsActivityTest {

    @Before
    public void start() {
        launchApp();
    }

    /**
     * page is the extra's name, set to true; the result is the last URL the WebView was asked to
     * load.
     */
    private static String loadedUrl(String page) {
        MplTermsAndConditionsActivity screen = Robolectric.buildActivity(MplTermsAndConditionsActivity.class,
                new Intent().putExtra(page, true)).setup().get();
        WebView view = screen.findViewById(R.id.terms_condition_webview);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void theTermsAndThePrivacyPolicyOpen() {
        // startsWith leaves room for anything the screen adds after the path.
        assertTrue(loadedUrl("terms").startsWith(RequestParams.baseUrl + "termsandconditions"));
        assertTrue(loadedUrl("privatePolicy").startsWith(RequestParams.baseUrl + "privacypolicy"));
    }
}
