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

import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

/**
 * Helpers of the framework's screens that the app's shared helpers (UiUtils) have no operation
 * for: where a screen of the first run leads, opening the app's pages in a browser, and a text
 * with a tappable part.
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
}
