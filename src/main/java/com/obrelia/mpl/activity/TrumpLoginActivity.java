/*
 * Shows a loyalty login page in a WebView, catches the redirect that carries an authorization
 * code, and sends that code to the backend. When UiUtils.isNectarMarket() and
 * AppConstants.nectarLoginEnabled both hold (the Nectar mode), handleUrl passes the code to
 * authorizeCard, which adds device data built by buildCardAuthRequest; otherwise, on the loyalty
 * redirect, addCard sends it as the card muid. Both calls end in handleAuthResponse, which either
 * opens MplVerifyNectarCardActivity or returns RESULT_OK with the server message. The fields
 * authInProgress, pageLoading and encodedDeviceData are shared between the WebView client, the
 * network callbacks and a background thread. The intent flags read by readIntentExtras decide
 * where onBackPressed goes.
 */
package com.obrelia.mpl.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.add3dscard.DataCapture;
import com.obrelia.mpl.model.add3dscard.DataDynamic;
import com.obrelia.mpl.model.add3dscard.Details;
import com.obrelia.mpl.model.add3dscard.DeviceInfo;
import com.obrelia.mpl.model.card.DataStatic;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.card.cardAuth.CardAuthRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * The from* and directFromNectar flags stay false unless their extras are present; onBackPressed
 * reads them, and fromRegistration, fromAccount and fromTransactionSummary are set in onCreate.
 */
