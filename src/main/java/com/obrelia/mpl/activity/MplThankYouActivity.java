/*
 * Shows the after-transaction thank-you screen and runs optional sharing to Facebook, Twitter and
 * LinkedIn. onCreate reads the intent extras before building the views, so the share flag is
 * already set when initViews chooses between a WebView page (the stored "bw_url") and a static
 * layout, and decides whether to open the share dialog. The dialog's network buttons, the header
 * close control and the marketing link all go through onClick. Each share flow starts a helper
 * activity under its own request code (121, 127, 112, 128, 129), and onActivityResult dispatches
 * on that code to continue the flow or close the dialog. Close, back and "later" all start
 * MplBaseActivity through goToBaseActivity.
 */
package com.obrelia.mpl.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.oauthconstants.OAuth1AuthorizationHeaderBuilder;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplTextView;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplThankYouActivity extends MplCoreActivity implements View.OnClickListener {

    private WebView thankYouWebView;
    /**
     * Stays false unless the launching intent carries SOCIAL_SHARE_AVAILABLE. Both initViews and
     * onPageFinished read it to decide whether to open the share dialog.
     */
    private boolean socialShareAvailable;
    /**
     * Read from PreferenceStore in initViews. A non-empty value other than the literal text "null"
     * (any case) switches the screen to WebView mode.
     */
    private String bwUrl;
    /**
     * Taken from the TRANSACTION_COUNT extra and null when that extra is absent. It is passed to
     * UiUtils.handleShareSuccess when a LinkedIn share returns RESULT_OK.
     */
    private String transactionCount;
    /**
     * Built lazily on the first showShareDialog call and reused after that, so repeated calls show
     * the same dialog instead of stacking new ones.
     */
    private Dialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank_you);
        // Must come before initViews, which reads socialShareAvailable and may open the share
        // dialog or leave the screen straight away.
        readIntentExtras();

        initViews();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears any spinner left over from a page load or network call when the user returns from
        // a helper activity.
        UiUtils.hideProgress();

    }

    private void initViews() {
        if (UiUtils.isSocialShareUnderWork() || UiUtils.isCobrandedApp() || UiUtils.isWhiteLabelApp()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        // The header gets either the cross image button or a localized "close" text. Both are
        // routed to onClick, which starts MplBaseActivity.
        if (UiUtils.isSocialShareUnderWork() || UiUtils.usesCrossCloseButton()) {
            ImageButton crossBtn = (ImageButton) findViewById(R.id.header_right_btn_cross);
            crossBtn.setVisibility(View.VISIBLE);
            crossBtn.setOnClickListener(this);

        } else {
            MplTextView closeTxt = (MplTextView) findViewById(R.id.header_right_txt);
            String closeTxtValue = Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt), "");
            Sydalio.setText(closeTxt, closeTxtValue);
            closeTxt.setTextColor(getResources().getColor(R.color.colorLink));
            closeTxt.setVisibility(View.VISIBLE);
            closeTxt.setOnClickListener(this);

        }

        MplTextView marketingLinkTxt = (MplTextView) findViewById(R.id.marketing_link_txt);
        marketingLinkTxt.setOnClickListener(this);
        // White-label builds drop the marketing link (GONE) but only make the icon INVISIBLE, so
        // the icon still keeps its space in the layout.
        if (UiUtils.isWhiteLabelApp()) {
            marketingLinkTxt.setVisibility(View.GONE);
            findViewById(R.id.firstfuel_icon).setVisibility(View.INVISIBLE);
        }

        thankYouWebView = (WebView) findViewById(R.id.thankyou_webView);
        RelativeLayout thankYouStaticLyt = (RelativeLayout) findViewById(R.id.thank_you_static_lyt);

        bwUrl = PreferenceStore.getInstance(this).getString("bw_url");
        // The stored text "null" is treated the same as a missing or empty URL.
        if(!TextUtils.isEmpty(bwUrl) && !bwUrl.equalsIgnoreCase("null")) {
            thankYouWebView.setVisibility(View.VISIBLE);
            setupWebView();
        }
        else {

            thankYouWebView.setVisibility(View.GONE);
            // With no URL there are three outcomes. If the static layout is hidden, nothing more
            // happens. A cobranded app hides the layout and either shows the share dialog or
            // leaves at once. Any other app shows the static layout and adds the dialog only when
            // sharing is available. For example, a cobranded app without the share flag calls
            // goToBaseActivity while still inside onCreate.
            if (UiUtils.hidesThankYouStaticLayout()) {
                thankYouStaticLyt.setVisibility(View.GONE);
                findViewById(R.id.thankyou_imageViewDummy).setVisibility(View.GONE);
            }
            else if (UiUtils.isCobrandedApp()) {
                thankYouStaticLyt.setVisibility(View.GONE);
                findViewById(R.id.thankyou_imageViewDummy).setVisibility(View.GONE);
                if (socialShareAvailable) {
                    showShareDialog();
                }
                else {
                    goToBaseActivity();
                }
            } else {
                thankYouStaticLyt.setVisibility(View.VISIBLE);
                findViewById(R.id.thankyou_imageViewDummy).setVisibility(View.VISIBLE);

                if (socialShareAvailable) {
                    showShareDialog();
                }
            }
        }
    }

    /**
     * JavaScript is turned on, and overview mode with a wide viewport makes the page fit the
     * screen width.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        thankYouWebView.getSettings().setJavaScriptEnabled(true);
        thankYouWebView.getSettings().setLoadWithOverviewMode(true);
        thankYouWebView.getSettings().setUseWideViewPort(true);
        thankYouWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        if(!TextUtils.isEmpty(bwUrl)) {
            thankYouWebView.loadUrl(bwUrl);
            thankYouWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    UiUtils.hideProgress();
                    if (socialShareAvailable) {
                        showShareDialog();
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // A spinner is shown for each page start and is hidden again in onPageFinished
                    // or onResume.
                    UiUtils.showProgress(MplThankYouActivity.this);
                }

                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        openUrlInBrowser(url);
                        return true;
                    }
                    return false;
                }
                @TargetApi(21)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // A missing request or URL falls through to false, which lets the WebView
                    // handle it.
                    if (null != request && null != request.getUrl()) {
                        String url = request.getUrl().toString();
                        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                            openUrlInBrowser(url);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    private void showShareDialog() {

        // The dialog has no title and cannot be cancelled by back or an outside touch, so the user
        // must pick a network or "later" to close it.
        if (shareDialog == null) {
            shareDialog = new Dialog(this);
            shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            shareDialog.setContentView(R.layout.social_share_lyt);
            shareDialog.setCancelable(false);
            shareDialog.setCanceledOnTouchOutside(false);
        }

        // Listeners are rebound on every call. Rebinding the same dialog just replaces the same
        // listeners.
        bindShareDialogButtons(shareDialog);
        Button laterBtn = (Button) shareDialog.findViewById(R.id.share_later_btn);


        laterBtn.setOnClickListener(view -> onShareLaterClicked(view));


        shareDialog.show();

    }

    /**
     * Each key is read only when present. Otherwise the field keeps its default (false for the
     * share flag, null for the count).
     */
    private void readIntentExtras() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("SOCIAL_SHARE_AVAILABLE")) {
                socialShareAvailable = bundle.getBoolean("SOCIAL_SHARE_AVAILABLE");
            }
            if (bundle.containsKey("TRANSACTION_COUNT")) {
                transactionCount = bundle.getString("TRANSACTION_COUNT");
            }

        }
    }

    @Override
    public void onBackPressed() {
        goToBaseActivity();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.header_right_txt) {
            goToBaseActivity();
        } else if (id == R.id.header_right_btn) {
            goToBaseActivity();
        } else if (id == R.id.header_right_btn_cross) {
            goToBaseActivity();
        } else if (id == R.id.facebook_share_btn) {
            dismissShareDialog();
            openFacebookShareWebView();

            new AnalyticsTracker().init(getApplicationContext());
            if (UiUtils.isWhiteLabelApp()) {
                new AnalyticsTracker().trackShareClick("facebook", true);
            } else {
                new AnalyticsTracker().trackBrandedShareClick("facebook", true);
            }

        } else if (id == R.id.twitter_share_btn) {

            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackShareClick("twitter", true);
            if (UiUtils.isCobrandedApp()) {
                new AnalyticsTracker().trackBrandedShareClick("twitter", true);
            }
            // While social share is marked as under work, only a message appears and the dialog
            // stays open.
            if (UiUtils.isSocialShareUnderWork()) {
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.feature_under_work));
            } else {
                dismissShareDialog();
                String oAuthToken = PreferenceStore.getInstance(this).getString("TWITTER_OAUTH_TOKEN");
                String oAuthSecret = PreferenceStore.getInstance(this).getString("TWITTER_OAUTH_TOKEN_SECRET");

                // If the saved token or secret is missing, empty or the text "null", the OAuth
                // request-token flow starts. Otherwise the saved pair is used to post right away.
                if (TextUtils.isEmpty(oAuthToken) || TextUtils.isEmpty(oAuthSecret) || oAuthToken.equalsIgnoreCase("null") || oAuthSecret.equalsIgnoreCase("null")) {
                    requestTwitterToken();
                } else {
                    postTwitterShare(oAuthToken, oAuthSecret);
                }
            }
        } else if (id == R.id.linkedin_share_btn) {

            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackShareClick("linkedin", true);
            if (UiUtils.isCobrandedApp()) {
                new AnalyticsTracker().trackBrandedShareClick("linkedin", true);
            }

            if (UiUtils.isSocialShareUnderWork()) {
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.feature_under_work));
            } else {
                dismissShareDialog();
                openLinkedInLogin();
            }
        } else if (id == R.id.marketing_link_txt) {
            // The marketing URL comes from a localized resource and opens outside the app.
            String marketingLink = Sydalio.getStringNoDefaultValue(this, R.string.marketing_link_url);
            openUrlInBrowser(marketingLink);
        }
    }

    /**
     * All three images send clicks to this activity's onClick, which tells them apart by view id.
     */
    private void bindShareDialogButtons(Dialog shareDialog) {
        ImageView fbButton = (ImageView) shareDialog.findViewById(R.id.facebook_share_btn);
        ImageView twitterButton = (ImageView) shareDialog.findViewById(R.id.twitter_share_btn);
        ImageView linkedinButton = (ImageView) shareDialog.findViewById(R.id.linkedin_share_btn);


        fbButton.setOnClickListener(this);

        linkedinButton.setOnClickListener(this);

        twitterButton.setOnClickListener(this);
    }

    private void onShareLaterClicked(View view) {
        shareDialog.dismiss();
        goToBaseActivity();
    }

    /**
     * Called when a LinkedIn access token arrives but no URN is cached. A successful body goes to
     * saveLinkedInUrn, which stores the id and opens the share activity under 112. An unsuccessful
     * status or a null response hides the spinner and closes the dialog. A network failure does
     * the same and also logs the API error.
     */
    private void fetchLinkedInProfile(String linkedInAccessToken) {

        Call<JsonObject> call = ApiClient.getService("").getLinkedInProfile(RequestParams.buildAuthorizationHeader(linkedInAccessToken));
        UiUtils.showProgress(MplThankYouActivity.this);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response != null) {
                    if (response.isSuccessful() && response.body() != null) {
                        saveLinkedInUrn(response.body());
                        UiUtils.hideProgress();
                    } else {
                        UiUtils.hideProgress();
                        dismissShareDialog();
                        Logger2.log("userDATA", "response null");
                    }
                } else {
                    UiUtils.hideProgress();
                    dismissShareDialog();
                    Logger2.log("userDATA", "response null");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                UiUtils.hideProgress();


                dismissShareDialog();
                Logger2.log("userDATA", "onFailure");

                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker();
                AnalyticsTracker.logApiError(MplThankYouActivity.class.getSimpleName(), "", t.getMessage(), true);
            }
        });
    }

    /**
     * Builds the LinkedIn authorization URL from the client id, redirect URI and scope resources
     * and opens it in MplWebViewActivity in login mode. The result comes back under 121 to
     * handleLinkedInResult.
     */
    private void openLinkedInLogin() {
        Intent linkedInLoginLyt = new Intent(this, MplWebViewActivity.class);
        linkedInLoginLyt.putExtra("LINKED_IN_LOGIN_FLOW", true);
        String linkedinAuthURL = RequestParams.buildLinkedInAuthUrl(Sydalio.getStringNoDefaultValue(this, R.string.LINKED_IN_CLIENT_ID),
                Sydalio.getStringNoDefaultValue(this, R.string.linked_in_redirect_uri),
                Sydalio.getStringNoDefaultValue(this, R.string.LINKED_IN_SCOPE));

        linkedInLoginLyt.putExtra("URL", linkedinAuthURL);
        startActivityForResult(linkedInLoginLyt, 121);
    }

    /**
     * First OAuth step for Twitter. The call is created before the network check, but it is only
     * enqueued when a network is available.
     */
    private void requestTwitterToken() {

        UiUtils.showProgress(MplThankYouActivity.this);

        Call<String> call = ApiClient.createTwitterService("", "", "").getRequestToken("");
        if (UiUtils.isNetworkAvailable(this)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (response.body() != null) {
                        String tokenVerifier = response.body();
                        // The reply is read as key=value pairs joined by "&", and only a reply
                        // with exactly three pairs is used. The first value is the token and the
                        // second is the secret. For example, "a=T&b=S&c=x" gives T and S. The
                        // spinner is not hidden on this path; onActivityResult hides it when the
                        // Twitter web view returns.
                        String[] token = tokenVerifier.split("&");
                        if (token.length == 3) {
                            String[] token1 = token[0].split("=");
                            String[] token2 = token[1].split("=");
                            String oAuthToken = token1[1];
                            String oAuthSecret = token2[1];
                            openTwitterWebView(oAuthToken, oAuthSecret);
                        }
                    } else {
                        UiUtils.reportError(MplThankYouActivity.this, "TwitterAPI - " + response.body(), "ThankYouScreen");
                        UiUtils.hideProgress();
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    UiUtils.hideProgress();


                    UiUtils.reportError(MplThankYouActivity.this, t.getMessage(), "ThankYouScreen");
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Hands the request token and secret to MplTwitterWebViewActivity. Its result returns under
     * 127 to handleTwitterResult.
     */
    private void openTwitterWebView(String token, String tokenSecret) {
        Intent oauthIntent = new Intent(MplThankYouActivity.this, MplTwitterWebViewActivity.class);
        oauthIntent.putExtra("OAUTH_TOKEN", token);
        oauthIntent.putExtra("OAUTH_TOKEN_SECRET", tokenSecret);
        startActivityForResult(oauthIntent, 127);
    }

    /**
     * Uses an ACTION_VIEW intent. If no app can open the URI, the ActivityNotFoundException is
     * logged and nothing else happens.
     */
    private void openUrlInBrowser(String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            Logger2.logError("Exception", e.getMessage(), e);

        }
    }

    /**
     * Continues only when the result bundle holds TWITTER_OAUTH_TOKEN. The returned token and
     * verifier then feed requestTwitterAccessToken, the second OAuth step.
     */
    private void handleTwitterResult(Intent data) {
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (null != bundle && bundle.containsKey("TWITTER_OAUTH_TOKEN")) {
                String oAuthToken = bundle.getString("TWITTER_OAUTH_TOKEN");
                String oAuthVerifier = bundle.getString("TWITTER_OAUTH_VERIFIER");
                String verifier = "";
                requestTwitterAccessToken(oAuthToken, verifier, oAuthVerifier);
            }
        }
    }


    /**
     * Posts a status update. The status is the localized share description, a space, and the
     * URL-encoded Play Store link, all appended to the update endpoint as the status query.
     * Success and failure both close the dialog, and failure also reports the error. An empty
     * token restarts the login through retryTwitterLogin.
     */
    private void postTwitterShare(String oathToken, String oAuthSecret) {

        UiUtils.showProgress(MplThankYouActivity.this);

        String verifier = "";

        if(!oathToken.equals("")) {
            String twitterUrl = "https://api.twitter.com/1.1/statuses/update.json?status=" + Sydalio.getStringNoDefaultValue(this, R.string.share_content_desc) + " " + OAuth1AuthorizationHeaderBuilder.encodeURIComponent(Sydalio.getStringNoDefaultValue(this, R.string.app_play_store_url));
            Call<JsonObject> call = ApiClient.createTwitterService(oathToken, oAuthSecret, verifier).post(twitterUrl);
            if (UiUtils.isNetworkAvailable(this)) {
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                        UiUtils.hideProgress();


                        dismissShareDialogIfShowing();


                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {

                        UiUtils.hideProgress();


                        UiUtils.reportError(MplThankYouActivity.this, t.getMessage(), "ThankyouScreen");
                        dismissShareDialogIfShowing();

                    }
                });
            } else {
                UiUtils.hideProgress();
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
            }
        }else{
            retryTwitterLogin();
        }

    }

    /**
     * Starts the Twitter flow again from the request-token step.
     */
    private void retryTwitterLogin() {
        requestTwitterToken();
    }

    /**
     * Runs only for a RESULT_OK from the LinkedIn login. With a non-empty access token and a
     * cached URN, it goes straight to MplLinkedInShareActivity (112). Otherwise it first fetches
     * the profile to obtain the URN. The expiry time is only logged.
     */
    private void handleLinkedInResult(Intent data) {

        Bundle bundle = data.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("LINKED_IN_ACCESS_TOKEN")) {
                String liAccessToken = bundle.getString("LINKED_IN_ACCESS_TOKEN");
                if (!TextUtils.isEmpty(liAccessToken)) {
                    String storedUrn = PreferenceStore.getInstance(this).getStringOrDefault("LINKED_IN_URN", null);
                    if (!TextUtils.isEmpty(storedUrn)) {
                        Intent postLinkedInShareIntent = new Intent(MplThankYouActivity.this, MplLinkedInShareActivity.class);
                        startActivityForResult(postLinkedInShareIntent, 112);
                    } else {
                        fetchLinkedInProfile(liAccessToken);
                    }
                }

                Logger2.log("liAccessToken", TextUtils.isEmpty(liAccessToken) ? "empty" : "received");
            }
            if (bundle.containsKey("LINKED_IN_EXPIRY_TIME")) {
                String expiryTime = String.valueOf(bundle.getLong("LINKED_IN_EXPIRY_TIME"));
                Logger2.log("liExpiryTime", expiryTime);

            }
        }

    }

    /**
     * Converts the Gson object to org.json through its string form. When "id" is present, it is
     * stored as LINKED_IN_URN so later shares skip the profile fetch, and the share activity opens
     * under 112. If "id" is missing, nothing happens. A parse error closes the dialog and logs the
     * exception.
     */
    private void saveLinkedInUrn(JsonObject jsonObject) {

        try {
            JSONObject jsonObject1 = new JSONObject(jsonObject.toString());
            if (jsonObject1.has("id")) {
                String userUrn = jsonObject1.getString("id");
                PreferenceStore.getInstance(this).putString("LINKED_IN_URN", userUrn);
                Intent intent = new Intent(MplThankYouActivity.this, MplLinkedInShareActivity.class);
                startActivityForResult(intent, 112);
            }

        } catch (JSONException e) {
            dismissShareDialog();
            Logger2.logError("Exception", e.getMessage(), e);

        }
    }

    /**
     * Exchanges the authorized request token for an access token. Only an HTTP 200 reply is
     * parsed. Like the request-token reply, its first two key=value pairs give the token and
     * secret, which go straight to postTwitterShare. Any other status is reported along with its
     * code.
     */
    private void requestTwitterAccessToken(String oAuthToken, String token, String oAuthVerifier) {
        UiUtils.showProgress(MplThankYouActivity.this);

        Call<String> call = ApiClient.createTwitterService(oAuthToken, token, oAuthVerifier).getTwitterAccessToken("");
        if (UiUtils.isNetworkAvailable(this)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                    if (null != response) {
                        int statusCode = response.code();
                        if (statusCode == 200) {
                            String tokenVerifier = response.body();
                            String[] token = tokenVerifier.split("&");
                            UiUtils.hideKeyboard(MplThankYouActivity.this);
                            String[] token1 = token[0].split("=");
                            String[] token2 = token[1].split("=");
                            String oAuthToken = token1[1];
                            String oAuthSecret = token2[1];
                            postTwitterShare(oAuthToken, oAuthSecret);
                            Log.e("AccessToken--->", "received");
                        } else {
                            UiUtils.reportError(MplThankYouActivity.this, "AuthCode - " + statusCode, "ThankYouScreen");
                            UiUtils.hideProgress();
                        }
                    } else {

                        UiUtils.reportError(MplThankYouActivity.this, "AuthCode - " + response.body(), "ThankYouScreen");
                        UiUtils.hideProgress();
                    }
                }


                @Override
                public void onFailure(Call<String> call, Throwable t) {

                    UiUtils.hideProgress();


                    UiUtils.reportError(MplThankYouActivity.this, t.getMessage(), "ThankYouScreen");
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply the localized strings used throughout
        // this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        UiUtils.hideProgress();
        if (resultCode == -1) {
            if (requestCode == 127) {
                UiUtils.hideProgress();
                handleTwitterResult(data);
            } else if (requestCode == 121) {

                handleLinkedInResult(data);
            } else if (requestCode == 112) {
                UiUtils.handleShareSuccess(this, transactionCount);

                dismissShareDialog();
            } else if (requestCode == 129) {
                dismissShareDialog();
            } else if (requestCode == 128) {
                openFacebookShareWebView();
            } else if (requestCode == 111) {
                dismissShareDialog();
            }
        } else if (resultCode == 0) {

            if (requestCode == 112) {
                dismissShareDialog();
            } else if (requestCode == 121) {
                dismissShareDialogIfShowing();
            } else if (requestCode == 129) {
                // A cancelled Facebook share web view that still returns an intent starts
                // MplFBWebViewActivity under 128. If that returns RESULT_OK, the share web view
                // reopens under 129.
                if(data != null) {
                    startFacebookShare();
                }
                else {
                    dismissShareDialog();
                }
            } else if (requestCode == 111) {
                dismissShareDialog();
            } else {
                dismissShareDialog();
            }

        }
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    private void dismissShareDialogIfShowing() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Has the same guard as dismissShareDialogIfShowing and does nothing in the same cases.
     */
    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    private void openFacebookShareWebView() {
        String facebookAuthURL = "https://www.facebook.com/dialog/share?" + "app_id=" + Sydalio.getStringNoDefaultValue(this, R.string.fb_client_id)
                + "&quote=" + Sydalio.getStringNoDefaultValue(this, R.string.share_content_desc)
                + "&href=" + Sydalio.getStringNoDefaultValue(this, R.string.app_play_store_url)
                + "&redirect_uri=" + "fbconnect://success"
                + "&display=" + "popup";

        Intent fbWebViewIntent = new Intent(this, MplFacebookShareWebViewActivity.class);
        fbWebViewIntent.putExtra("URL", facebookAuthURL);
        startActivityForResult(fbWebViewIntent, 129);
    }

    /**
     * Launches MplFBWebViewActivity under 128 only when a network is available. Otherwise it shows
     * the localized network error and starts nothing.
     */
    private void startFacebookShare() {
        if (UiUtils.isNetworkAvailable(this)) {
            Intent facebookIntent = new Intent(this, MplFBWebViewActivity.class);
            startActivityForResult(facebookIntent, 128);
        } else {
            UiUtils.showMessage(this, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2), ""));
        }
    }

    /**
     * Starts MplBaseActivity with the fade animations but does not finish this activity.
     */
    private void goToBaseActivity() {
        Intent baseActivityIntent = new Intent(this, MplBaseActivity.class);
        startActivity(baseActivityIntent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }
}
