/*
 * Runs the OAuth authorize step against the Twitter API inside a WebView. It loads the
 * authenticate page for the request token passed in the launching intent, then watches each URL
 * the page navigates to. When a callback URL carries oauth_verifier, the token and verifier are
 * returned to the caller in a RESULT_OK intent. A URL containing "denied", or a redirect-URL error
 * carrying a cancel marker, ends the screen with RESULT_CANCELED. Load errors blank and hide the
 * page and then either finish on the redirect URL or show a network message.
 */
package com.obrelia.mpl.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.UiUtils;

public class MplTwitterWebViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in initViews. Every other method reads these fields, so none of them may run before
     * onCreate has called initViews.
     */
    private ImageView closeButton;
    private RelativeLayout customHeaderLayout;
    private TextView headerText;
    private WebView webView;

    /**
     * Sets up rendering and caching for the webView field and installs the two clients that turn
     * page navigation into an activity result. It must run after webView is bound and before the
     * first loadUrl.
     */
    private void configureWebView() {

        webView.getSettings().setJavaScriptEnabled(true);

        // 420 is the layout width in dp that the page should fill. computeInitialScale turns it
        // into a percentage scale for this screen.
        final Double dpRatio = 420.0;
        int initialScale = computeInitialScale(dpRatio);
        webView.setInitialScale(initialScale);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setDomStorageEnabled(true);
        // Uses a hardware layer on KitKat and later and a software layer on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // LOAD_NO_CACHE, together with clearCache(false) and clearHistory below, makes each launch
        // fetch the login page from the network. The false argument drops only the in-memory cache
        // and keeps disk files.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.getSettings().setDomStorageEnabled(true);
        // Consuming the long press and marking the view not long-clickable turns off the WebView's
        // default long-press handling on the login page.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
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

            // Used on API 23+. Errors of sub-resources are ignored. For the main frame, when the
            // description and URL are present, it blanks and hides the page, then hands off to the
            // four-argument overload so both API paths share the redirect handling. Otherwise it
            // passes a placeholder description and a single-space URL.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                if (!req.isForMainFrame()) {
                    return;
                }
                if(rerr.getDescription() != null && req.getUrl() != null){
                    webView.loadUrl("about:blank");
                    webView.setVisibility(View.INVISIBLE);
                    view.setVisibility(View.INVISIBLE);
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString() ,req.getUrl().toString());
                }else{
                    onReceivedError(view, rerr.getErrorCode(), "network error" ," ");
                }
            }

            // Inspects every navigation. It always returns false, so the WebView goes on loading
            // the URL itself even after finish() has been called. The oauth_verifier test comes
            // before the "denied" test, so a URL containing both takes the verifier branch.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (!TextUtils.isEmpty(url) && url != null && url.contains("oauth_verifier")) {
                    String oauth_Verifier = null;

                    // Keep the part of the callback URL after the first '='
                    String[] token = url.split("=", 2);

                    if(token != null) {
                       // The loop leaves the last array element. That is the text after the first
                       // '=' when there is one, or the whole URL when there is none.
                       for (int i=0;i<token.length;i++){
                           oauth_Verifier = token[i];
                       }

                    }else {
                        Logger2.log("shouldOverrideUrlLoading--->", "null");
                    }

                    if (!TextUtils.isEmpty(oauth_Verifier) && oauth_Verifier != null) {
                        webView.loadUrl("about:blank");
                        webView.setVisibility(View.INVISIBLE);
                        view.setVisibility(View.INVISIBLE);

                        // Example: for "cb?oauth_token=abc&oauth_verifier=xyz" the kept part is
                        // "abc&oauth_verifier=xyz". Splitting on '&' gives the token "abc", and
                        // the text after the next '=' gives the verifier "xyz". This relies on
                        // oauth_token being the first parameter and oauth_verifier following it.
                        String[] oauth_token = oauth_Verifier.split("&");
                        String verifier = oauth_Verifier.split("=", 2)[1];

                        Intent connectResultIntent = new Intent();
                        connectResultIntent.putExtra("TWITTER_OAUTH_TOKEN", oauth_token[0]);
                        connectResultIntent.putExtra("TWITTER_OAUTH_VERIFIER", verifier);
                        // Echoes the caller's REQUEST_CODE back in the result, or 0 when the
                        // launching intent lacked it.
                        connectResultIntent.putExtra("REQUEST_CODE", getIntent().getIntExtra("REQUEST_CODE", 0));
                        setResult(RESULT_OK, connectResultIntent);
                        finish();
                    } else {
                        Logger2.log("shouldOverrideUrlLoading--->", "null");
                    }
                } else if (!TextUtils.isEmpty(url) && url != null && url.contains("denied")) {
                    cancelAndFinish();
                } else {
                    Logger2.log("shouldOverrideUrlLoading--->", "null");
                }

                return false;
            }


            // Runs directly on older API levels and through the three-argument overload for
            // main-frame errors on API 23+. handleRedirectUrl may call finish(), but the page is
            // still blanked and hidden afterwards.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Log.e("twitter_failingUrl", failingUrl);

                handleRedirectUrl(view, failingUrl);

                   webView.loadUrl("about:blank");
                   webView.setVisibility(View.INVISIBLE);
                   view.setVisibility(View.INVISIBLE);
                Logger2.log("onReceivedError--->errorCode--->", failingUrl+"--"+errorCode);
            }
        });
    }


    /**
     * Hides the keyboard and the page, then returns RESULT_CANCELED without a data intent.
     */
    private void cancelAndFinish(){
        UiUtils.hideKeyboard(this);
        webView.setVisibility(View.INVISIBLE);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Finishing here sets no result, so the caller receives Android's default RESULT_CANCELED.
        // The transition override plays the push-down exit.
        if (view.getId() == R.id.webView_close_btn) {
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

    /**
     * With OAUTH_TOKEN present and a network available, shows the WebView and appends the token to
     * the authenticate URL. When offline it only shows the network prompt and loads nothing. An
     * empty HEADER_TEXT keeps the layout's header text.
     */
    private void handleIntentExtras() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("OAUTH_TOKEN")) {
                if (UiUtils.isNetworkAvailable((Context) this) && !TextUtils.isEmpty("https://api.twitter.com/")) {
                    webView.setVisibility(View.VISIBLE);
                    webView.loadUrl("https://api.twitter.com/oauth/authenticate?oauth_token=" + b.getString("OAUTH_TOKEN"));
                } else {
                    UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                }
            }
            if (b.containsKey("HEADER_TEXT")) {
                String str = b.getString("HEADER_TEXT");
                if (!TextUtils.isEmpty(str)) {
                    Sydalio.setText(headerText, str);
                }
            }
        }
    }

    /**
     * Order matters: webView must be found before configureWebView, and both clients must be
     * installed before handleIntentExtras starts the first load.
     */
    private void initViews() {
        customHeaderLayout = findViewById(R.id.web_view_custom_header_lyt);
        headerText = findViewById(R.id.webView_header_txt);
        closeButton = findViewById(R.id.webView_close_btn);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        webView = findViewById(R.id.in_app_webview);
        configureWebView();
        handleIntentExtras();
        customHeaderLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the scale as a percentage. Example: with widthPixels 1080 and widthInDp 420, 1080 /
     * 420 * 100 = 257.14, which intValue truncates to 257.
     */
    protected int computeInitialScale(Double widthInDp) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Double.valueOf(((metrics.widthPixels / widthInDp) * 100)).intValue();
    }

    /**
     * Called with the failing URL from a load error. A URL that starts with the configured
     * redirect URL and carries one of the cancel markers cancels and finishes. Any other redirect
     * URL only hides the WebView. A URL that is empty or is not the redirect URL falls through to
     * showNetworkError.
     */
    private void handleRedirectUrl(WebView webView, String savedUrl) {
        if (!TextUtils.isEmpty(savedUrl) && savedUrl.startsWith(Sydalio.getStringNoDefaultValue(this, R.string.twitter_redirect_url))) {

            if (!TextUtils.isEmpty(savedUrl)
                    && (savedUrl.contains("login-cancel")
                    || savedUrl.contains("user_cancelled_login")
                    || savedUrl.contains("user_cancelled_authorize") || savedUrl.contains("invalid_request"))) {
                webView.setVisibility(View.INVISIBLE);
                setResult(RESULT_CANCELED);
                finish();
            } else if (savedUrl.startsWith(Sydalio.getStringNoDefaultValue(this, R.string.twitter_redirect_url))) {
                webView.setVisibility(View.INVISIBLE);
            } else {
                setResult(RESULT_OK);
                finish();
            }

        } else {
            showNetworkError(webView);
        }
    }

    /**
     * Hides the page and picks prompt2 when offline or prompt1 otherwise. It does not finish, so
     * the user leaves through the close button.
     */
    private void showNetworkError(WebView webView) {
        webView.setVisibility(View.INVISIBLE);
        if (!UiUtils.isNetworkAvailable((Context) this)) {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt1));
        }
    }

    /**
     * Wraps the base context so Sydalio resolves the localized strings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
