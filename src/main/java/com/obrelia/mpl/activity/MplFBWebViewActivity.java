/*
 * Runs an OAuth login inside a WebView and returns the authorization code to the caller. initViews
 * configures the WebView before loading the authorization dialog URL, so the clients are in place
 * for the first navigation. When navigation reaches a URL containing the redirect path with a
 * code, shouldOverrideUrlLoading extracts the code, sets RESULT_OK with it in the "FB_AUTH_CODE"
 * extra and finishes. Main-frame load errors go through handleUrlResult, which cancels on denial
 * or cancellation markers and otherwise shows a network message. Leaving without a result gives
 * the caller the activity's default RESULT_CANCELED.
 */
package com.obrelia.mpl.activity;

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
import com.obrelia.mpl.utils.Logger2;

public class MplFBWebViewActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout headerLayout;
    private TextView headerText;
    private ImageView closeButton;
    private WebView webView;

    private void loadAuthUrl() {
        webView.setVisibility(View.VISIBLE);
        // The redirect URI is fixed and the scope asks only for email; the code is later
        // recognised by matching this redirect path in the URLs the WebView visits.
        webView.loadUrl("https://www.facebook.com/v6.0/dialog/oauth?client_id=" + Sydalio.getStringNoDefaultValue(this, R.string.fb_client_id) +
                "&redirect_uri=" + "https://oauth.example/partner-qa/oauth&scope=email");
    }

    private void configureWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        // Hardware layers from API 19 up, software layers below.
        if (Build.VERSION.SDK_INT >= 19) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // Network-only loading, plus clearing the in-memory cache (false excludes disk files) and
        // the history, so each login loads its pages fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        // Returning true consumes every long press, and long clicks are also disabled on the next
        // line, so long presses are not passed on to the page.
        webView.setOnLongClickListener(view -> true);
        webView.setLongClickable(false);
        webView.clearCache(false);
        webView.clearHistory();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // The request-based callback exists only from API 23. It forwards to the four-argument
            // overload so one handler covers every version. A missing description or URL is
            // replaced with placeholders, and the blank URL then falls through to showLoadError.
            // Failures of subresources other than the main frame are ignored.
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

                // Every branch returns false, so the WebView still loads the URL itself, even
                // after the code has been handed back and finish has been called.
                if (!TextUtils.isEmpty(url) && url != null) {
                    if (url.contains("partner-qa/oauth?code")) {
                        // The limit of 2 splits only at the first '=', and the value is then cut
                        // at the first '&' or '#'. For example "...oauth?code=abc&state=x" yields
                        // "abc".
                        String[] fbCode = url.split("=", 2);
                        fbCode[1] = fbCode[1].split("[&#]", 2)[0];
                        // An empty code, for example "...oauth?code=&state=x", yields "" from the
                        // split above; no result is set and the screen stays open.
                        if (!TextUtils.isEmpty(fbCode[1]) && fbCode[1] != null) {
                            Logger2.log("shouldOverrideUrlLoading--->", "auth code received");
                            Intent fbAccessCodeIntent = new Intent();
                            fbAccessCodeIntent.putExtra("FB_AUTH_CODE", fbCode[1]);
                            setResult(RESULT_OK, fbAccessCodeIntent);
                            finish();
                        } else {
                            Logger2.log("shouldOverrideUrlLoading--->", "null");
                        }

                        if (fbCode != null) {
                            for (String s : fbCode) {
                            }
                        } else {
                            Logger2.log("shouldOverrideUrlLoading--->", "null");
                        }
                    } else {
                        Logger2.log("shouldOverrideUrlLoading--->", "null");
                    }
                } else {
                    Logger2.log("shouldOverrideUrlLoading--->", "null");
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Logs only the numeric error code, then lets handleUrlResult decide the outcome
                // from the failing URL.
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.log("onReceivedError--->errorCode--->", String.valueOf(errorCode));
                handleUrlResult(view, failingUrl);
            }


        });
    }

    @Override
    public void onClick(View v) {
        // Finishing here sets no result, so the caller receives RESULT_CANCELED unless an earlier
        // path already called setResult.
        if (v.getId() == R.id.webView_close_btn) {
            UiUtils.hideKeyboard(this, closeButton);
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
        headerLayout = (RelativeLayout) findViewById(R.id.web_view_custom_header_lyt);
        headerText = (TextView) findViewById(R.id.webView_header_txt);
        closeButton = (ImageView) findViewById(R.id.webView_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(MplFBWebViewActivity.this);
        webView = (WebView) findViewById(R.id.in_app_webview);
        configureWebView();
        loadAuthUrl();

        headerLayout.setVisibility(View.GONE);
    }

    private void handleUrlResult(WebView view, String url) {
        // Checked first, so a denial cancels even when the URL also carries the redirect path.
        if (!TextUtils.isEmpty(url) && url.contains("error=access_denied")) {
            view.setVisibility(View.INVISIBLE);
            setResult(RESULT_CANCELED);
            finish();
        } else if (!TextUtils.isEmpty(url) && url.contains("partner-qa/oauth?code")) {
            // For a redirect-path URL, any of these four cancellation markers cancels the login.
            // Otherwise the view is only hidden, since the code itself is taken from the URL in
            // shouldOverrideUrlLoading.
            if (!TextUtils.isEmpty(url) && (url.contains("login-cancel") || url.contains("user_cancelled_login")
                    || url.contains("user_cancelled_authorize") || url.contains("invalid_request"))) {
                view.setVisibility(View.INVISIBLE);
                setResult(RESULT_CANCELED);
                finish();
            } else if (url.contains("partner-qa/oauth?code")) {
                view.setVisibility(View.INVISIBLE);
            } else {
                setResult(RESULT_OK);
                finish();
            }
        } else {
            // Any other failing URL keeps the activity open with no result set; the user sees a
            // message and can close the screen.
            showLoadError(view);
        }
    }

    private void showLoadError(WebView view) {
        view.setVisibility(View.INVISIBLE);
        // The message distinguishes no connectivity (prompt2) from a failure while connected
        // (prompt1).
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
