/*
 * Shows a consent screen with accept-all, reject-all and manage-options controls. Accept and
 * reject both store one boolean for functional and for analytics-performance consent, post an
 * event after each write, then navigate on based on the stored IS_FIRST_TIME value. Manage-options
 * opens MplManageCookieActivity instead. In two markets, onCreate also switches the status bar
 * color and rewrites the consent text so that a white, underlined, bold privacy-notice phrase
 * opens the privacy page. Base-context wrapping and view creation are routed through
 * $InternalALPlugin.
 */
package com.obrelia.mplframework.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.events.SettingsOptionEvent;
import com.obrelia.mplframework.utils.CommonUtils;

import org.greenrobot.eventbus.EventBus;

public class MplCookieSettingActivity extends MplCoreActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookie_setting);
        UiUtils.setStatusBarColor(MplCookieSettingActivity.this, R.color.notification_status_bar);

        initViews();

        // In these markets the status bar color set just above is replaced. Only here is the
        // consent text rebuilt with its link; elsewhere this code leaves that TextView untouched.
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isBeneluxMarket()) {
            UiUtils.setStatusBarColor(MplCookieSettingActivity.this, R.color.status_bar);
            TextView textView = findViewById(R.id.text_user_consent);
            setTextUserConsent(this, textView);
        }
    }

    private void initViews() {
        TextView manageOptions = findViewById(R.id.text_manage_options);
        Button acceptAll = findViewById(R.id.button_accept_all);
        Button rejectAll = findViewById(R.id.button_reject_all);
        // All three views share this activity as listener, so onClick tells them apart by view id.
        manageOptions.setOnClickListener(this);
        acceptAll.setOnClickListener(this);
        rejectAll.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Accept stores consent first and then logs two tracker events. Reject logs its event
        // first, because updateOptionStatus ends by navigating away.
        if (id == R.id.button_accept_all) {
            updateOptionStatus(true);
            AnalyticsTracker.get().gdprAcceptAll();
            AnalyticsTracker.get().gdprFunctionEnable();
        } else if (id == R.id.text_manage_options) {
            startActivity(new Intent(MplCookieSettingActivity.this, MplManageCookieActivity.class));
        } else if (id == R.id.button_reject_all) {
            AnalyticsTracker.get().gdprRejectAll();
            updateOptionStatus(false);
        }
    }

    /**
     * Saves the functional and performance consent and moves on to the next screen.
     */
    private void updateOptionStatus(boolean isEnabled) {
        // "OPTED" is written for both accept and reject, so this flag records that a choice was
        // made, not which one. Each boolean is written before its event is posted: 100 follows
        // FUNCTIONAL and 101 follows ANALYTICS_PERFORMANCE.
        PreferenceStore.getInstance(this).putString("OPT_IN_OUT_FLAG", "OPTED");
        PreferenceStore.getInstance(this).putBoolean("FUNCTIONAL", isEnabled);
        EventBus.getDefault().post(new SettingsOptionEvent(100));
        PreferenceStore.getInstance(this).putBoolean("ANALYTICS_PERFORMANCE", isEnabled);
        EventBus.getDefault().post(new SettingsOptionEvent(101));
        // The navigation target depends on IS_FIRST_TIME as it is read at the moment of the call.
        CommonUtils.screenNavigation(MplCookieSettingActivity.this, PreferenceStore.getInstance(this).getBoolean("IS_FIRST_TIME"));
    }

    /**
     * Method to set the user consent text with a link that opens the privacy notice.
     *
     * @param context activity instance
     */
    private void setTextUserConsent(final Context context, final TextView textView) {
        // Span for the privacy-notice phrase: a tap animates the TextView and then opens the
        // privacy notice page in a browser.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                UiUtils.animatePress(textView);
                CommonUtils.launchBrowser(CommonUtils.PAGE_PRIVACY_NOTICE, context);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(context, R.color.white));
                ds.setUnderlineText(true);
            }
        };
        // The span, the full consent text and the privacy-notice phrase go to CommonUtils, which
        // returns the Spannable that is styled below.
        Spannable spannable = CommonUtils.setSpannableString(clickableSpan, textView, $InternalALPlugin.getStringNoDefaultValue(this, R.string.text_user_data_privacy), $InternalALPlugin.getStringNoDefaultValue(this, R.string.action_privacy_notice),
                R.color.white, true, this);
        //Applying bold style to Privacy notice.
        int startPosition = UiUtils.getStartIndex($InternalALPlugin.getStringNoDefaultValue(this, R.string.text_user_data_privacy), $InternalALPlugin.getStringNoDefaultValue(this, R.string.action_privacy_notice));
        int endPosition = UiUtils.getEndIndex($InternalALPlugin.getStringNoDefaultValue(this, R.string.text_user_data_privacy), $InternalALPlugin.getStringNoDefaultValue(this, R.string.action_privacy_notice));
        // A start index of -1 means the phrase was not located in the consent text, so the bold
        // style is skipped rather than applied to an invalid range.
        if (startPosition != -1) {
            StyleSpan style = new StyleSpan(Typeface.BOLD);
            spannable.setSpan(style, startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Any earlier click listener is removed so that taps reach only the ClickableSpan.
        // LinkMovementMethod is what delivers those taps to the span at all.
        textView.setOnClickListener(null);
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by the plugin before the activity attaches it, so every
        // resource lookup goes through the wrapped context.
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The plugin is told about every view creation, and the default result is returned
        // unchanged.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }
}
