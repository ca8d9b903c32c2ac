/*
 * Activity that shows a challenge page in a WebView and reports the outcome to a static result
 * receiver. onCreate takes a string extra from the launching intent, turns it into a page with
 * PostPageBuilder, and loads it with JavaScript enabled and file and content access disabled. The
 * PostWebViewClient gets this activity so it can pass a parsed response back through
 * handleResponse. resultReceiver must be set before a response arrives, or the response is dropped
 * and the activity stays open.
 */
package com.quavavio.threedsv2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavavio.threedsv2.Application;
import com.quavavio.threedsv2.R;
import com.quavavio.threedsv2.TransactionResultReceiver;
import com.quavavio.threedsv2.common.Logger;

import org.json.JSONObject;

public class PostWebViewActivity extends Activity {
    /**
     * Public and static, so it is set from outside before launch and shared by all instances;
     * nothing here clears it.
     */
    public static TransactionResultReceiver resultReceiver;
    private static final Logger logger = Logger.getLogger(PostWebViewActivity.class);

    private WebView webView = null;

    public void handleResponse(JSONObject responseObject) {
        logger.debug(Application.decryptString("") + responseObject);

        if (resultReceiver != null) {
            // The status is read as a string with a fallback default and then parsed, so a
            // non-numeric value throws NumberFormatException before the receiver is told anything.
            int transStatus = Integer.parseInt(responseObject.optString(
                    Application.decryptString(""), Application.decryptString("")));

            // Statuses 0 to 5 and 9 are reported as completed. Any other value is reported as an
            // error, with a code and description read from the response.
            if (transStatus == 0 || transStatus == 1 || transStatus == 2 || transStatus == 3
                    || transStatus == 4 || transStatus == 5 || transStatus == 9) {
                resultReceiver.completed(responseObject);
            } else {
                int errCode = Integer.parseInt(responseObject.optString(
                        Application.decryptString(""), Application.decryptString("")));
                String errDesc = responseObject.optString(Application.decryptString(""), Application.decryptString(""));
                resultReceiver.error(errCode, errDesc);
            }

            // Finishes only when a receiver exists to take the result.
            super.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.misdk_activity_post_webview);

        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);

        webView.setWebViewClient(new PostWebViewClient(this, webView));
        webView.setWebChromeClient(new WebChromeClient());

        Intent intent = getIntent();
        String creqData = intent.getStringExtra(Application.decryptString(""));
        // If building the page fails, the raw extra is loaded unchanged. A missing extra makes
        // getBytes throw, which is caught here, and loadData then gets null.
        try {
            creqData = PostPageBuilder.build(this, creqData.getBytes(Application.decryptString("")));
        } catch (Exception e) {
            logger.debug(Application.decryptString(""), e);
        }

        webView.loadData(creqData, Application.decryptString(""), Application.decryptString(""));
    }


}