public class TrumpLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private RelativeLayout commonHeader;
    private TextView headerLeftText;
    private WebView loginWebView;
    /**
     * Base64 text of the device fingerprint, written by the thread in fetchDeviceData and read in
     * buildCardAuthRequest; it stays null until that thread stores a non-null result.
     */
    private String encodedDeviceData;
    private final String tag = TrumpLoginActivity.class.getSimpleName();
    /**
     * Set when a Nectar redirect is seen; while it is true, handleUrl skips the Nectar check and
     * takes its other branch, so the code is not sent twice in one WebView session.
     */
    private boolean authInProgress = false;
    /**
     * Set true by each loadLoginPage call so the next onPageFinished hides the progress dialog
     * once, while later page finishes leave it alone.
     */
    boolean pageLoading = true;
    private boolean fromRegistration, fromAccount, fromTransactionSummary, fromAccountScreen, fromFuelPaymentSummary, fromDashboard,
            fromPumpScreen, fromQrCodeScreen, fromLoyaltyType1Screen, fromOffersScreen, fromTransactionComplete, directFromNectar, firstCard;

    /**
     * In the Nectar mode this either moves on to the verify screen with SUCCESS false or cancels;
     * outside it, the screen is cancelled with RESULT_CANCELED only when one of five source flags
     * is set, and otherwise it simply finishes.
     */
    @Override
    public void onBackPressed() {
        if (UiUtils.isNectarMarket() && AppConstants.nectarLoginEnabled) {
            // Example: opened with only FROM_DASHBOARD true and directFromNectar false, this test
            // is false, the next one is true, and the activity returns RESULT_CANCELED.
            if ((!fromAccountScreen && !fromFuelPaymentSummary && !fromDashboard && !fromOffersScreen && !fromTransactionComplete) || directFromNectar) {
                // A direct entry from Nectar is marked as a cancelled login even though the verify
                // screen still opens.
                if (directFromNectar)
                    FirstFuelApplication.getInstance().setLoyaltyLoginCancelled(true);
                Intent intent = new Intent(this, MplVerifyNectarCardActivity.class);
                intent.putExtra("First_card", getIntent().getBooleanExtra("First_card", false));
                intent.putExtra("FROM_DASHBOARD", getIntent().getBooleanExtra("FROM_DASHBOARD", false));
                intent.putExtra("from_account_screen", getIntent().getBooleanExtra("from_account_screen", false));
                intent.putExtra("SUCCESS", false);
                // The request code is 100 when opened from the account screen and 124 otherwise;
                // finish() follows right after the start.
                if (getIntent().getBooleanExtra("from_account_screen", false))
                    startActivityForResult(intent, 100);
                else
                    startActivityForResult(intent, 124);
                finish();
                overridePendingTransition(R.anim.no_anim,
                        R.anim.push_down);
            } else if (fromFuelPaymentSummary || fromDashboard || fromOffersScreen || fromTransactionComplete || fromAccountScreen) {
                FirstFuelApplication.getInstance().setLoyaltyLoginCancelled(true);
                setResult(RESULT_CANCELED);
                finish();
            } else
                finish();
        } else {
            if (fromFuelPaymentSummary || fromDashboard || fromOffersScreen || fromTransactionComplete || fromAccountScreen) {
                FirstFuelApplication.getInstance().setLoyaltyLoginCancelled(true);
                setResult(RESULT_CANCELED);
                finish();
            } else
                finish();
        }

    }

    /**
     * Only the header's left text is given this listener in onCreate, so a tap there acts like the
     * back key.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == headerLeftText.getId())
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trump_login);
        loginWebView = (WebView) findViewById(R.id.trumf_login_webview);
        authInProgress = false;
        headerLeftText = findViewById(R.id.header_left_txt);
        headerLeftText.setOnClickListener(this);
        commonHeader = findViewById(R.id.common_header);
        // The header is null-checked because findViewById returns null when the layout has no view
        // with that id.
        if (commonHeader != null)
            commonHeader.setBackground(ContextCompat.getDrawable(commonHeader.getContext(), R.drawable.transparent_bg));

        Intent intent = getIntent();
        if (intent != null) {
            fromRegistration = intent.getBooleanExtra("src_reg", false);
            fromAccount = intent.getBooleanExtra("src_acc", false);
            fromTransactionSummary = intent.getBooleanExtra("srs_trans_summary", false);

        }
        headerLeftText.setVisibility(View.VISIBLE);

        // loadLoginPage reads only the market settings, not the from* flags, so it picks the same
        // URL before and after readIntentExtras.
        loadLoginPage();
        readIntentExtras();

        // A second call loads the URL again, installs a new WebViewClient, sets pageLoading back
        // to true and shows the progress dialog again.
        loadLoginPage();
        // The fingerprint thread starts here, so it runs while the user logs in; the data is read
        // only when the Nectar redirect leads to buildCardAuthRequest.
        fetchDeviceData();
    }

    /**
     * Sends the redirect code as the muid with payment type "l", using the stored user id and auth
     * token; a usable response goes to handleAuthResponse, and any failure reports the error and
     * reloads the login page.
     */
    private void addCard(String muid) {

        UiUtils.showProgress(this);
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String token = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        AddCardRequest addCardRequest = new AddCardRequest();
        addCardRequest.setMuid(muid);
        addCardRequest.setPaymentType("l");
        Call<CommonResponse> addCardRequestCall = ApiClient.getService(AppConstants.formatAuthToken(token)).addCard(addCardRequest, RequestParams.buildCustomerRequest(userId));
        addCardRequestCall.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                UiUtils.hideProgress();
                new AnalyticsTracker().init(TrumpLoginActivity.this);
                new AnalyticsTracker().logApiError(TrumpLoginActivity.class.getSimpleName(), "", t.getMessage(), true);
                UiUtils.reportError(TrumpLoginActivity.this, t.getMessage(), "TrumpLoginScreen");
                loadLoginPage(); // re-open login page to allow another attempt
            }

            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                try {
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null){
                        handleAuthResponse(response.body());}
                    else {
                        UiUtils.handleErrorResponse(TrumpLoginActivity.this, response);
                        loadLoginPage(); // re-open login page to allow another attempt
                        new AnalyticsTracker().init(TrumpLoginActivity.this);
                        new AnalyticsTracker().logApiError(TrumpLoginActivity.class.getSimpleName(), ""+response.code(), response.message(), true);
                    }

                } catch (Exception e) {
                    loginWebView.setVisibility(View.VISIBLE);
                    Logger2.logError(tag, e);
                }
            }
        });
    }

    /**
     * Builds the Nectar authorization body: the auth code plus one Details entry with provider
     * "INAUTH", captured and dynamic times in GMT formatted as yyyy-MM-dd'T'HH:mm:ss with no zone
     * suffix, and a new random event id on each call.
     */
    private CardAuthRequest buildCardAuthRequest(String authCode) {
        CardAuthRequest cardAuthRequest = new CardAuthRequest();
        cardAuthRequest.setAuthorizationId(authCode);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentDate = simpleDateFormat.format(new Date());

        DeviceInfo deviceInfo = new DeviceInfo();
        Details details = new Details();
        List<Details> detailsArray = new ArrayList<>();
        details.setProvider("INAUTH");
        DataCapture dataCapture = new DataCapture();
        // This is null when the fingerprint thread has not finished or collected nothing.
        dataCapture.setRawData(encodedDeviceData);
        dataCapture.setCaptureTime(currentDate);
        dataCapture.setDataEventId(String.valueOf(UUID.randomUUID()));
        details.setDataCapture(dataCapture);
        DataDynamic dataDynamic = new DataDynamic();
        // The coordinates come from static AppConstants fields as they stand at call time; the IP
        // address is sent as an empty string.
        dataDynamic.setLatitude(AppConstants.currentLatitude);
        dataDynamic.setLongitude(AppConstants.currentLongitude);
        dataDynamic.setCaptureTime(currentDate);
        dataDynamic.setIpAddress("");
        details.setDataDynamic(dataDynamic);
        DataStatic dataStatic = new DataStatic();
        dataStatic.setModel(Build.MODEL);
        dataStatic.setOs(Build.VERSION.RELEASE);
        // os and osVersion both receive Build.VERSION.RELEASE.
        dataStatic.setOsVersion(Build.VERSION.RELEASE);
        dataStatic.setType("Android");
        details.setDataStatic(dataStatic);
        detailsArray.add(details);
        deviceInfo.setDetails(detailsArray);
        // "device_tk" is used only when getString returns null for "device_per_id".
        if (PreferenceStore.getInstance(this).getString("device_per_id") != null)
            deviceInfo.setId(PreferenceStore.getInstance(this).getString("device_per_id"));
        else
            deviceInfo.setId(PreferenceStore.getInstance(this).getString("device_tk"));

        deviceInfo.setKind(Sydalio.getStringNoDefaultValue(this, R.string.reg_form_mobile));
        cardAuthRequest.setDeviceInfo(deviceInfo);
        return cardAuthRequest;
    }

    /**
     * Chooses the Nectar auth URL or the loyalty login URL by market, shows the progress dialog
     * and replaces the WebView client, so each call resets which callbacks handle redirects.
     */
    private void loadLoginPage() {

        loginWebView.setVisibility(View.VISIBLE);
        if (UiUtils.isNectarMarket() && AppConstants.nectarLoginEnabled) {
            loginWebView.loadUrl(Sydalio.getStringNoDefaultValue(this, R.string.nectar_auth_url));
        } else {
            loginWebView.loadUrl(Sydalio.getStringNoDefaultValue(this, R.string.trumf_login_url));
        }
        loginWebView.getSettings().setJavaScriptEnabled(true);
        loginWebView.getSettings().setDomStorageEnabled(true);
        pageLoading = true;

        UiUtils.showProgress(this);
        loginWebView.setWebViewClient(new WebViewClient() {
            // used by devices below API 24
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL; handleUrl does this only
                // for a Nectar redirect it has acted on.
                return handleUrl(url);
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return handleUrl(request.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // pageLoading makes sure the dialog shown by loadLoginPage is hidden once, on the
                // first finish after each load.
                if (pageLoading) {
                    UiUtils.hideProgress();
                    pageLoading = false;
                }

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This callback also runs when a subresource fails, so only a failed main page
                // hides the page and shows the dialog.
                if (request.isForMainFrame())
                    showNetworkError(view);
            }
        });
    }

    /**
     * Returns true only when the Nectar branch has used the redirect; every other URL, including
     * the non-Nectar loyalty redirect, goes on loading in the WebView.
     */
    private boolean handleUrl(String url) {
        String[] temp = null;
        if (UiUtils.isNectarMarket() && AppConstants.nectarLoginEnabled && !authInProgress) {

            if (url.contains(Sydalio.getStringNoDefaultValue(this, R.string.nectar_auth_response_redirect))) {
                authInProgress = true; // to avoid repeated auth within a webview session
                // This path needs the redirect, one "=" and "code" before it; whatever follows the
                // first "=" is used as the code, up to any '&'.
                temp = url.split("=");
                if (temp.length > 1 && temp[0].contains("code")) {
                    Logger2.log("OKHTTP", "nectar auth code received");
                    // Example: a redirect ending in "?code=ab12&state=x" splits into "…?code",
                    // "ab12&state" and "x"; '&' is at index 4 of the second part, so the code is
                    // "ab12".
                    int position = temp[1].indexOf('&');
                    final String code = position >= 0 ? temp[1].substring(0, position) : temp[1];
                    authorizeCard(code);// use auth code to access card details
                    return true;
                } else if (temp.length > 1) {
                    authInProgress = false;
                    handleAuthResponse(null); // login failed: show the card as not verified
                    return true;
                }
            }

        } else {
            // Used outside the Nectar mode, and also while authInProgress is true; the code is the
            // text between the first and second "=".
            temp = url.split("=");
            if (temp.length > 0 && url.contains(Sydalio.getStringNoDefaultValue(TrumpLoginActivity.this, R.string.loyalty_redirect_base_url))) {
                if (temp[0].contains("code") && temp.length > 1) {
                    final String code = temp[1];
                    // The WebView is hidden while addCard runs; addCard's error paths reload the
                    // page or make it visible again.
                    loginWebView.setVisibility(View.INVISIBLE);
                    addCard(code);
                }
            }
        }
        return false;
    }

    /**
     * Each flag changes only when its key is present, so a missing key keeps the false default
     * from field initialization.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("from_account_screen")) {
                fromAccountScreen = extras.getBoolean("from_account_screen", false);
            }
            if (extras.containsKey("fuel_payment_summery")) {
                fromFuelPaymentSummary = extras.getBoolean("fuel_payment_summery", false);
            }
            if (extras.containsKey("First_card")) {
                firstCard = extras.getBoolean("First_card");
            }
            if (extras.containsKey("FROM_DASHBOARD")) {
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            }
            if (extras.containsKey("FROM_PUMP_SCREEN")) {
                fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN");
            }
            if (extras.containsKey("FROM_QRCODE_SCREEN")) {
                fromQrCodeScreen = extras.getBoolean("FROM_QRCODE_SCREEN");
            }
            if (extras.containsKey("FROM_LOYALTY_TYPE1_SCREEN")) {
                fromLoyaltyType1Screen = extras.getBoolean("FROM_LOYALTY_TYPE1_SCREEN");
            }
            if (extras.containsKey("FROM_OFFERS_SCREEN")) {
                fromOffersScreen = extras.getBoolean("FROM_OFFERS_SCREEN");
            }
            if (extras.containsKey("src_trans_cmpl")) {
                fromTransactionComplete = extras.getBoolean("src_trans_cmpl");
            }
            if (extras.containsKey("is_direct_from_nectar")) {
                directFromNectar = extras.getBoolean("is_direct_from_nectar");
            }
        }
    }

    /**
     * Hides the progress dialog and the WebView, then reports the first prompt when a network is
     * available and the second when none is.
     */
    private void showNetworkError(WebView view) {
        UiUtils.hideProgress();
        view.setVisibility(View.INVISIBLE);
        UiUtils.reportError(this,
                UiUtils.isNetworkAvailable(this) ? Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt1) : Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2),
                "TrumpLogin");
    }

    /**
     * Sends the Nectar code with device info; every outcome clears authInProgress so a later
     * redirect can be handled again. A transport failure only reports the error, and a rejected
     * response in the Nectar mode opens the verify screen as not verified.
     */
    private void authorizeCard(String authCode) {
        UiUtils.showProgress(this);
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        CardAuthRequest cardAuthRequest = buildCardAuthRequest(authCode);
        Call<CommonResponse> addCardCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).authorizeCard(cardAuthRequest, RequestParams.cardAuthParams(userId));
        addCardCall.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                authInProgress = false;
                UiUtils.reportError(TrumpLoginActivity.this, t.getMessage(),"TrumpLogin");
            }

            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                try {
                    authInProgress = false;
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null){
                        handleAuthResponse(response.body());}
                    else {
                        if (UiUtils.isNectarMarket() && AppConstants.nectarLoginEnabled) {
                            // show the card as not verified
                            handleAuthResponse(null);
                        } else {
                            UiUtils.handleErrorResponse(TrumpLoginActivity.this, response);
                            loadLoginPage(); // re-open login page to allow another attempt
                        }
                    }

                } catch (Exception e) {
                    authInProgress = false;
                    Logger2.logError(tag, e);
                }
            }
        });
    }

    /**
     * The null passed by handleUrl and authorizeCard arrives only when the same Nectar check has
     * just held, so it goes to openVerifyScreen; the other branch dereferences commonResponse and
     * needs a non-null body.
     */
    private void handleAuthResponse(CommonResponse commonResponse) {
        if (UiUtils.isNectarMarket() && AppConstants.nectarLoginEnabled) {
            openVerifyScreen(commonResponse);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", commonResponse.getMessage());
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Forwards five entry extras to the verify screen and records the result in the app-wide
     * verified flag before starting it.
     */
    private void openVerifyScreen(CommonResponse response) {
        Intent verifyScreenIntent = new Intent(this, MplVerifyNectarCardActivity.class);
        verifyScreenIntent.putExtra("First_card", getIntent().getBooleanExtra("First_card", false));
        verifyScreenIntent.putExtra("FROM_DASHBOARD", getIntent().getBooleanExtra("FROM_DASHBOARD", false));
        verifyScreenIntent.putExtra("from_account_screen", getIntent().getBooleanExtra("from_account_screen", false));
        verifyScreenIntent.putExtra("src_trans_cmpl", getIntent().getBooleanExtra("src_trans_cmpl", false));
        verifyScreenIntent.putExtra("verify_now_button", getIntent().getBooleanExtra("verify_now_button", false));

        // FLAG_ACTIVITY_FORWARD_RESULT hands the verify screen's result to whoever started this
        // activity, which finishes right after.
        verifyScreenIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // The status match is case-sensitive, while the message match ignores case; only the exact
        // verified message sets verify_now_button true, replacing the forwarded value.
        if (response != null && response.getStatus().contains("Success")) {
            if (response.getMessage().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(getResources(), R.string.card_verified_successfully))) {
                verifyScreenIntent.putExtra("verify_now_button", true);
            } else {
                verifyScreenIntent.putExtra("verify_now_button", false);
            }
            verifyScreenIntent.putExtra("SUCCESS", true);
            FirstFuelApplication.getInstance().setLoyaltyCardVerified(true);
        } else {
            verifyScreenIntent.putExtra("SUCCESS", false);
            FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
        }
        startActivity(verifyScreenIntent);
        finish();
    }

    /**
     * Collects the fingerprint off the main thread; buildCardAuthRequest reads whatever value the
     * field holds at the time it runs.
     */
    private void fetchDeviceData() {
        // Fetch Device Data
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // device fingerprint data sent with the card authorization request
                byte[] deviceData = DeviceFingerprint.collect(getApplication());
                if (deviceData != null) {
                    // Flag 0 is Base64.DEFAULT, which wraps the output with line breaks.
                    encodedDeviceData = android.util.Base64.encodeToString(deviceData, 0);
                }
            }
        });
        thread.start();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
         // Wrapping the base context routes this activity's string lookups through Sydalio.
         super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
