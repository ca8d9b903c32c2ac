package com.obrelia.mpl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.customerdetails.CarWash;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.AppConstants;
import com.google.gson.JsonObject;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.List;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CouponsAdapter;
import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * Dashboard screen. Toggles features from Config, handles social login results and loads car wash
 * codes, session and card details. Network callbacks update the shared progress dialog and views.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener, Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    private static final String TAG = MplDashboardFragment.class.getSimpleName();


    private String oauthToken;
    private String oauthSecretToken;
    private String userId;
    private String screenName;

    private MplBaseActivity mMplBaseActivity;
    private View offersLeftDivider, carWashLeftDivider;
    private TextView mNectarBalance;
    private ViewGroup mFuelFinderLayout;
    private RelativeLayout mSocialLoginlayout, mSocialLoginlayoutforR1;
    private View mFacebookBtn, mLinkedlnBtn, mTwitterBtn, mDeviderLeft, mDevideRight, mFacebookBtnforR1, mLinkedlnBtnforR1, mTwitterBtnforR1;
    private TextView mOrBtn;
    private RelativeLayout mDashboardLyt;

    // to enable/disable dashboard features (social login, fuel finder, payment wallets) according to the config
    private void enableDisableFeatures() {
        try {
            if (mMplBaseActivity != null) {
                mMplBaseActivity.refreshDrawer();
            }
            mFuelFinderLayout.setVisibility(Config.isFuelFinderEnabled() ? View.VISIBLE : View.GONE);
            // Social login controls are only adjusted while the stored USER_ID is the literal
            // string "null", that is, while nobody is signed in.
            if ("null".equals(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"))) {
                if (!AppConstants.useR1Layout) {
                    mFacebookBtn.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mTwitterBtn.setVisibility(Config.isTwitterEnabled() ? View.VISIBLE : View.GONE);
                    mLinkedlnBtn.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
                    mSocialLoginlayout.setVisibility(Config.isLinkedInEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    mFacebookBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mTwitterBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mLinkedlnBtnforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                    mSocialLoginlayoutforR1.setVisibility(Config.isFacebookEnabled() ? View.VISIBLE : View.GONE);
                }
                // The "or" label and its dividers are shown first and then hidden again when
                // social login is disabled, so their final state follows that one flag.
                mOrBtn.setVisibility(View.VISIBLE);
                mDeviderLeft.setVisibility(View.VISIBLE);
                mDevideRight.setVisibility(View.VISIBLE);
                if (!Config.isSocialLoginEnabled()) {
                    mOrBtn.setVisibility(View.GONE);
                    mDeviderLeft.setVisibility(View.GONE);
                    mDevideRight.setVisibility(View.GONE);
                }
            }
            if (!Config.isFuelFinderEnabled()) {
                // INVISIBLE rather than GONE keeps the dividers' space in the layout.
                offersLeftDivider.setVisibility(View.INVISIBLE);
                carWashLeftDivider.setVisibility(View.INVISIBLE);
            }
            // Wallet readiness is cleared when the wallet is unsupported. The readiness check runs
            // only when the wallet is supported and not already marked ready, so repeated calls
            // don't query again.
            if (!Config.isGooglePaySupported()) {
                FirstFuelApplication.getInstance().setGooglePayReady(false);
            } else if (Config.isGooglePaySupported() && !FirstFuelApplication.getInstance().isGooglePayReady()) {
                FirstFuelApplication.getInstance().prepareGooglePay(mMplBaseActivity);
            }
            if (!Config.isSamsungPaySupported()) {
                FirstFuelApplication.getInstance().setSamsungPayReady(false);
            } else if (Config.isSamsungPaySupported() && !FirstFuelApplication.getInstance().isSamsungPayReady()) {
                FirstFuelApplication.getInstance().prepareSamsungPay();
            }
        } catch (NullPointerException e) {
            Logger2.logError(TAG, e);
        } catch (Exception e) {
            Logger2.logError(TAG, e);
        }
    }


    /**
     * Builds a locale key from preferredLocale, for example language "en" and country "US" give
     * "en_US", and returns the localized value under that key. Returns null when the response is
     * null or the locale parts or the key are absent. A missing "localized" or "preferredLocale"
     * object throws JSONException to the caller.
     */
    private String extractDataFromJsonResponse(JSONObject response) throws JSONException {

        String firstName = null;
        JSONObject localized = null;
        JSONObject preferredLocale = null;
        String key = null;

        if (response != null) {
            localized = response.getJSONObject("localized");
            preferredLocale = response.getJSONObject("preferredLocale");
            if (preferredLocale != null && preferredLocale.has("language") && preferredLocale.has("country")) {
                key = preferredLocale.getString("language") + "_" + preferredLocale.getString("country");
                if (localized != null && !TextUtils.isEmpty(key) && localized.has(key)) {
                    firstName = localized.getString(key);
                    Logger2.log("firstName", firstName);
                    return firstName;
                }
            }
        }
        return null;
    }

    /*
    populates social network user's emailId to SocialUserInfo
     */
    private void extractLinkedInEmailAddressFromJson(JSONObject response, SocialUserInfo socialUserInfo) {

        JSONArray elements;

        if (response != null) {
            if (response.has("elements")) {
                try {
                    elements = response.getJSONArray("elements");
                    if (elements != null && elements.length() > 0) {
                        // Only the first entry of "elements" is read.
                        JSONObject jsonObject = elements.getJSONObject(0);
                        if (jsonObject != null && jsonObject.has("handle~")) {
                            jsonObject = jsonObject.getJSONObject("handle~");
                            if (jsonObject != null && jsonObject.has("emailAddress")) {
                                String email_address = jsonObject.getString("emailAddress");
                                if (!TextUtils.isEmpty(email_address)) {
                                    socialUserInfo.setmEmail(email_address);
                                    // The progress dialog is dismissed before the registration
                                    // check starts.
                                    UiUtils.hideProgress();
                                    FirstFuelApplication.getInstance().setLoginProvider("LinkedIn");
                                    isUserRegistered(socialUserInfo);
                                    Logger2.log("emailAddress", email_address);
                                } else {
                                    // Every missing step on the path to the email shows the
                                    // no-email error. A missing "elements" key, a null response or
                                    // a parse failure shows the generic error instead.
                                    showLinkedInNoEmailError();
                                }
                            } else {
                                showLinkedInNoEmailError();
                            }

                        } else {
                            showLinkedInNoEmailError();
                        }

                    } else {
                        showLinkedInNoEmailError();
                    }
                } catch (JSONException e) {
                    UiUtils.hideProgress();
                    showErrorDialog();

                    Logger2.logError("Exception", e.getMessage(), e);
                }

            } else {
                UiUtils.hideProgress();
                showErrorDialog();
            }
        } else {
            UiUtils.hideProgress();
            showErrorDialog();
        }

    }


    private void fetchCarWashInfo() {
        // No request is made when the stored user id is empty.
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String encodedSecretKey = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");

        CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(encodedSecretKey));
        if (!TextUtils.isEmpty(userId)) {
            Call<CarWash> call = carWashApi.getCarWashCodes(RequestParams.buildWashCodesRequest(userId));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                call.enqueue(new Callback<CarWash>() {
                    @Override
                    public void onFailure(Call<CarWash> call, Throwable e) {
                        if (!isAdded()) {
                            UiUtils.hideProgress();
                        }
                        UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", e.getMessage(), true);

                    }

                    @Override
                    public void onResponse(Call<CarWash> call, Response<CarWash> response) {
                        // Once the fragment is detached, the response is dropped after dismissing
                        // the dialog, so no views are touched.
                        if (!isAdded()) {
                            UiUtils.hideProgress();
                            return;
                        }

                        if (response.isSuccessful() && response.body() != null) {
                            CarWash carWash = response.body();
                            handleWashCodeSuccessResponse(carWash);
                        }
                    }
                });
            } else {

                try {
                    UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
                } catch (Exception e) {
                    Logger2.logError("Exception", e.getMessage(), e);
                }
            }
        }

    }

    private void generateSessionToken() {
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String encodedSecretKey = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The literal string "null" marks a signed-out user. In that case the dashboard is built
        // directly, without a session.
        if (!"null".equals(userId)) {
            CarWashApi carWashApi = ApiClient.getService(AppConstants.formatAuthToken(encodedSecretKey));
            Call<CommonResponse> call = carWashApi.getSessionToken(RequestParams.sessionTokenParams(userId));
            if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
                UiUtils.showProgress(mMplBaseActivity);
                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable e) {
                        // A cancelled call returns without touching the UI.
                        if (call.isCanceled()) {
                            return;
                        }
                        // Every failure path makes the dashboard visible and falls back to the
                        // non-logged-in screen.
                        UiUtils.hideProgress();
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        showNonLoggedInDashBoardScreen();
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", e.getMessage(), true);
                        UiUtils.reportError(mMplBaseActivity, e.getMessage(), "DashBoardScreen");

                    }

                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        if (call.isCanceled()) {
                            UiUtils.hideProgress();
                            return;
                        } else {
                            if (response != null && response.isSuccessful()) {
                                CommonResponse generateSessionResponse = response.body();
                                handleGenerateSessionResponse(generateSessionResponse);
                            } else {
                                UiUtils.hideProgress();
                                mDashboardLyt.setVisibility(View.VISIBLE);
                                showNonLoggedInDashBoardScreen();
                                UiUtils.handleErrorResponse(mMplBaseActivity, response);
                                new AnalyticsTracker().init(mMplBaseActivity);
                                new AnalyticsTracker().logApiError(getClass().getSimpleName(), response.code() + "", response.message(), true);

                            }
                        }
                    }
                });
            } else {
                UiUtils.hideProgress();
                mDashboardLyt.setVisibility(View.VISIBLE);
                showNonLoggedInDashBoardScreen();

                UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
            }
        } else {
            setUpDashboardUI();
        }

    }


    private void getAccessTokenFromLinkedInWeb(Intent data) {
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.containsKey("LINKED_IN_ACCESS_TOKEN")) {
                    String accessToken = extras.getString("LINKED_IN_ACCESS_TOKEN");
                    if (!TextUtils.isEmpty(accessToken)) {
                        getUserDataUsingLinkedinAPI(accessToken);
                    }
                    // the token itself is not logged
                    Logger2.log("liAccessToken", TextUtils.isEmpty(accessToken) ? "empty" : "received");
                }

                // The expiry time is only logged, never stored.
                if (extras.containsKey("LINKED_IN_EXPIRY_TIME")) {
                    Logger2.log("liExpiryTime", String.valueOf(extras.getLong("LINKED_IN_EXPIRY_TIME")));
                }
            }
        }
    }

    private void getAccessTokenFromTwitterWeb(Intent data) {
        String oauth_token;
        UiUtils.showProgress(getActivity());
        if (data != null) {
            Bundle extras = data.getExtras();
            // Without a returned OAuth token the API login flow is started again.
            if (extras != null && extras.containsKey("TWITTER_OAUTH_TOKEN")) {
                oauth_token = extras.getString("TWITTER_OAUTH_TOKEN");
                getAccessTokenUsingAuthCode(oauth_token, "", extras.getString("TWITTER_OAUTH_VERIFIER"));
            } else {
                loginViaTwitterAPI();
            }
        }
    }

    /**
     * Only the request token and verifier are known at this point, so the token secret is passed
     * as an empty string.
     */
    private void getAccessTokenUsingAuthCode(String oauth_token, String oauth_token_secret, String verifier) {
        UiUtils.showProgress(mMplBaseActivity);
        Call<String> call = ApiClient.createTwitterService(oauth_token, oauth_token_secret, verifier).getTwitterAccessToken("");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // the response is a query string: token, secret, user id and screen name
                    String responseString = response.body();
                    String[] separated = responseString.split("&");
                    oauthToken = separated[0].split("=")[1];
                    oauthSecretToken = separated[1].split("=")[1];
                    userId = separated[2].split("=")[1];
                    screenName = separated[3].split("=")[1];
                    // The token and secret are kept both on the application instance and in
                    // preferences before the email lookup starts.
                    FirstFuelApplication.getInstance().setAccessToken(oauthToken);
                    FirstFuelApplication.getInstance().setTokenSecret(oauthSecretToken);
                    PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", oauthToken);
                    PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken);
                    getEmailIdFromTwitter(oauthToken, oauthSecretToken);
                }
            });

        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));

        }
    }

    private void getAccessTokenUsingFB(String auth_code) {
        Call<String> call = ApiClient.getService("").getFacebookAccessToken("https://graph.facebook.com/v6.0/oauth/access_token?client_id="
                + getString(R.string.fb_client_id) + "&redirect_uri=" + getString(R.string.fb_redirect_uri)
                + "&client_secret=" + getString(R.string.fb_client_secret_id) + "&code=" + auth_code);
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashboardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // Only HTTP 200 is accepted. An empty body, like any other status, shows the
                    // email-not-found alert.
                    if (response.code() == 200) {
                        boolean status;
                        String str = response.body();
                        if (str != null) {
                            status = true;
                        } else {
                            status = false;
                        }
                        if (str.equals("") & status) {
                            UiUtils.showMessage(mMplBaseActivity, getString(R.string.facebook_email_not_found_msg), "");
                            UiUtils.hideProgress();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(str);
                                // The dialog is dismissed before the email request is sent.
                                UiUtils.hideProgress();
                                getEmailIdUsingFB(jsonObject.getString("access_token"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        UiUtils.showMessage(mMplBaseActivity, getString(R.string.facebook_email_not_found_msg), "");
                        UiUtils.hideProgress();
                    }
                }
            });

        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));


        }
    }

    /**
     * Returns "" when the wash code has no expiry date.
     */
    private String getCarWashParsedExpDate(WashCodes code) {
        String parsedExpiryDate = "";
        String washCodeExpireDate = code.getWashCodeExpireDate();

        if (washCodeExpireDate != null) {
            // normalise the separators
            washCodeExpireDate = washCodeExpireDate.replace("/", AppConstants.DATE_SEPARATOR);
            washCodeExpireDate = washCodeExpireDate.replace(AppConstants.OTHER_DATE_SEPARATOR, AppConstants.DATE_SEPARATOR);
            // drop everything from the last hyphen on
            int pos = washCodeExpireDate.lastIndexOf('-');
            washCodeExpireDate = washCodeExpireDate.substring(0, pos);
            String[] split = washCodeExpireDate.split("-");
            parsedExpiryDate = split[0] + "/" + split[1];
        }
        return parsedExpiryDate;
    }


    /********************
     * getting the cards
     ******************/
    private void getCardType() {
        CarWashApi carWashApi;
        String userId = PreferenceStore.getInstance(getContext()).getString("USER_ID");
        // The stored auth token is decoded before the client is built, as in the other service
        // calls.
        carWashApi = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(getContext()).getString("LOGGED_IN_USER_AUTH_TOKEN")));

        Call<CommonResponse> call = carWashApi.getCustomerDetails(RequestParams.buildCustomerDetailsRequest(userId));
        if (UiUtils.isNetworkAvailable(getContext())) {
            if (getContext() != null) {
                UiUtils.showProgress(getContext());
            }

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable e) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(getActivity(), e.getMessage(), "Dashboard");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        List<Cards> cards = response.body().getResponseData().getCards();
                        // An inactive card of the matched type sets the flag to false and breaks,
                        // so no later card can set it back to true. An active match keeps looping.
                        // If no card type matches, the application flag is left as it was.
                        for (Cards card : cards) {
                            if (card.getCardType().contains("Nectar_card") && card.getLoyaltyCardStatus() != null && card.getLoyaltyCardStatus().equalsIgnoreCase("INACTIVE")) {
                                if (getContext() != null && mNectarBalance != null) {
                                    // Only the inactive case makes the balance view clickable; the
                                    // active case below removes the listener.
                                    Sydalio.setText(mNectarBalance, Sydalio.getStringNoDefaultValue(getContext(), R.string.lid_nectarbalance_subtitle));
                                    mNectarBalance.setVisibility(View.VISIBLE);
                                    mNectarBalance.setOnClickListener(MplDashboardFragment.this);
                                }
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(false);
                                break;
                            } else if (card.getCardType().contains("Nectar_card")) {
                                FirstFuelApplication.getInstance().setLoyaltyCardVerified(true);
                                if (getContext() != null && mNectarBalance != null) {
                                    mNectarBalance.setVisibility(View.VISIBLE);
                                    mNectarBalance.setOnClickListener(null);
                                }
                            }
                        }
                        UiUtils.hideProgress();
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(getContext(), response);
                    }
                }
            });
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
        }
    }




    private void getCodeFromFBWeb(Intent data) {
        // data must not be null here. Without an auth code the API login flow is started again.
        Bundle extras = data.getExtras();
        if (extras != null && extras.containsKey("FB_AUTH_CODE")) {
            getAccessTokenUsingFB(extras.getString("FB_AUTH_CODE"));

        } else {
            loginViaFBAPI();

        }
    }

    private void getEmailAddress(String accessToken, SocialUserInfo socialUserInfo) {
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            // The client is built with the app-level LinkedIn token, while the user's access token
            // goes into the request itself.
            CarWashApi carWashApi = ApiClient.getService("");//creates retrofit instance
            Call<JsonObject> call = carWashApi.getLinkedInEmail(RequestParams.buildAuthorizationHeader(accessToken)); //creates call with specific http request method
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    Logger2.log("userDATA", "onFailure");
                    showErrorDialog();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", e.getMessage(), true);

                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null) {
                        if (response.isSuccessful() && response.body() != null) {
                            JSONObject jsonObject;
                            try {
                                // The Gson JsonObject body is turned into an org.json JSONObject
                                // through its string form, because the extractor reads org.json.
                                jsonObject = new JSONObject(response.body().toString());
                                extractLinkedInEmailAddressFromJson(jsonObject, socialUserInfo);
                            } catch (JSONException e) {
                                Logger2.logError("Exception", e.getMessage(), e);

                            }
                            Logger2.log("userDATA", response.body().toString());
                        } else {
                            UiUtils.hideProgress();
                            showErrorDialog();
                        }
                    } else {
                        UiUtils.hideProgress();
                        showErrorDialog();
                        Logger2.log("userDATA", "response null");
                    }
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(com.obrelia.mpl.R.string.network_error_prompt2), ""));

        }
    }

}
