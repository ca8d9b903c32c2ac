package com.obrelia.mpl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obrelia.mpl.config.NetworkConfig;
import com.obrelia.mpl.config.SdkConfig;
import com.obrelia.mplframework.config.ClientSDKEventListener;

/**
 * Base of the app's Application (EssoApplication): the state that the screens share while the
 * process lives, and the keys and URLs that the host app supplies through the abstract getters.
 * getInstance() is the running application.
 */
public abstract class FirstFuelApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static FirstFuelApplication sInstance;

    /** X-Api-Key header value, set by ClientSDK.configureNetworkLayer. */
    public static String headerApiKey;

    /** The activity created or resumed last; null before the first one. */
    public Activity currentActivity;
    // Activities started and not yet stopped: the app is in the foreground while this is above 0.
    private int startedActivities;

    private SdkConfig sdkConfig;
    private NetworkConfig networkConfig;
    private ClientSDKEventListener clientSDKEventListener;

    public static FirstFuelApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(this);
    }

    // Keys and URLs of the host app (EssoApplication reads them from its key library and resources).

    public abstract String getMplApiKey();

    public abstract String getMplHostUrl();

    public abstract String getRecaptchaID();

    public abstract String getMplPaypalAuthToken();

    public abstract String getMplGoogleClientId();

    public abstract String getMplMedalliaSDKToken();

    public abstract String getMplEnrollmentKey();

    public abstract String getMplTwitterKey();

    public abstract String getMplTwitterSecretKey();

    public abstract String getMplAppleClientId();

    public abstract String getMplAWSApiKey();

    public abstract String getMplAddressLookupApiKey();

    public abstract String getMplLinkedInClientId();

    public abstract String getMplLinkedInClientSecret();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public void setSdkConfig(SdkConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    public NetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public void setNetworkConfig(NetworkConfig networkConfig) {
        this.networkConfig = networkConfig;
    }

    public ClientSDKEventListener getClientSDKEventListener() {
        return clientSDKEventListener;
    }

    public void setClientSDKEventListener(ClientSDKEventListener clientSDKEventListener) {
        this.clientSDKEventListener = clientSDKEventListener;
    }
}
