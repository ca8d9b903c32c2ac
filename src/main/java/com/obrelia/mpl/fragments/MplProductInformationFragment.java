package com.obrelia.mpl.fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplWebViewActivity;
import com.obrelia.mpl.common.config.BackendUrl;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This class  displays MPL Product Information page content.
 */
public class MplProductInformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is null whenever the fragment is detached.
     */
    private MplBaseActivity mMplBaseActivity;
    private RelativeLayout mStaticViewLyt;
    private String mSubCategoryType;
    /**
     * Set true when a page starts loading, and false when it finishes or when the client is
     * configured again.
     */
    private boolean called;
    private WebView mWebView;


    //This method is used to build the request headers

    private Map<String, String> getCustomHeaders() {
        // Holds one entry, X-Api-Key, read from FirstFuelApplication.headerApiKey.
        Map<String, String> headers = new HashMap<String, String>();


        headers.put("X-Api-Key", getHeaderApiKey());

        return headers;
    }

    private String getHeaderApiKey() {
        return FirstFuelApplication.headerApiKey;
    }

    /**
     * This method is used for initialization of the component.
     *
     * @param inflatedView holds the fragment UI View.
     */
    private void initUI(View inflatedView) {

        mStaticViewLyt = (RelativeLayout) inflatedView.findViewById(R.id.product_information);
        mWebView = (WebView) inflatedView.findViewById(R.id.about_product);
        TextView aboutLearnMore = (TextView) inflatedView.findViewById(R.id.About_learn);
        TextView loyaltyLearnMore = (TextView) inflatedView.findViewById(R.id.product_learnMore);
        TextView enviromentlearnMore = (TextView) inflatedView.findViewById(R.id.product_environment_learn);
        ImageView aboutImageView = (ImageView) inflatedView.findViewById(R.id.product_image);


        // Loyalty Program views
        TextView mProductDesc = (TextView) inflatedView.findViewById(R.id.loyalty_program_header);
        TextView mLoyaltyDesc = (TextView) inflatedView.findViewById(R.id.loyalty_program_desc);
        TextView learnMore = (TextView) inflatedView.findViewById(R.id.loyalty_program_learn);
        learnMore.setOnClickListener(this);
        View mDividerLine = inflatedView.findViewById(R.id.loyalty_program_divider);
        // The loyalty header, description, link and divider are shown or hidden together,
        // depending only on club card support.
        if (Config.isClubCardSupported()) {
            mProductDesc.setVisibility(View.VISIBLE);
            mLoyaltyDesc.setVisibility(View.VISIBLE);
            learnMore.setVisibility(View.VISIBLE);
            mDividerLine.setVisibility(View.VISIBLE);
        } else {
            mProductDesc.setVisibility(View.GONE);
            mLoyaltyDesc.setVisibility(View.GONE);
            learnMore.setVisibility(View.GONE);
            mDividerLine.setVisibility(View.GONE);
        }
        aboutImageView.setImageResource(R.drawable.dash_board_logo);

        aboutLearnMore.setOnClickListener(this);
        loyaltyLearnMore.setOnClickListener(this);
        enviromentlearnMore.setOnClickListener(this);
        // Either the web content or the static layout is shown; loadWebView hides the static
        // layout itself.
        if (!UiUtils.isStaticLayoutEnabled()) {
            loadWebView();
        } else {
            mStaticViewLyt.setVisibility(View.VISIBLE);

        }
    }

    /**
     * This method is used for loading the content of webview.
     */
    private void loadWebView() {
        // The stored auth token is turned into the additional HTTP headers of whichever load runs
        // below.
        String sessionToken = PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN");
        mStaticViewLyt.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // Progress is shown before loading; the chrome client hides it when the page has loaded or
        // failed, whichever web view client the branch below sets.
        UiUtils.showProgress((Context) mMplBaseActivity);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) {
                    UiUtils.hideProgress();
                }
            }
        });

        // Product type two is checked first, so it wins over the region checks that follow.
        if (UiUtils.isProductTypeTwo()) {
            webViewConfigProdType2();
            mWebView.loadUrl(getString(R.string.web_view), AppConstants.getAuthHeaders(sessionToken));
        } else if (UiUtils.isProductTypeThree() || UiUtils.isSpecialRegion() || UiUtils.isAlternateRegion()) {
            setWebViewConfiguration();
            String appid = getString(R.string.header_app_id);
            // The URL is built from the app id and a parameter derived from the default locale.
            String url = RequestParams.buildUrl(appid, UiUtils.formatLocale(Locale.getDefault().toString()));
            mWebView.loadUrl(url, AppConstants.getAuthHeaders(sessionToken));
        } else {
            // The backend setting points this backend address at its server, as it does the others.
            String url = BackendUrl.pointAt(getString(R.string.app_base_url) + getString(R.string.product_info_url_txt));
            // A failed page shows the network error as the other branch does; links still open in
            // the browser, as they do without a client. The request overload calls the older one
            // for the main frame only, so a failed subresource leaves the page shown.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (UiUtils.isActivityAlive(mMplBaseActivity)) {
                        openLinkInBrowser(url);
                    }
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    handleWebViewOnError(view);
                }
            });
            mWebView.loadUrl(url, AppConstants.getAuthHeaders(sessionToken));
        }
    }

    /**
     * This method is invoked when clicked on learn more
     *
     * @param url the url to open in a browser.
     */
    private void openLinkInBrowser(String url) {
        Intent intent;
        try {
            // startActivity throws ActivityNotFoundException when no installed app handles
            // ACTION_VIEW for this URI.
            intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {

            // The toast is skipped if the activity is gone; the error is logged either way.
            if (UiUtils.isActivityAlive(mMplBaseActivity)) {
                Toast.makeText(mMplBaseActivity, "No web browser application to handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
            }
            Logger2.logError("Exception", e.getMessage(), e);

        }
    }

    /**
     * This method is invoked for setting the web view configurations.
     */
    private void setWebViewConfiguration() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Consuming long clicks and disabling long-click stop the WebView's text selection and
        // context menu on press-and-hold.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWebView.setLongClickable(false);
        called = false;

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!called) {
                    called = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();
                called = false;
            }


            // Every navigation from the loaded page opens in MplWebViewActivity while the fragment
            // is attached; returning true keeps this WebView on the current page. The initial
            // loadUrl does not pass through here.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!UiUtils.isActivityAlive(mMplBaseActivity)) {
                    return true;
                }
                // Computed first, because the header text below is read from mSubCategoryType.
                getSubCategoryType(url);
                Intent intent = new Intent(mMplBaseActivity, MplWebViewActivity.class);
                intent.putExtra("URL", url);
                // The header text is sent only in the special region; elsewhere the target
                // activity gets just the URL.
                if (UiUtils.isSpecialRegion()) {
                    intent.putExtra("HEADER_TEXT", mSubCategoryType);
                }
                startActivity(intent);
                mMplBaseActivity.overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleWebViewOnError(view);
            }

            // This overload also fires for failed subresources, which are ignored. Main-frame errors
            // are forwarded to the older overload, with placeholders for a null description or URL,
            // so every API level reaches handleWebViewOnError.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (!request.isForMainFrame()) {
                    return;
                }
                if (error.getDescription() == null || request.getUrl() == null) {
                    onReceivedError(view, error.getErrorCode(), "network error", " ");
                } else {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
    }

    /**
     * This method is invoked when error occurred on loading WebView content.
     *
     * @param webView the error WebView instance.
     */
    private void handleWebViewOnError(WebView webView) {
        UiUtils.hideProgress();
        // INVISIBLE keeps the layout space. prompt2 is shown without network, prompt1 otherwise.
        webView.setVisibility(View.INVISIBLE);
        // A load that fails after the fragment has left its activity shows no message.
        if (!UiUtils.isActivityAlive(mMplBaseActivity)) {
            return;
        }
        if (!UiUtils.isNetworkAvailable((Context) mMplBaseActivity)) {
            UiUtils.showMessage(mMplBaseActivity, getString(R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(mMplBaseActivity, getString(R.string.network_error_prompt1));
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host must be an MplBaseActivity; any other host makes this cast throw
        // ClassCastException.
        mMplBaseActivity = (MplBaseActivity) context;
    }

    /**
     * <p>Clears the reference to the host activity.</p>
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mMplBaseActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * This method setup the layout for UI and return the root element of layout.
     *
     * @param inflater holds the LayoutInflater object.
     * @param container holds the ViewGroup container object.
     * @param savedInstanceState holds the saved instance state.
     * @return View instance for setting in current view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null root, the layout's root LayoutParams are not applied; the view is returned
        // for the fragment to attach.
        View inflatedView = inflater.inflate(R.layout.activity_product_information_lyt, null, false);
        // This uses mMplBaseActivity, so it relies on onAttach having run, which the fragment
        // lifecycle ensures before onCreateView.
        if (UiUtils.isSpecialRegion() || UiUtils.isAlternateRegion()) {
            UiUtils.setStatusBarColor(mMplBaseActivity, R.color.service_facility_status_bar_color);
        }
        initUI(inflatedView);
        mMplBaseActivity.setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.menu_products_information));
        mMplBaseActivity.setToolbarVisible(true);
        return inflatedView;

    }

    /**
     * This event fires when any of the children related to this view is clicked.
     *
     * @param v holds the view instance which is clicked.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.About_learn) {
            // Each link opens only when its URL string resource is non-empty, so a blank resource
            // disables that link. The About link sends no analytics event; the other three send
            // EVENT_LEARN_MORE.
            if (!TextUtils.isEmpty(getString(R.string.PI_ABOUT_URL_R2))) {
                openLinkInBrowser(getString(R.string.PI_ABOUT_URL_R2));
            }
        } else if (id == R.id.product_learnMore) {
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getContext());
            new AnalyticsTracker().sendEvent(String.valueOf(AppConstants.EVENT_LEARN_MORE), true);

            if (!TextUtils.isEmpty(getString(R.string.PI_Loyality_FUELS_URL))) {
                openLinkInBrowser(getString(R.string.PI_Loyality_FUELS_URL));
            }
        } else if (id == R.id.product_environment_learn) {
            AnalyticsTracker analyticsTracker1 = new AnalyticsTracker();
            analyticsTracker1.init(getContext());
            new AnalyticsTracker().sendEvent(String.valueOf(AppConstants.EVENT_LEARN_MORE), true);

            if (!TextUtils.isEmpty(getString(R.string.PI_ENV_PERFORMANCE_URL_R2))) {
                openLinkInBrowser(getString(R.string.PI_ENV_PERFORMANCE_URL_R2));
            }
        } else if (id == R.id.loyalty_program_learn) {
            AnalyticsTracker analyticsTracker2 = new AnalyticsTracker();
            analyticsTracker2.init(getContext());
            new AnalyticsTracker().sendEvent(String.valueOf(AppConstants.EVENT_LEARN_MORE), true);
            if (!TextUtils.isEmpty(getString(R.string.PI_LOYALTY_PROGRAM))) {
                openLinkInBrowser(getString(R.string.PI_LOYALTY_PROGRAM));
            }
        }
    }

    /**
     * This method is invoked for getting the web view sub category type.
     */
    private void getSubCategoryType(String url) {
        // A null or empty URL leaves mSubCategoryType unchanged from the previous navigation.
        // Matching is exact but case-insensitive, so an upper-case copy of PI_CARD_PROGRAMS_URL
        // still maps to the card program title. Any unmatched URL falls back to the fuel
        // subcategory.
        if (!TextUtils.isEmpty(url)) {
            Logger2.log("url", url);
            if (url.equalsIgnoreCase(getString(R.string.PI_FUELS_URL1)) ||
                    url.equalsIgnoreCase(getString(R.string.PI_FUELS_URL2)) ||
                    url.equalsIgnoreCase(getString(R.string.PI_FUELS_URL3))) {

                mSubCategoryType = getString(R.string.SUBCATEGORY_FUEL);
            } else if (url.equalsIgnoreCase(getString(R.string.PI_MOBIL_OIL_URL1)) ||
                    (url.equalsIgnoreCase(getString(R.string.PI_MOBIL_OIL_URL2)))) {
                mSubCategoryType = getString(R.string.prod_info_subcategory_oil);
            } else if (url.equalsIgnoreCase(getString(R.string.PI_ABOUT_URL1)) ||
                    (url.equalsIgnoreCase(getString(R.string.PI_ABOUT_URL2)))) {
                mSubCategoryType = getString(R.string.SUBCATEGORY_ABOUT);
            } else if (url.equalsIgnoreCase(getString(R.string.PI_LOYALTY_URL1)) ||
                    url.equalsIgnoreCase(getString(R.string.PI_LOYALTY_URL2))) {
                mSubCategoryType = getString(R.string.SUBCATEGORY_LOYALTY);
            } else if (url.equalsIgnoreCase(getString(R.string.PI_CARD_PROGRAMS_URL))) {
                mSubCategoryType = getString(R.string.SUBCATRGORY_CARD_PROGRAM);
            } else
                mSubCategoryType = getString(R.string.SUBCATEGORY_FUEL);
        }
    }

    /**
     * This method is invoked for Product Type 2.
     */
    private void webViewConfigProdType2() {
        // This replaces any client set earlier. Both shouldOverrideUrlLoading overloads log the
        // URL and return false, so links load inside this WebView.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return this.shouldOverrideUrlLoading(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return this.shouldOverrideUrlLoading(request.getUrl().toString());
            }

            private boolean shouldOverrideUrlLoading(String url) {
                Logger2.log("test", "shouldOverrideUrlLoading() URL : " + url);
                return false;
            }
        });
    }
}
