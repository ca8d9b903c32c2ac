/*
 * Fetches remote app configuration through AppConfigServiceManager and, once it is stored, applies
 * it either by handing control back to the splash screen or by refreshing config values, URLs and
 * network setup directly. callOldConfigServerJson starts with the address under network. When
 * ConfigUtils reports the transition enabled, its success only chains to callNewConfigServerJson,
 * which reads the address under EM_network and applies the result in newConfigCallBack. Errors
 * raise a Server error dialog only when the held activity is the splash screen; otherwise they are
 * ignored.
 */
package com.obrelia.mplframework.utils;

import android.app.Activity;

import com.ab.android.appconfig.service.AppConfigServiceManager;
import com.ab.android.appconfig.service.transaction.AppConfigApiCallBack;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mplframework.activity.MplSplashScreenActivity;
import com.obrelia.mplframework.config.UpDateConfigValues;

public class AppConfigUtils {

    /**
     * May be null. Every callback checks it before use, and callAppCloseDialog is reached only
     * after a splash-screen check.
     */
    Activity activity;
    public AppConfigUtils(Activity activity) {
        this.activity = activity;
    }

    private final AppConfigApiCallBack oldConfigCallBack = new AppConfigApiCallBack() {
        @Override
        public void onDBUpdateSuccess() {

            // With transition enabled, the old fetch only chains to the new server, and the
            // refresh happens in newConfigCallBack. This path posts to the UI thread when an
            // activity is present.
            if (ConfigUtils.getTransitionEnabled()) {

                if (activity != null) {
                    activity.runOnUiThread(() -> callNewConfigServerJson());
                } else {
                    callNewConfigServerJson();
                }
            } else {

                if (activity != null &&  activity instanceof MplSplashScreenActivity) {
                    ((MplSplashScreenActivity) activity).callInitialSplashConfig();

                } else {
                    // Config values are refreshed first, then the URL statics and the
                    // application's network config are reinitialized. The same three steps run in
                    // newConfigCallBack.
                    UpDateConfigValues.updateConfigResponse();
                    UrlUtility.staticInitialization();
                    FirstFuelApplication.getInstance().initializeNetworkConfig();
                }
            }
        }

        @Override
        public void onError(String error) {


            if (activity != null &&  activity instanceof MplSplashScreenActivity) {
                closeAppOnConfigError(AppConfigUtils.this, error);
            }

        }
    };


    private final AppConfigApiCallBack newConfigCallBack = new AppConfigApiCallBack() {
        @Override
        public void onDBUpdateSuccess() {

            if (activity != null && activity instanceof MplSplashScreenActivity) {
                ((MplSplashScreenActivity) activity).callInitialSplashConfig();
            } else {
                UpDateConfigValues.updateConfigResponse();
                UrlUtility.staticInitialization();
                FirstFuelApplication.getInstance().initializeNetworkConfig();
            }
        }

        @Override
        public void onError(String error) {
            if (activity != null &&  activity instanceof MplSplashScreenActivity) {
                closeAppOnConfigError(AppConfigUtils.this, error);
            }
        }
    };


    static void closeAppOnConfigError(AppConfigUtils utils, String error) {

            utils.callAppCloseDialog(error);
    }

    private void callAppCloseDialog(String error) {
        // The alert is posted with runOnUiThread, so it is shown from the UI thread whichever
        // thread the callback runs on. Its button only removes the splash screen's handler, and
        // the error text passed in is not shown.
        activity.runOnUiThread(() -> Utility.showAlertMessage(activity, "Server error", "", (dialog, which) -> {
                    if (activity != null &&  activity instanceof MplSplashScreenActivity) {
                        ((MplSplashScreenActivity) activity).removeHandler();
                    }
                }));
    }

    /**
     * Call New Config Server
     */
    public void callNewConfigServerJson() {
        String baseUrl = ConfigUtils.getConfigManager("EM_network", "appConfigUrl");
        AppConfigServiceManager.requestForAppConfigWithCallBack(newConfigCallBack, baseUrl);
    }
    /**
     * Call Old Config Server
     */
    public void callOldConfigServerJson() {
        String baseUrl = ConfigUtils.getConfigManager(AppConfigConstants.NETWORK, "appConfigUrl");
        AppConfigServiceManager.requestForAppConfigWithCallBack(oldConfigCallBack, baseUrl);
    }
}
