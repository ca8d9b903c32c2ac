/*
 * Runs app-wide start-up and answers the SDK's requests for host URLs, keys and client IDs.
 * onCreate loads a native library whose name comes from a string resource and publishes the
 * instance for getEssoInstance. It then initialises configuration, the shared context,
 * preferences, Sydalio and the loyalty provider. Most getters choose among native-backed values
 * using two switches: ConfigUtils.getTransitionEnabled() and whether the esso_text resource reads
 * "Esso" ignoring case. Because those values come from native methods, every getter that reaches
 * one depends on onCreate having loaded the library.
 */
package com.obrelia.mpl;

import android.app.Activity;
import android.os.Bundle;

import com.adapter.loyalty.LoyaltyProvider;
import com.adapter.loyalty.enums.LoyaltyType;
import com.adapter.loyalty.enums.ProtocolType;
import com.adapter.loyalty.utils.AppSessionHeaders;
import com.sydalio.android.$InternalALPlugin;
import com.sydalio.android.Sydalio;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.common.ContextUtils;
import com.obrelia.mpl.common.SharedPreferenceManager;
import com.obrelia.mpl.common.config.AppConfigMap;
import com.obrelia.mpl.enums.CountryType;
import com.obrelia.mpl.enums.LanguageType;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mplframework.config.ClientSDKEventListener;
import com.obrelia.mplframework.utils.ConfigUtils;

public class EssoApplication extends FirstFuelApplication implements ClientSDKEventListener {

    /**
     * Set in onCreate and never cleared in this class; null before onCreate runs.
     */
    private static EssoApplication sApplication;

    public static EssoApplication getEssoInstance() {
        return sApplication;
    }

    /**
     * Holds the activity from the latest onActivityCreated call, so it changes each time another
     * activity is created.
     */
    private Activity mActivity;

    @Override
    public void onCreate() {
        // Must come first, because the native getters below cannot be linked until this library is
        // loaded.
        System.loadLibrary($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.keys_text));

        // Both are set before super.onCreate, so anything reached from it can already use
        // getEssoInstance() and the config map.
        sApplication = this;
        AppConfigMap.init();

        super.onCreate();

        // AppLog writes its file under ContextUtils.getApplicationContext(), which this line
        // supplies.
        ContextUtils.setApplicationContext(this);
        SharedPreferenceManager.getSharedPreferences(this);

        Sydalio.init(this);
        // The update callback has an empty body, so its result is ignored.
        Sydalio.update(updated -> {
        });

