/*
 * Loads a URL from the launch intent into a WebView with a close button and an optional header
 * title, and also serves as the LinkedIn sign-in screen when LINKED_IN_LOGIN_FLOW is set. onCreate
 * finds the views, configures the WebView and then reads the extras. In the login flow,
 * shouldOverrideUrlLoading watches for navigations to the redirect URI and passes the code query
 * parameter to requestAccessToken. requestAccessToken exchanges the code over Retrofit and returns
 * the token to the caller through setResult. Main-frame load errors go to handleRedirect, which
 * cancels, waits, finishes with RESULT_OK or shows an error message.
 */
package com.obrelia.mpl.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.obrelia.mpl.model.linkedin.AccessTokenObject;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    private WebView webView;
    private String url;
    private ImageView closeButton;
    private TextView headerText;
    private Handler handler = new Handler();
    private RelativeLayout customHeaderLayout;
    /**
     * Set from the LINKED_IN_LOGIN_FLOW extra in handleExtras and false otherwise; when false,
     * redirect URLs, load errors and the token exchange get no special handling.
     */
    private boolean linkedInLoginFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_web_view);
        initViews();
    }

    private void configureWebView() {

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //disable local cache
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDomStorageEnabled(true);
        // Consuming every long click and marking the view not long-clickable keeps long presses
        // from reaching the WebView's default handling, such as text selection.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);
        // Only the in-memory cache is cleared, since includeDiskFiles is false; with LOAD_NO_CACHE
        // set above, pages are fetched from the network regardless.
        webView.clearCache(false);
        webView.clearHistory();

        // Progress runs from 0 to 100; the dialog is hidden once it reaches 99, and onPageFinished
        // hides it too, whichever happens first.
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                if (progress >= 99) {
                    UiUtils.hideProgress();
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // On M and later, errors come through this overload. Errors of sub-resources are
            // ignored; forwarding the others to the int-based overload keeps the LinkedIn redirect
            // handling in one place for all SDK levels.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (rerr.getDescription() != null && req.getUrl() != null) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                } else {
                    // When the description or URL is null, fixed placeholder text is passed on
                    // instead; a failing URL of a single space does not match the redirect URI, so
                    // in the login flow handleRedirect shows the load error.
                    onReceivedError(view, rerr.getErrorCode(), "network error", " ");
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (!TextUtils.isEmpty(url) && url != null) {
                    // Only the LinkedIn flow inspects navigations, and only those to the
                    // redirect URI.
                    if (linkedInLoginFlow && url.startsWith(Sydalio.getStringNoDefaultValue(MplWebViewActivity.this, R.string.linked_in_redirect_uri))) {
                        // The code is read from the "code" query parameter of the URL. If it is
                        // missing, no token request is made.
                        String accessCode = Uri.parse(url).getQueryParameter("code");
                        if (!TextUtils.isEmpty(accessCode)) {
                            requestAccessToken(accessCode);
                        }

                    }
                }

                // Returning false lets the WebView go on loading every URL itself, the redirect
                // URI included, while the token request runs alongside. If loading the redirect
                // URI fails, onReceivedError reaches handleRedirect, whose startsWith branch only
                // hides the page until the token callback finishes the screen.
                return false;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Outside the login flow nothing more happens here; showLoadError is reached only
                // through handleRedirect, so ordinary pages never show that message.
                if (linkedInLoginFlow) {
                    handleRedirect(view, failingUrl);
                }
            }
        });
    }

    /**
     * Used by the failure paths of requestAccessToken: hides the progress dialog and the page,
     * then finishes with RESULT_CANCELED and no data intent.
     */
    private void cancelAndClose() {
        UiUtils.hideProgress();
        webView.setVisibility(View.INVISIBLE);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // finish is called without setResult, so a caller waiting for a result receives the
        // default RESULT_CANCELED; overridePendingTransition right after finish replaces the
        // default exit animation with push_down.
        if (v.getId() == R.id.webView_close_btn) {
            UiUtils.hideKeyboard(MplWebViewActivity.this, closeButton);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    private void handleExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Shown as soon as any extras exist, before the URL is checked; the WebView callbacks,
            // the token paths and showLoadError hide it.
            UiUtils.showProgress(this);
            if (bundle.containsKey("LINKED_IN_LOGIN_FLOW"))
                linkedInLoginFlow = bundle.getBoolean("LINKED_IN_LOGIN_FLOW");
            if (bundle.containsKey("URL")) {
                url = bundle.getString("URL");
                // Nothing is loaded when the device is offline or the URL is null or empty; the
                // user gets the network error message and the WebView is not made visible here.
                if (UiUtils.isNetworkAvailable(this) && !TextUtils.isEmpty(url)) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl(url);
                } else {
                    UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                }
            }
            if (bundle.containsKey("HEADER_TEXT")) {
                String text = bundle.getString("HEADER_TEXT");
                if (!TextUtils.isEmpty(text)) {
                    Sydalio.setText(headerText, text);
                }
            }
        }
    }

    private void initViews() {
        customHeaderLayout = (RelativeLayout) findViewById(R.id.web_view_custom_header_lyt);
        headerText = (TextView) findViewById(R.id.webView_header_txt);
        closeButton = (ImageView) findViewById(R.id.webView_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        webView = (WebView) findViewById(R.id.in_app_webview);
        configureWebView();
        handleExtras();
        // Header visibility is decided after handleExtras because linkedInLoginFlow is only known
        // once the extras are read. The login flow hides the header, but showsWebViewHeader is
        // checked last, so when it returns true the header is shown even in the login flow.
        if (linkedInLoginFlow)
            customHeaderLayout.setVisibility(View.GONE);
        if (UiUtils.showsWebViewHeader()) {
            customHeaderLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts a failed main-frame URL of the login flow. If the URL does not contain the redirect
     * URI, it counts as an ordinary load failure and showLoadError runs. If it does, the cancel
     * and invalid_request markers are checked first, so the redirect URI plus
     * ?error=user_cancelled_login ends the screen with RESULT_CANCELED. Otherwise, a URL that
     * starts with the redirect URI, such as one carrying ?code=, only hides the page and leaves
     * finishing to the token callback. A URL that contains the redirect URI further along finishes
     * with RESULT_OK and no token.
     */
    private void handleRedirect(WebView webView, String failingUrl) {
        if (!TextUtils.isEmpty(failingUrl) && failingUrl.contains(Sydalio.getStringNoDefaultValue(this, R.string.linked_in_redirect_uri))) {
            if (!TextUtils.isEmpty(failingUrl) && (failingUrl.contains("login-cancel") || failingUrl.contains("user_cancelled_login")
                    || failingUrl.contains("user_cancelled_authorize") || failingUrl.contains("invalid_request"))) {
                webView.setVisibility(View.INVISIBLE);
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else if (failingUrl.startsWith(Sydalio.getStringNoDefaultValue(this, R.string.linked_in_redirect_uri))) {
                webView.setVisibility(View.INVISIBLE);
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } else {
            showLoadError(webView);
        }
    }

    /**
     * Exchanges the authorization code for an access token. The client id, secret and redirect URI
     * are read from Sydalio strings.
     */
    private void requestAccessToken(String code) {
        // enqueue sends the request off the main thread; on Android, Retrofit delivers both
        // callbacks on the main thread, so they can hide the dialog and finish the activity
        // directly.
        ApiClient.getService("").getAccessToken(RequestParams.buildAccessTokenRequest(code, Sydalio.getStringNoDefaultValue(this, R.string.LINKED_IN_CLIENT_ID), Sydalio.getStringNoDefaultValue(this, R.string.linked_in_redirect_uri), Sydalio.getStringNoDefaultValue(this, R.string.LINKED_IN_CLIENT_SECRET))).enqueue(new Callback<AccessTokenObject>() {
            @Override
            public void onResponse(Call<AccessTokenObject> call, Response<AccessTokenObject> response) {
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                            AccessTokenObject accessTokenObject = response.body();
                            if (accessTokenObject != null) {
                                UiUtils.hideProgress();
                                // The token is saved under LINKED_IN_ACCESS_TOKEN in
                                // PreferenceStore and also returned in the result intent. The
                                // expiry and the caller's REQUEST_CODE extra (0 when absent) go
                                // with it, so the caller can match the result to its request.
                                PreferenceStore.getInstance(MplWebViewActivity.this).putString("LINKED_IN_ACCESS_TOKEN", accessTokenObject.getAccess_token());
                                Intent intent = new Intent();
                                intent.putExtra("LINKED_IN_ACCESS_TOKEN", accessTokenObject.getAccess_token());
                                intent.putExtra("LINKED_IN_EXPIRY_TIME", accessTokenObject.getExpires_in());
                                intent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", 0));
                                setResult(RESULT_OK, intent);
                                MplWebViewActivity.this.finish();
                            } else {
                                Logger2.log("accessToken", ("null"));
                            }
                        } else {
                            // An unsuccessful response or an empty body is logged, and the
                            // screen closes as cancelled.
                            Logger2.log("accessToken", ("null"));
                            cancelAndClose();
                        }
                } else {
                    cancelAndClose();
                    new AnalyticsTracker().init(MplWebViewActivity.this);
                    new AnalyticsTracker().logApiError(MplWebViewActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<AccessTokenObject> call, Throwable t) {
                // Reached when the request fails without a response, for example on a network
                // error; the screen closes as cancelled and the throwable's message is reported
                // with an empty status code.
                Logger2.log("accessToken", ("onFailure"));
                cancelAndClose();
                new AnalyticsTracker().init(MplWebViewActivity.this);
                new AnalyticsTracker().logApiError(MplWebViewActivity.class.getSimpleName(), "", t.getMessage(), true);
            }
        });
    }

    /**
     * Checks connectivity again at the moment of failure to pick the message: offline gives
     * network_error_prompt2, the same text handleExtras shows, and otherwise
     * network_error_prompt1.
     */
    private void showLoadError(WebView webView) {
        UiUtils.hideProgress();
        webView.setVisibility(View.INVISIBLE);
        if (!UiUtils.isNetworkAvailable(MplWebViewActivity.this)) {
            UiUtils.showMessage(MplWebViewActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(MplWebViewActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt1));
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Sydalio supply localized strings to this activity.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
