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

/**
 * This class displays MPL Third Offers page content in a web View.
 */
public class MplOffersThirdFragment extends Fragment {
    private WebView mWebView;
    private String mOffersUrl;
    private View mView;

    private void getDataFromBundle() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("OFFERS_URL")) {
                mOffersUrl = arguments.getString("OFFERS_URL");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view re-creation, so a returning fragment gets the same
        // view and WebView back instead of a fresh layout.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_mpl_offers_third, container, false);
        }
        // Arguments are read on every call, but mOffersUrl stays null when "OFFERS_URL" is absent.
        getDataFromBundle();
        initView(mView, savedInstanceState);
        return mView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
    }

    /**
     * <p>This method is used for initialization of UI components.</p>
     *
     * @param view               holds the fragment UI View.
     * @param savedInstanceState bundle the WebView state is restored from.
     */
    private void initView(View view, Bundle savedInstanceState) {
        // Configuration and loading run only once per fragment instance; later onCreateView calls
        // keep the page that is already loaded.
        if (mWebView == null) {
            mWebView = (WebView) view.findViewById(R.id.offers3_webview);
            loadWebViewContent(savedInstanceState);
        }

    }

    /**
     * <p>This method is used for configuring and loading the web view content.</p>
     *
     * @param savedInstanceState bundle the WebView state is restored from.
     */
    private void loadWebViewContent(Bundle savedInstanceState) {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }
        loadOffersInWebView(mOffersUrl);
    }

    /**
     * loads offers in a WebView.
     *
     * @param url the url to be loaded in the WebView.
     */
    private void loadOffersInWebView(String url) {
        // Progress is hidden once loading passes 50 percent, before the page finishes;
        // onPageFinished hides it again.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 50) {
                    UiUtils.hideProgress();
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                UiUtils.hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every link inside this WebView.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleWebViewOnError(view);
            }

            // This overload also fires for failed subresources, which are ignored. It forwards to the
            // older overload so all API levels share one error path. It substitutes placeholders when the
            // description or URL is null, so toString() is never called on null.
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
        mWebView.loadUrl(url);
    }

    /**
     * This method is invoked when error occurred on loading WebView content.
     *
     * @param webView the error WebView instance.
     */
    private void handleWebViewOnError(WebView webView) {
        UiUtils.hideProgress();
        // INVISIBLE rather than GONE keeps the layout space. prompt2 is shown when no network is
        // available, prompt1 otherwise.
        webView.setVisibility(View.INVISIBLE);
        // A load that fails after the fragment has left its activity shows no message.
        if (!UiUtils.isActivityAlive(getActivity())) {
            return;
        }
        if (!UiUtils.isNetworkAvailable((Context) getActivity())) {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt1));
        }
    }
}
