/*
 * Gives the host app one entry point to the SDK. Static calls set network endpoints and headers,
 * register the SDK configuration and its event listener, and save or restore the payment
 * availability flags. Instance methods turn on deep links and open or restart the SDK screens.
 * Most of this state lives in static fields of RequestParams and in the FirstFuelApplication
 * instance. startSDK only opens the splash activity and reads none of that state itself.
 */
package com.obrelia.mpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplSplashScreenActivity;
import com.obrelia.mpl.config.NetworkConfig;
import com.obrelia.mpl.config.SdkConfig;
import com.obrelia.mpl.config.SdkState;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;

public class ClientSDK {

    private static ClientSDK mClientSdk;
    private String TAG = ClientSDK.class.getSimpleName();

    private ClientSDK() {
    }

    /**
     * Each value replaces its static field only when it is non-empty, so a null or empty entry
     * keeps whatever was set before. The API key goes to FirstFuelApplication rather than
     * RequestParams.
     */
    public static void configureNetworkLayer(NetworkConfig networkConfig){
        if(!TextUtils.isEmpty(networkConfig.getBaseUrl())){
            RequestParams.baseUrl = networkConfig.getBaseUrl();
        }

        if(!TextUtils.isEmpty(networkConfig.getVatReceiptUrl())){
            RequestParams.vatReceiptUrl = networkConfig.getVatReceiptUrl();
        }

        if(!TextUtils.isEmpty(networkConfig.getSocketUrl())){
            RequestParams.socketUrl = networkConfig.getSocketUrl();
        }

        if(!TextUtils.isEmpty(networkConfig.getHeaderAppId())){
            RequestParams.headerAppId = networkConfig.getHeaderAppId();
        }

        if(!TextUtils.isEmpty(networkConfig.getHeaderAppVersion())){
            RequestParams.headerAppVersion = networkConfig.getHeaderAppVersion();
        }

        if(!TextUtils.isEmpty(networkConfig.getHeaderApiKeyValue())){
            FirstFuelApplication.headerApiKey = networkConfig.getHeaderApiKeyValue();
        }

        if(!TextUtils.isEmpty(networkConfig.getHeaderAppLocale())){
            RequestParams.headerAppLocale = networkConfig.getHeaderAppLocale();
        }
    }

    /**
     * The singleton is created once, but the configuration and its event listener are replaced on
     * every call, so a later call overrides an earlier one.
     */
    public static ClientSDK initSDK(SdkConfig sdkConfig) {
        if (mClientSdk == null) {
            mClientSdk = new ClientSDK();
        }
        FirstFuelApplication.getInstance().setSdkConfig(sdkConfig);

        if(sdkConfig != null && FirstFuelApplication.getInstance()!=null){
            FirstFuelApplication.getInstance().setClientSDKEventListener(sdkConfig.getClientSDKEventListener());
        }

        return mClientSdk;
    }

    /**
     * Reads back the JSON that saveCurrentSDkState wrote under sdk_current_state and sdk_config,
     * then pushes the three payment flags and the configuration into the application object.
     */
    public static void restorePreviousState() {
        SdkState mSdkState = JsonUtils.fromJson(PreferenceStore.getInstance(FirstFuelApplication.getInstance()).getString("sdk_current_state"),
                SdkState.class);
        SdkConfig mSDkConfig = JsonUtils.fromJson(PreferenceStore.getInstance(FirstFuelApplication.getInstance()).getString("sdk_config"), SdkConfig.class);
        FirstFuelApplication.getInstance().setGooglePayReady(mSdkState.isGooglePayAvailable());
        FirstFuelApplication.getInstance().setSamsungPayAvailable(mSdkState.isSamsungPayAvailable());
        FirstFuelApplication.getInstance().setSamsungPayReady(mSdkState.isSamsungPayHasCard());
        FirstFuelApplication.getInstance().setSdkConfig(mSDkConfig);
    }

    /**
     * Saves the application's Google Pay and Samsung Pay flags as JSON in preferences for
     * restorePreviousState.
     */
    public static void saveCurrentSDkState() {
        SdkState mSdkState = new SdkState();
        mSdkState.setGooglePayAvailable(FirstFuelApplication.getInstance().isGooglePayReady());
        mSdkState.setSamsungPayAvailable(FirstFuelApplication.getInstance().isSamsungPayAvailable());
        mSdkState.setSamsungPayHasCard(FirstFuelApplication.getInstance().isSamsungPayReady());
        PreferenceStore.getInstance(FirstFuelApplication.getInstance()).putString("sdk_current_state", JsonUtils.toJson(mSdkState));
        // A null configuration is not written, which leaves any earlier saved sdk_config in place
        // for restorePreviousState.
        if (FirstFuelApplication.getInstance().getSdkConfig() != null) {
            PreferenceStore.getInstance(FirstFuelApplication.getInstance()).putString("sdk_config", JsonUtils.toJson(FirstFuelApplication.getInstance().getSdkConfig()));
        }
    }

    //enable loyalty deeplink
    public void addLoyaltyDeepLink() {
        FirstFuelApplication.getInstance().setLoyaltyDeepLinkEnabled(true);
        FirstFuelApplication.getInstance().processLoyaltyDeepLink();
    }

    //Enable deeplink
    public void enableDeeplink(){
        FirstFuelApplication.getInstance().setDeeplinkEnabled(true);
    }

    /**
     * Stores the configuration, copies its non-empty values into the request fields, and then asks
     * the application to initialize its network setup.
     */
    public void initNetworkSetup(@NonNull NetworkConfig networkConfig) {
        Logger2.log(TAG, (Object) "initNetworkSetup called");
        FirstFuelApplication.getInstance().setNetworkConfig(networkConfig);
        configureNetworkLayer(networkConfig);
        FirstFuelApplication.getInstance().initializeNetworkConfig();
    }

    public void startSDK(@NonNull Context context) {
        Logger2.log(TAG, (Object) "startSDK called");
        Intent i = new Intent(context, MplSplashScreenActivity.class);
        context.startActivity(i);
        // When the caller is an Activity, that screen is finished and the splash screen opens with
        // a slide-in-from-right transition.
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void restartSDK(@NonNull Context context) {
        Intent intent = new Intent(context, MplBaseActivity.class);
        // These flags clear the existing task so the base activity starts as the only screen, and
        // the restartSDK extra marks this launch as a restart.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("restartSDK", true);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
