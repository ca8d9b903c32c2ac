/*
 * Opens a share page in a WebView and reports whether sharing completed. The page URL and an
 * optional header title come from the "URL" and "HEADER_TEXT" intent extras. A navigation to the
 * success callback URL ends with RESULT_OK. A URL carrying error_code ends with RESULT_CANCELED
 * and a "FACEBOOK_SESSION" extra of 0. onReceivedError applies the same rule by prefix, so a
 * success URL that fails to load still ends the screen. Back and close always cancel with no data,
 * and a progress indicator is shown while pages load.
 */
package com.obrelia.mpl.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

public class MplFacebookShareWebViewActivity extends AppCompatActivity implements View.OnClickListener {


    private TextView headerText;
    private ImageView closeButton;
    private WebView webView;

    private void loadIntentExtras() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Without extras nothing is loaded and no message is shown.
        if (bundle != null) {
            if (bundle.containsKey("URL")) {
                String publishDataUrl = bundle.getString("URL");
                // A missing or empty URL shows the same no-network message as a real outage,
                // because both conditions share this else branch.
                if (UiUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(publishDataUrl)) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(publishDataUrl);
                } else {
                    UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                }
            }
            if (bundle.containsKey("HEADER_TEXT")) {
                String mPageTitle = bundle.getString("HEADER_TEXT");
                if (!TextUtils.isEmpty(mPageTitle)) {
                    Sydalio.setText(headerText, mPageTitle);
                }
            }
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        // consumeLongClick always returns true, so long presses are reported as handled and not
        // passed on; long clicks are also disabled on the next line.
        webView.setOnLongClickListener(view -> consumeLongClick(view));
        webView.setLongClickable(false);
        webView.clearCache(false);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is also hidden in onPageFinished and showLoadError, so whichever of the
                // three comes first clears it.
                if (newProgress >= 99) {
                    UiUtils.hideProgress();
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // One intent per WebViewClient, shared by both callbacks that cancel; it carries only
            // the FACEBOOK_SESSION flag set to 0.
            Intent resultIntent = new Intent();

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the indicator; the progress, finish or error path clears
                // it again.
                UiUtils.showProgress(MplFacebookShareWebViewActivity.this);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                // Redirect to deprecated method, so you can use it in all
                // SDK versions
                if (rerr.getDescription() != null && req.getUrl() != null) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(),
                            req.getUrl().toString());
                } else {
                    onReceivedError(view, rerr.getErrorCode(), "network error", " ");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                // Success needs the exact URL, so a success URL with a query string is not matched
                // here, while error_code anywhere in the URL cancels. Both handled URLs and any
                // other URL return false, so the WebView continues loading it.
                if (url.equals("fbconnect://success") && !url.contains("error_code")) {
                    setResult(RESULT_OK);
                    finish();
                } else if (url.contains("error_code")) {
                    resultIntent.putExtra("FACEBOOK_SESSION", 0);
                    setResult(RESULT_CANCELED, resultIntent);
                    finish();
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // startsWith is looser than the exact match in shouldOverrideUrlLoading. A failing
                // URL that begins with the success scheme ends the screen: cancelled if it
                // contains error_code, successful otherwise.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("fbconnect://success")) {
                    if (failingUrl.contains("error_code")) {
                        resultIntent.putExtra("FACEBOOK_SESSION", 0);
                        setResult(RESULT_CANCELED, resultIntent);
                        finish();
                    } else {
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // Other load errors keep the screen open with no result set.
                    showLoadError(view);
                }
            }
        });
    }

    private static boolean consumeLongClick(View view) {
        return true;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never navigates within the WebView's history; it always
        // cancels and closes with the slide-down transition.
        setResult(RESULT_CANCELED, null);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.webView_close_btn) {
            UiUtils.hideKeyboard(this, closeButton);
            // Same outcome as back: cancelled with no data and the same transition.
            setResult(RESULT_CANCELED, null);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_web_view);
        initViews();
    }

    private void initViews() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.web_view_custom_header_lyt);
        headerText = (TextView) findViewById(R.id.webView_header_txt);
        closeButton = (ImageView) findViewById(R.id.webView_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(MplFacebookShareWebViewActivity.this);
        webView = (WebView) findViewById(R.id.in_app_webview);
        configureWebView();
        // configureWebView runs first so the clients and progress handling are attached before the
        // first loadUrl here.
        loadIntentExtras();
        headerLayout.setVisibility(View.GONE);
    }

    private void showLoadError(WebView view) {
        // Clears the indicator shown in onPageStarted before hiding the page and showing the
        // message.
        UiUtils.hideProgress();
        view.setVisibility(View.INVISIBLE);
        if (!UiUtils.isNetworkAvailable(this)) {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt1));
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
