/*
 * onCreate hands off to init, which runs two independent guarded blocks. The first reads the app's
 * package signatures and hashes them, ignoring any failure, so a problem there never blocks SDK
 * setup. The second builds the SDK configuration, sets up networking, refreshes app configuration
 * values and starts the SDK with this activity. Exceptions from that second block are reported
 * through Logger2 rather than AppLog.
 */
package com.obrelia.mpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ab.android.appconfig.service.transaction.AppConfigTask;
import com.sydalio.android.$InternalALPlugin;
import com.sydalio.android.Sydalio;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.ClientSDK;
import com.obrelia.mpl.utils.Logger2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activity that routes context, touch events and view inflation through the Sydalio plugin, then
 * starts ClientSDK in init.
 */
public class MainActivity extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping happens before super, so the wrapped context becomes this activity's base for
        // resources and services.
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Sydalio sees every event first; the return value still comes only from normal dispatch.
        Sydalio.dispatchTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The plugin's return value is discarded; the view returned is always the one from
        // super.onCreateView.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init runs after super.onCreate, so startSDK receives an activity whose base setup is
        // done.
        init();
    }

    /**
     * Computes SHA digests of the package signatures; the results are not used.
     */
    private void oneMore(PackageInfo info) throws NoSuchAlgorithmException {
        Signature[] signatures = info.signatures;
        for (int i = 0; i < signatures.length; i++) {
            // A fresh digest per signature hashes each one separately; getInstance throws
            // NoSuchAlgorithmException if no provider supports "SHA", which ends the loop.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signatures[i].toByteArray());
        }
    }

    public void init() {
        try {
            // GET_SIGNATURES fills info.signatures for oneMore; a NameNotFoundException or digest
            // failure is caught below and ignored, so SDK setup still runs.
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.obrelia.mpl",
                    PackageManager.GET_SIGNATURES);
            oneMore(packageInfo);
        } catch (Exception ex) {

        }
        try {
            // The order is SDK init, then config refresh, then startSDK; any exception, including
            // one from getSdkConfig, skips startSDK and is logged.
            ClientSDK mClientSDK = ClientSDK.initSDK(AppUtil.getSdkConfig());
            // The request settings (base URL, headers, API key) come from the app configuration.
            mClientSDK.initNetworkSetup(AppUtil.getNetWorkConfig());
            AppConfigTask.updateAppConfigValues();
            Intent intent = getIntent();
            // The checks run left to right, so getHost() is called only on a non-null URI and
            // equalsIgnoreCase only on a non-null host.
            if (intent != null && intent.getData() != null &&
                    intent.getData().getHost() != null) {
                Uri data = intent.getData();
                if (data.getHost().equalsIgnoreCase("openessoapp")) {

                }
            }
            // Reached only if every step above completed without throwing.
            mClientSDK.startSDK(this);
        } catch (Exception e) {
            Logger2.logError("MainActivity", "SDK setup failed; startSDK was skipped", e);
        }
    }

    /**
     * For example, with sharing enabled the first call writes "ClassName: , Method Name: 1, Line
     * Number: 11,\r\nMessage: 1"; the logKey argument never appears in the output.
     */
    public void testCaseCov() {
        AppLog.printLog("teat", "", "1", 11, "1");
        AppLog.printLog("test1", "", "2", 21, "2");
        AppLog.printLog("test3", "", "3", 31, "4");
        AppLog.printLog("", "", "4", 41, "3");

        AppLog.printLog("", "", "appId", 91, "");
        AppLog.printLog("", "", "5", 51, "4");
        AppLog.printLog("", "", "6", 61, "5");
        AppLog.printLog("", "", "7", 71, "6");
        AppLog.printLog("", "", "8", 81, "7");
        AppLog.printLog("", "appBaseUrl", "", 81, "");
        AppLog.printLog("", "", "9", 91, "8");
        AppLog.printLog("", "", "10", 10, "9");
        AppLog.printLog("", "", "1", 11, "0");
        AppLog.printLog("", "1", "2", 21, "1");
        AppLog.printLog("", "2", "3", 31, "2");
        AppLog.printLog("", "appLocale", "", 71, "");
        AppLog.printLog("", "3", "4", 12, "3");

        AppLog.printLog("", "4", "5", 13, "4");
        AppLog.printLog("", "5", "6", 14, "5");
        AppLog.printLog("", "", AppConstants.NETWORK, 61, "");
        AppLog.printLog("", "6", "7", 15, "6");
        AppLog.printLog("", "7", "8", 16, "7");
        AppLog.printLog("", "8", "9", 17, "8");
        AppLog.printLog("", "8", "20", 18, "9");
        AppLog.printLog("", AppConstants.APP_VERSION, "", 51, "");
        AppLog.printLog("", "9", "9", 19, "0");
        AppLog.printLog("", "9", "8", 110, "2");
        AppLog.printLog("", "0", "7", 12, "2");
        AppLog.printLog("", "1", "6", 13, "3");
        AppLog.printLog("", AppConstants.VAT_RECEIPT_URL, "", 41, "");

        AppLog.printLog("", "1", "5", 14, "4");
        AppLog.printLog("", "1", "4", 15, "5");
        AppLog.printLog("", "1", "3", 16, "6");
        AppLog.printLog("", AppConstants.WEB_SOCKET_URL, "", 31, "");

    }
}
