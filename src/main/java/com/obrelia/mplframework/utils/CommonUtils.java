package com.obrelia.mplframework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

/**
 * Helpers of the framework's screens that the app's shared helpers (UiUtils) have no operation
 * for: where a screen of the first run leads, opening the app's pages in a browser, a text with a
 * tappable part, the social sign-in's request and the planned maintenance notice.
 */
public final class CommonUtils {

    /** launchBrowser's pages. */
    public static final int PAGE_TERMS = 1;
    public static final int PAGE_PRIVACY_NOTICE = 2;

    private CommonUtils() {
    }

    /**
     * Leaves a screen of the first run as the splash screen would: to the dashboard once the
     * tutorial has been seen (tutorialSeen, the IS_FIRST_TIME preference), else to the tutorial.
     * The tutorial is named by its class name, as FirstFuelApplication names the dashboard: both
     * belong to the screens that are built after this class.
     */
    public static void screenNavigation(Activity activity, boolean tutorialSeen) {
        if (tutorialSeen) {
            FirstFuelApplication.getInstance().navigateToDashBoardScreen();
        } else {
            activity.startActivity(new Intent().setClassName(activity, "com.obrelia.mpl.activity.MplTutorialActivity"));
        }
        activity.finish();
    }

    /**
     * Opens one of the app's pages (PAGE_TERMS, PAGE_PRIVACY_NOTICE) in the browser, in the app's
     * language.
     */
    public static void launchBrowser(int page, Context context) {
        launchBrowser(context, page == PAGE_TERMS
                ? RequestParams.getTermsUrl(RequestParams.headerAppId, RequestParams.headerAppLocale)
                : RequestParams.getPrivacyPolicyUrl(RequestParams.headerAppId, RequestParams.headerAppLocale));
    }

    /** Opens the URL in the browser. */
    public static void launchBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The text with its part linkText tappable (the span); with colourLink the part is drawn in
     * colorRes. The text view's tap highlight is cleared. A part not in the text gets no span.
     */
    public static Spannable setSpannableString(ClickableSpan span, TextView textView, String text, String linkText,
                                               int colorRes, boolean colourLink, Context context) {
        SpannableString spannable = new SpannableString(text);
        int start = UiUtils.getStartIndex(text, linkText);
        if (start >= 0) {
            int end = UiUtils.getEndIndex(text, linkText);
            spannable.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (colourLink) {
                spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setHighlightColor(Color.TRANSPARENT);
        return spannable;
    }

    /**
     * A LinkedIn profile's localised field ({"localized": {"en_US": "Ann"}, "preferredLocale":
     * {"language": "en", "country": "US"}}): the text of the preferred locale, else the first
     * one; "" without any.
     */
    public static String extractDataFromJsonResponse(JSONObject field) {
        JSONObject localized = field == null ? null : field.optJSONObject("localized");
        if (localized == null || localized.length() == 0) {
            return "";
        }
        JSONObject preferred = field.optJSONObject("preferredLocale");
        String key = preferred == null ? "" : preferred.optString("language") + "_" + preferred.optString("country");
        return localized.has(key) ? localized.optString(key) : localized.optString(localized.keys().next());
    }

    /**
     * The user that the Apple sign-in screen stored (MplAppleSignInActivity), as the social
     * sign-in takes it.
     */
    public static SocialUserInfo getAppleSignInVerifyUserRequest() {
        PreferenceStore store = PreferenceStore.getInstance(FirstFuelApplication.getInstance());
        SocialUserInfo info = new SocialUserInfo();
        info.setmEmail(store.getString("Apple Sign In Email"));
        info.setmFirstName(store.getString("Apple Sign In First Name"));
        info.setmLastName(store.getString("Apple Sign In Last Name"));
        info.setAccessToken(store.getString("Apple Sign In UID"));
        return info;
    }

    /**
     * The social sign-in request of a user that a social service gave, for this device and the
     * service chosen (KEY_SSO_TYPE).
     */
    public static SocialLoginRequest getSocialLoginRequest(Activity activity, SocialUserInfo info) {
        SocialLoginRequest request = new SocialLoginRequest();
        request.setEmail(info.getmEmail());
        request.setFirstName(info.getmFirstName());
        request.setLastName(info.getmLastName());
        request.setAccessToken(info.getAccessToken());
        request.setTokenSecret(info.getTokenSecret());
        request.setDeviceIdentifier(UiUtils.getDeviceIdentifier(activity));
        request.setSsoType(PreferenceStore.getInstance(activity).getString("KEY_SSO_TYPE"));
        return request;
    }

    /**
     * The planned maintenance notice of the configuration (splashAndForceUpgrade
     * plannedMaintenanceEnabled, its title, message and button), when it is on.
     */
    public static void showMaintenancePopup(Activity activity) {
        if (ConfigManager.getBoolean("splashAndForceUpgrade", "plannedMaintenanceEnabled", false)) {
            UiUtils.showMessage(activity, ConfigManager.get("splashAndForceUpgrade", "plannedMaintenanceMessage"),
                    ConfigManager.get("splashAndForceUpgrade", "plannedMaintenanceTitle"),
                    ConfigManager.get("splashAndForceUpgrade", "plannedMaintenanceButtonTitle"));
        }
    }
}
