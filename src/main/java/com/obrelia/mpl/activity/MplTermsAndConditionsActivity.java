/*
 * Shows one web page in a WebView inside a header with back and close buttons, chosen by intent
 * extras: terms, privacy policy, a car wash disclaimer or a given URL. onCreate binds the views,
 * then installs the WebView settings and clients, then loads content; loadContent needs the views
 * bindViews assigns and the clients already set so that load callbacks reach them. The pageLoading
 * flag is shared between the chrome client's progress callback and the web view client's start and
 * finish callbacks, so the progress indicator is shown once per load and hidden by whichever comes
 * first. Mail and http links go to other apps, and main frame load errors hide the WebView and
 * show a message chosen by connectivity.
 */
package com.obrelia.mpl.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MplTermsAndConditionsActivity extends MplCoreActivity {

    private TextView closeButton;
    private MplTextView headerText;
    private ImageButton backButton;

    /**
     * True from the first onPageStarted until progress reaches 50, the page finishes, or
     * setupWebView resets it; while true, later onPageStarted calls such as redirects do not call
     * showProgress again.
     */
    private boolean pageLoading;
    private WebView webView;
    private final static String TAG = MplTermsAndConditionsActivity.class.getSimpleName();

    /**
     * Builds a one-entry header map holding the API key from the application field; only the car
     * wash and URL loads use it, while the terms and privacy loads send the auth headers built
     * from the stored token.
     */
    private Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Api-Key", getApiKey());
        return headers;
    }


    private String getApiKey() {
        return FirstFuelApplication.headerApiKey;
    }


    /**
     * Both header buttons end here, so every exit plays the no_anim enter and push_down exit
     * transition after finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);
        // Must run first because setupWebView and loadContent dereference webView, headerText and
        // the two buttons that it assigns.
        bindViews();
        setupWebView(); // setup webview before loading content
        loadContent();
    }

    private void setupWebView() {
        webView.getSettings().setJavaScriptEnabled(true);
        // A color of 0 is fully transparent ARGB, so the layout behind the WebView shows through
        // until content paints.
        webView.setBackgroundColor(0);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // LOAD_NO_CACHE makes each load fetch from the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // disable long click on the web content
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long click as handled, so the WebView's own long-press
                // handling never runs.
                return true;
            }
        });
        webView.setLongClickable(false);
        pageLoading = false;
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Hides the indicator at half progress, before onPageFinished; a value of 49
                // leaves it up and 50 hides it, so hideProgress can run twice for one load.
                if (progress >= 50) {
                    UiUtils.hideProgress();
                    pageLoading = false;
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();
                pageLoading = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The guard keeps a redirect chain, which fires onPageStarted once per hop, from
                // stacking progress dialogs.
                if (!pageLoading) {
                    UiUtils.showProgress(MplTermsAndConditionsActivity.this);
                    pageLoading = true;
                }
            }

            // This newer callback passes main frame errors to the four-argument overload below,
            // so both error paths end in showLoadError. If the description or URL is null,
            // placeholder text is passed instead.
            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // Failures of subresources such as images or scripts return here, so only a failed
                // page load reaches showLoadError.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (error.getDescription() != null && request.getUrl() != null) {
                    onReceivedError(view,
                            error.getErrorCode(),
                            error.getDescription().toString(),
                            request.getUrl().toString());
                } else {
                    onReceivedError(view,
                            error.getErrorCode(),
                            "network error",
                            " ");
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean override;
                // For a mailto link, MailTo.parse pulls out the recipient, which goes into
                // EXTRA_EMAIL of an ACTION_SEND intent; returning true stops the WebView from
                // navigating itself.
                if (!TextUtils.isEmpty(url) && url.startsWith("mailto:")) {
                    String email = MailTo.parse(url).getTo();
                    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("application/octet-stream");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    startActivity(emailIntent);
                    override = true;
                } else if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    override = true;
                } else {
                    override = false;
                }
                return override;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Older platforms call this overload directly, and the request-based overload
                // above forwards main frame errors to it.
                super.onReceivedError(view, errorCode, description, failingUrl);
                showLoadError(view);
            }
        });
    }

    private void bindViews() {

        // Only these three brands get the service facility status bar color; others keep the theme
        // default.
        if (UiUtils.isStandaloneBrand() || UiUtils.isServiceFacilityBrand() || UiUtils.isSocialFlowBrand()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }


        headerText = (MplTextView) findViewById(R.id.header_text);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        webView = (WebView) findViewById(R.id.terms_condition_webview);

        closeButton = (TextView) findViewById(R.id.header_left_txt);
        closeButton.setTextColor(getResources().getColor(R.color.colorLink));
        Sydalio.setText(closeButton, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt), ""));
        // Close starts hidden and back visible; loadContent swaps them when the
        // skip_paypal_inter_screen extra is true.
        closeButton.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard before leaving so it does not stay open over the
                // previous screen.
                UiUtils.hideKeyboard(MplTermsAndConditionsActivity.this, closeButton);
                onBackPressed();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiUtils.hideKeyboard(MplTermsAndConditionsActivity.this, backButton);
                onBackPressed();
            }
        });
    }

    private void loadContent() {
        // With no extras nothing loads and the header text stays as in the layout. Keys are
        // checked in the order terms, privatePolicy, carWash, URL, and only the first present key
        // is handled even when its boolean is false: extras with terms=false and a URL load
        // nothing.
        Bundle bundle = getIntent().getExtras();
        // The token is read on every path but is only used by the terms and privacy loads.
        String token = PreferenceStore.getInstance(MplTermsAndConditionsActivity.this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        if (null != bundle) {
            if (bundle.containsKey("skip_paypal_inter_screen") &&
                    bundle.getBoolean("skip_paypal_inter_screen", false)) {
                closeButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
            }
            if (bundle.containsKey("terms")) {
                if (bundle.getBoolean("terms")) {
                    if (UiUtils.isSocialFlowBrand()) {
                        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.account_terms_cond_social_flow));
                    } else {
                        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.acc_btn_tc));
                    }

                    // When offline the load is skipped and only a message is shown, leaving the
                    // WebView empty.
                    if (UiUtils.isNetworkAvailable(MplTermsAndConditionsActivity.this)) {
                        // Retail, partner, social flow and service facility builds pass the app id
                        // from a string resource, standalone builds pass
                        // RequestParams.headerAppId, and any other build gets the default URL with
                        // no app id or locale; the locale comes from
                        // Locale.getDefault().toString(), such as "en_US", passed through
                        // formatLocale.
                        if (UiUtils.isRetailBrand() || UiUtils.isPartnerApp() || UiUtils.isSocialFlowBrand() || UiUtils.isServiceFacilityBrand()) {
                            webView.loadUrl(RequestParams.getTermsUrl(Sydalio.getStringNoDefaultValue(this, R.string.header_app_id), UiUtils
                                    .formatLocale(Locale.getDefault().toString())), AppConstants.getAuthHeaders(token));

                        } else if (UiUtils.isStandaloneBrand()) {
                            webView.loadUrl(RequestParams.getTermsUrl(RequestParams.headerAppId, UiUtils.formatLocale
                                    (Locale.getDefault().toString())), AppConstants.getAuthHeaders(token));
                        } else {
                            webView.loadUrl(RequestParams.getDefaultTermsUrl(), AppConstants.getAuthHeaders(token));
                        }

                    } else {
                        UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                    }

                }
            } else if (bundle.containsKey("privatePolicy")) {
                if (bundle.getBoolean("privatePolicy")) {
                    Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.privacy_policy_ct));
                    if (UiUtils.isNetworkAvailable(MplTermsAndConditionsActivity.this)) {
                        // Same brand split as the terms branch, using the privacy policy URL
                        // builders.
                        if (UiUtils.isRetailBrand() || UiUtils.isPartnerApp() || UiUtils.isSocialFlowBrand() || UiUtils.isServiceFacilityBrand()) {
                            webView.loadUrl(RequestParams.getPrivacyPolicyUrl(Sydalio.getStringNoDefaultValue(this, R.string.header_app_id), UiUtils
                                    .formatLocale(Locale.getDefault().toString())), AppConstants.getAuthHeaders(token));

                        } else if (UiUtils.isStandaloneBrand()) {
                            webView.loadUrl(RequestParams.getPrivacyPolicyUrl(RequestParams.headerAppId, UiUtils.formatLocale
                                    (Locale.getDefault().toString())), AppConstants.getAuthHeaders(token));
                        } else {
                            webView.loadUrl(RequestParams.getDefaultPrivacyPolicyUrl(), AppConstants.getAuthHeaders(token));
                        }

                    } else {
                        UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                    }

                }
            } else if (bundle.containsKey("carWash")) {
                if (bundle.getBoolean("carWash")) {
                    Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.car_wash_header_policy));
                    if (UiUtils.isNetworkAvailable(MplTermsAndConditionsActivity.this)) {
                        // The address is plain concatenation, so baseUrl must end with a slash for
                        // the path to form its own segment.
                        webView.loadUrl(RequestParams.baseUrl + "carwashdisclaimerpolicy", getHeaders());

                    } else {
                        UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                    }
                }
            } else if (bundle.containsKey("URL")) {
                if (UiUtils.isNetworkAvailable(MplTermsAndConditionsActivity.this)) {
                    // The extra is loaded as given, with only the API key header and no auth
                    // token.
                    webView.loadUrl(bundle.getString("URL"), getHeaders());

                } else {
                    UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                }
            }
        }

    }

    /**
     * Shared end of both error callbacks: the indicator is hidden and the WebView set INVISIBLE,
     * which keeps its layout space; nothing in this class sets it visible again. The message is
     * network_error_prompt2 when offline and network_error_prompt1 otherwise.
     */
    private void showLoadError(WebView view) {
        UiUtils.hideProgress();
        view.setVisibility(View.INVISIBLE);
        if (!UiUtils.isNetworkAvailable(this)) {
            UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(MplTermsAndConditionsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt1));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context routes this activity's string lookups through Sydalio.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
