/*
 * Shows a web page, whose URL arrives in the fragment arguments under "OFFERS_URL", inside a
 * WebView with JavaScript and DOM storage on and caching off. onCreateView inflates the layout
 * once and reuses it, reads the URL, and then initView configures the WebView and starts the load.
 * initView does this only the first time it runs. The progress indicator is hidden through UiUtils
 * once loading reaches half, when the page finishes, or on a main-frame error. Errors also hide
 * the WebView and show a message that depends on connectivity, and WebView state is saved to and
 * restored from the instance-state bundle.
 */
package com.obrelia.mpl.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

public class MplOffersFirstFragment extends Fragment {

    private String mOffersUrl;
    private WebView mWebView;
    private View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is kept in mView, so later calls return the same hierarchy and WebView, and the
        // page already loaded stays in place.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_mpl_offers_first, container, false);
        }
        // Must run before initView, which loads mOffersUrl on its first run. Without the key,
        // mOffersUrl keeps whatever value it already had, which is null on a new instance.
        getDataFromBundle();
        initView(mView, savedInstanceState);
        return mView;
    }

    private void getDataFromBundle() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey("OFFERS_URL")) {
                mOffersUrl = mBundle.getString("OFFERS_URL");
            }
        }

    }

    private void initView(View rootView, Bundle savedInstance) {
        // This guard makes configuration and the first load happen once per fragment instance.
        // Later onCreateView calls skip both.
        if (mWebView == null) {
            mWebView = (WebView) rootView.findViewById(R.id.offers1_webview);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setDomStorageEnabled(true);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // The restored state is followed at once by loadOffersInWebView, which still loads
            // mOffersUrl.
            if (savedInstance != null) {
                mWebView.restoreState(savedInstance);
            }
            loadOffersInWebView(mOffersUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView exists only after initView has run, so before that nothing is saved.
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    /**
     * Both clients are set before loadUrl so that callbacks for this load reach them.
     */
    private void loadOffersInWebView(String offersUrl) {
        //hide the progress dialog once the page is half loaded
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // progress runs from 0 to 100, so the indicator goes away at 50 before the page is
                // done. onPageFinished calls hideProgress again, which gives two calls on a normal
                // load.
                if (progress >= 50) {
                    UiUtils.hideProgress();
                }

            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            // Failed subresources are ignored. Main-frame errors are forwarded to the older overload
            // so every error ends in handleWebViewOnError. When description or URL is null, fixed
            // text is passed instead.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                // Redirect to deprecated method, so you can use it in all SDK versions
                if (rerr.getDescription() != null && req.getUrl() != null) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                } else {
                    onReceivedError(view, rerr.getErrorCode(), "network error", " ");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The platform calls this overload directly on devices before API 23, and newer
                // devices reach it through the overload above.
                handleWebViewOnError(view);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every navigated URL itself, so links open
                // inside this view.
                return false;
            }
        });
        mWebView.loadUrl(offersUrl);
    }

    private void handleWebViewOnError(WebView view) {
        UiUtils.hideProgress();
        // INVISIBLE keeps the view's layout space while hiding whatever error page the WebView
        // would show.
        view.setVisibility(View.INVISIBLE);
        // A load that fails after the fragment has left its activity shows no message.
        if (!UiUtils.isActivityAlive(getActivity())) {
            return;
        }
        String errorMessage = "";
        // With no network the user sees network_error_prompt2, and otherwise
        // network_error_prompt1.
        if (!UiUtils.isNetworkAvailable((Context) getActivity())) {
            errorMessage = getString(R.string.network_error_prompt2);
        } else
            errorMessage = getString(R.string.network_error_prompt1);

        UiUtils.showMessage(getActivity(), errorMessage);
    }
}