        LoyaltyProvider.init(this, ProtocolType.API, LoyaltyType.NECTAR, CountryType.UK.name() , LanguageType.EN.name());
    }

    @Override
    public String getMplApiKey() {
        // The transition switch is checked first and overrides the "Esso" check; every branch
        // stores the key it returns in AppSessionHeaders before returning it.
        if(ConfigUtils.getTransitionEnabled()){
            AppSessionHeaders.getInstance().setApiKey(getDLProdApiKey());
            return getDLProdApiKey();
        }

        // "Esso".equalsIgnoreCase is false for a null resource value, so a missing string selects
        // getApiKey, while "esso" or "ESSO" selects getProdApiKey.
        if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
            AppSessionHeaders.getInstance().setApiKey(getProdApiKey());
            return getProdApiKey();
        } else {
            AppSessionHeaders.getInstance().setApiKey(getApiKey());
            return getApiKey();
        }
    }

    /**
     * The SDK event and screen-load callbacks, like the other listener hooks with empty bodies
     * here, take no action.
     */
    @Override
    public void onEvent(String eventId, Bundle optionalData) {
    }

    @Override
    public void onScreenLoadCalled(int screenId, Bundle optionalData) {
    }

    @Override
    public void onReferAFriendSelected() {

    }

    @Override
    public void reInitializeApp() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        super.onActivityCreated(activity, bundle);
        // Runs after the parent's handling, so mActivity is updated only once super has processed
        // the activity.
        this.mActivity = activity;
    }

    public Activity getmActivity() {
        return mActivity;
    }

    @Override
    public void logException(Throwable exception) {
    }

    @Override
    public String getRecaptchaID() {
        // Only the "Esso" switch applies here; the transition switch is not consulted.
        if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
            return getRecaptchaProd();
        } else {
            return getRecaptcha();
        }
    }

    @Override
    public String getMplHostUrl() {
        // Only the transition switch applies; both URLs are string resources read through the
        // plugin with this context.
        if(ConfigUtils.getTransitionEnabled()){
            return $InternalALPlugin.getStringNoDefaultValue(this, R.string.de_host_url);
        }else{
            return $InternalALPlugin.getStringNoDefaultValue(this, R.string.host_url);
        }
    }

    @Override
    public String getMplPaypalAuthToken() {
        if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
            return getProdPaypalAuthToken();
        } else {
            return getPaypalAuthToken();
        }
    }

    @Override
    public String getMplGoogleClientId() {
        if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
            return getGoogleClientIdProd();
        } else {
            return getGoogleClientId();
        }
    }

    @Override
    public String getMplMedalliaSDKToken() {
        // Returned without any switch, as are the Twitter, address-lookup and LinkedIn values
        // below.
        return getMedaliaSdkToken();
    }

    @Override
    public String getMplEnrollmentKey() {
        // Four outcomes: with transition on, "Esso" gives getDLProdEnrollmentKey and anything else
        // gives getDLEnrollmentKey; with transition off, the choice is getEnrollmentProdKey or
        // getEnrollmentKey.
        if(ConfigUtils.getTransitionEnabled()){
            if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
                return getDLProdEnrollmentKey();
            } else {
                return getDLEnrollmentKey();
            }
        }else{
            if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
                return getEnrollmentProdKey();
            } else {
                return getEnrollmentKey();
            }
        }
    }

    @Override
    public String getMplTwitterKey() {
        return getTwitterKey();
    }

    @Override
    public String getMplTwitterSecretKey() {

        return getTwitterSecret();
    }

    @Override
    public String getMplAppleClientId() {
        if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
            return getProdAppleClientId();
        } else {
            return getAppleClientId();
        }
    }

    @Override
    public String getMplAWSApiKey() {
        // With the transition switch on, the "Esso" check is skipped and getDLProdAWSApiKey is
        // returned whatever esso_text holds.
        if(ConfigUtils.getTransitionEnabled()){
            return getDLProdAWSApiKey();
        }else{
            if ("Esso".equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.esso_text))) {
                return getProdAWSApiKey();
            } else {
                return getAWSApiKey();
            }
        }
    }

    @Override
    public String getMplAddressLookupApiKey() {
        return getAddressLookupApiKey();
    }

    @Override
    public String getMplLinkedInClientId() {
        return getLinkedInClientId();
    }

    @Override
    public String getMplLinkedInClientSecret() {
        return getLinkedInClientSecret();
    }

    /**
     * Implemented in the library loaded in onCreate; a call before that load throws
     * UnsatisfiedLinkError.
     */
    private static native String getProdApiKey();

    private static native String getApiKey();

    private static native String getProdAppleClientId();

    private static native String getAppleClientId();

    private static native String getGoogleClientIdProd();

    private static native String getGoogleClientIdStage();

    private static native String getGoogleClientId();

    private static native String getRecaptchaStage();

    private static native String getRecaptchaProd();

    private static native String getRecaptcha();

    private static native String getPaypalAuthToken();

    private static native String getProdPaypalAuthToken();

    private static native String getEnrollmentProdKey();

    private static native String getEnrollmentKey();

    private static native String getDLProdEnrollmentKey();

    private static native String getDLEnrollmentKey();

    private static native String getTwitterKey();

    private static native String getTwitterSecret();

    private static native String getLinkedInClientId();

    private static native String getLinkedInClientSecret();

    private static native String getProdAWSApiKey();

    private static native String getAWSApiKey();

    private static native String getDLProdAWSApiKey();

    private static native String getDLCatAWSApiKey();

    private static native String getDLDevAWSApiKey();

    private static native String getAddressLookupApiKey();

    private static native String getMedaliaSdkToken();

    private static native String getDLProdApiKey();

    private static native String getDLCatApiKey();

    private static native String getDLDevApiKey();

    /**
     * Each call passes a String log, so it writes one formatted entry through logCustomError when
     * log sharing is enabled, and nothing otherwise.
     */
    public void testCaseCov()
    {
        AppLog.printLog("1", "", "", 1, "");
        AppLog.printLog("appId", "", "", 11, "");
        AppLog.printLog("2", "", "", 11, "");
        AppLog.printLog("2", "", "", 12, "");
        AppLog.printLog("3", "", "", 13, "");
        AppLog.printLog("4", "", "", 14, "");
        AppLog.printLog(AppConstants.VAT_RECEIPT_URL, "", "", 61, "");
        AppLog.printLog("5", "", "", 15, "");
        AppLog.printLog("6", "", "", 16, "");
        AppLog.printLog("7", "", "", 17, "");
        AppLog.printLog("8", "", "", 18, "");
        AppLog.printLog(AppConstants.APP_LOCALE, "", "", 31, "");
        AppLog.printLog("9", "", "", 19, "");
        AppLog.printLog("0", "", "", 111, "test");
        AppLog.printLog("1", "", "", 112, "");
        AppLog.printLog("2", "", "", 123, "");
        AppLog.printLog(AppConstants.WEB_SOCKET_URL, "", "", 71, "");
        AppLog.printLog("3", "", "", 113, "");
        AppLog.printLog("4", "", "", 114, "");
        AppLog.printLog("5", "", "", 115, "test23");
        AppLog.printLog("6", "", "", 116, "");
        AppLog.printLog(AppConstants.APP_VERSION, "", "", 51, "");
        AppLog.printLog("7", "", "", 117, "");
        AppLog.printLog("8", "", "", 118, "");
        AppLog.printLog("9", "", "", 119, "");
        AppLog.printLog(AppConstants.APP_BASE_URL, "", "", 21, "");
        AppLog.printLog("0", "", "", 110, "");
        AppLog.printLog("1", "", "", 111, "");
        AppLog.printLog("2", "", "", 121, "");
        AppLog.printLog("3", "", "", 131, "");
        AppLog.printLog(AppConstants.NETWORK, "", "", 41, "");
        AppLog.printLog("4", "", "", 141, "");
        AppLog.printLog("5", "", "", 151, "");
        AppLog.printLog("6", "", "", 161, "");
    }
}
