package com.obrelia.mpl.fragments;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplTwitterWebViewActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.configurations.Configurations;
import com.obrelia.mpl.model.configurations.FeatureFlags;
import com.obrelia.mpl.model.configurations.ResponseData;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.offers.MetaData;
import com.obrelia.mpl.model.social.SocialLoginRequest;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.model.userdata.UserRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.google.gson.JsonObject;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.Observer;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CouponsAdapter;

/**
 * Dashboard screen that looks up social sign-in profiles, loads the configuration and builds the
 * centre layout from payment and loyalty state.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback, View.OnClickListener, Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    /**
     * Instance of view for dashboard
     */
    private RelativeLayout mDashboardLyt;

    private TextView mEarnedLoyaltyPoints, mNectarBalance;

    private WebView offersWebView;

    private LinearLayout staticPromoLayout;
    private LinearLayout mCarWashLayout;
    private View ffCarWashDivider;
    private ImageView mPinOrCardImageView;
    /**
     * Message for email verification
     */
    private TextView mCongratulationMsg;
    /**
     * Instance of Main Layout
     */
    private RelativeLayout mStartOptionLayout;
    private boolean isPaymentTypeAvailable;
    private String oauthToken;
    private String oauthSecretToken;
    private MplBaseActivity mMplBaseActivity;
    private boolean mIsWelComeMessage;
    private boolean mIsCarWashEnabled;


    private ViewGroup dash_board_layout;

    /**
     * Fetches the Twitter profile for the given token pair. Every path hides the progress
     * indicator but none shows it, so it is expected to be visible before this is called.
     */
    private void getEmailIdFromTwitter(final String oauth_token, final String oauth_secret_token) {
        // The call is built before the network check but only enqueued when a network is
        // available.
        Call<String> call = ApiClient.createTwitterService(oauth_token, oauth_secret_token, "").toCall();

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            call.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    UiUtils.hideProgress();
                    if (response.code() == 200 && response.body() != null) {
                        try {
                            JSONObject twitterResponse = new JSONObject(response.body().toString());
                            // Stores the fragment fields oauthToken and oauthSecretToken, while
                            // the SocialUserInfo built below carries the oauth_token and
                            // oauth_secret_token parameters of this method.
                            PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN", oauthToken);
                            PreferenceStore.getInstance(mMplBaseActivity).putString("TWITTER_OAUTH_TOKEN_SECRET", oauthSecretToken);
                            SocialUserInfo socialUserInfo = new SocialUserInfo();
                            // getString throws when the key is absent; the catch below only hides
                            // progress, so no message is shown.
                            String email = twitterResponse.getString("email");
                            socialUserInfo.setmEmail(email);
                            String name = twitterResponse.getString("name");
                            socialUserInfo.setmFirstName(name);
                            // A single space keeps the last name non-empty; the Twitter path
                            // checks only the first name.
                            socialUserInfo.setmLastName(" ");
                            socialUserInfo.setConsumerKey(getString(R.string.twitter_api_key));
                            socialUserInfo.setConsumerSecret(getString(R.string.twitter_api_secret_key));
                            socialUserInfo.setAccessToken(oauth_token);
                            socialUserInfo.setTokenSecret(oauth_secret_token);
                            if (!TextUtils.isEmpty(email)) {
                                if (!TextUtils.isEmpty(socialUserInfo.getmFirstName())) {
                                    isUserRegistered(socialUserInfo);
                                } else {
                                    showErrorDialog();
                                }
                            } else {
                                UiUtils.clearSocialLogin();
                                // The fragment may be detached when the response arrives, and
                                // getString needs it attached.
                                if (isAdded() && !FirstFuelApplication.getInstance().hasUserEmail()) {
                                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.twitter_email_not_found_err_msg), "");
                                }
                            }
                        } catch (JSONException e) {
                            UiUtils.hideProgress();
                            e.printStackTrace();
                        }
                    } else {
                        // Any non-200 status or empty body invalidates the token pair.
                        invalidateTwitterAccessToken(oauth_token, oauth_secret_token);
                        UiUtils.hideProgress();
                    }
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void getEmailIdUsingFB(final String accessToken) {
        // Requests id, first name, last name and email for the given token.
        Call<String> jsonStringCall = ApiClient.getService("").getUserInfo("https://graph.facebook.com/v6.0/me?fields=id,first_name, last_name, email&access_token=" + accessToken + "&scope=email");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            jsonStringCall.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashboradScreen");

                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    try {
                        JSONObject facebookResponse = new JSONObject(response.body().toString());
                        // A missing email key and an empty email take different paths; only the
                        // empty case calls handleMissingEmail.
                        if (facebookResponse.has("email")) {
                            SocialUserInfo socialUserInfo = new SocialUserInfo();
                            String userEmail = facebookResponse.getString("email");
                            socialUserInfo.setmEmail(userEmail);
                            String firstName = facebookResponse.getString("first_name");
                            socialUserInfo.setmFirstName(firstName);
                            String lastName = facebookResponse.getString("last_name");
                            socialUserInfo.setmLastName(lastName);
                            socialUserInfo.setAccessToken(accessToken);
                            socialUserInfo.setTokenSecret("");
                            // Facebook sign-in uses a single token, so the secret is stored as an
                            // empty string.
                            FirstFuelApplication.getInstance().setAccessToken(accessToken);
                            FirstFuelApplication.getInstance().setTokenSecret("");

                            if (!TextUtils.isEmpty(userEmail)) {
                                // Facebook requires both first and last name, unlike the Twitter
                                // path.
                                if (!TextUtils.isEmpty(socialUserInfo.getmFirstName()) && !TextUtils.isEmpty(socialUserInfo.getmLastName())) {
                                    isUserRegistered(socialUserInfo);
                                } else {
                                    showErrorDialog();
                                    UiUtils.hideProgress();
                                }
                            } else {
                                UiUtils.clearSocialLogin();
                                if (isAdded() && !FirstFuelApplication.getInstance().hasUserEmail()) {
                                    UiUtils.showMessage(mMplBaseActivity, getString(R.string.fb_mailid_not_found_err_msg), "");
                                }
                                UiUtils.hideProgress();
                            }
                        } else {
                            UiUtils.showMessage(mMplBaseActivity, getString(R.string.fb_mailid_not_found_err_msg), "");
                            UiUtils.hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }

    }

    /**
     * To get detailed FeatureList from the current configuration response data.
     */
    @Nullable
    private FeatureFlags getFeatureList() {
        ResponseData mResponseData = FirstFuelApplication.getInstance().getConfigResponse();
        if (mResponseData != null) {
            return mResponseData.getFeatureFlags();
        } else {
            return null;
        }

    }

    /**
     * This method is used to call the configuration API and handle its response
     */
    private void getFeatureListAPICall() {

        Call<Configurations> configurationsCall = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN"))).getConfigurations(RequestParams.getFeatureParams());
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            configurationsCall.enqueue(new Callback<Configurations>() {
                @Override
                public void onFailure(Call<Configurations> call, Throwable t) {
                    // A cancelled call returns without touching the UI; onResponse hides progress
                    // on cancel, but onFailure does not.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    mDashboardLyt.setVisibility(View.VISIBLE);
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @SuppressWarnings("ConstantConditions")
                @Override
                public void onResponse(Call<Configurations> call, Response<Configurations> response) {
                    if (call.isCanceled()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    if (response != null && response.isSuccessful()) {
                        ResponseData responseData = response.body().getResponseData();
                        handleConfigurationResponse(responseData);
                    } else {
                        UiUtils.hideProgress();
                        mDashboardLyt.setVisibility(View.VISIBLE);
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), response.code() + "", response.message(), true);
                    }

                }
            });
        } else {
            UiUtils.hideProgress();
            mDashboardLyt.setVisibility(View.VISIBLE);
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    /**
     * LinkedIn names arrive as JSON objects rather than strings; a missing key leaves null passed
     * to extractDataFromJsonResponse. The email is fetched separately through getEmailAddress,
     * using jsonString as the access token.
     */
    private void getLinkedInUserLiteProfile(Response<JsonObject> response, String jsonString) {
        SocialUserInfo socialUserInfo = new SocialUserInfo();
        try {
            JSONObject linkedInUserData = new JSONObject(response.body().toString());
            JSONObject fObject = null, lObject = null;
            String userFirstName, userLastName;
           /*
             Make use of JSON object "firstName" and "lastName"
             from LinkedIn Service API.
            */
            if (linkedInUserData.has("firstName")) {
                fObject = linkedInUserData.getJSONObject("firstName");
            }
            if (linkedInUserData.has("lastName")) {
                lObject = linkedInUserData.getJSONObject("lastName");
            }
            /*
               This section fetches the id from linkedin response
            */
            if (linkedInUserData.has("id")) {
                String linkedInID = linkedInUserData.getString("id");
                // The profile id is kept under LINKED_IN_URN.
                PreferenceStore.getInstance(mMplBaseActivity).putString("LINKED_IN_URN", linkedInID);

            }
            userFirstName = extractDataFromJsonResponse(fObject);
            userLastName = extractDataFromJsonResponse(lObject);
            socialUserInfo.setmFirstName(userFirstName);
            socialUserInfo.setmLastName(userLastName);
            socialUserInfo.setAccessToken(jsonString);
            FirstFuelApplication.getInstance().setAccessToken(jsonString);
            FirstFuelApplication.getInstance().setTokenSecret("");

            getEmailAddress(jsonString, socialUserInfo);
        } catch (JSONException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }

    }

    /**
     * Returns the value of the first entry named offerType, ignoring case, or an empty string when
     * there is none. A null list or a null name throws.
     */
    private String getMetaDetails(ArrayList<MetaData> metaDataList) {

        for (MetaData metaData : metaDataList) {
            if (metaData.getName().equalsIgnoreCase("offerType")) {
                return metaData.getValue();
            }
        }
        return "";
    }

    /**
     * To obtain social login request parameters
     */
    @SuppressWarnings({"ConstantConditions"})
    private SocialLoginRequest getSocialLoginRequest(SocialUserInfo socialUserInfo) {
        // Optional fields are set only when non-empty, so they stay at the request's defaults
        // otherwise.
        SocialLoginRequest socialLoginRequest = new SocialLoginRequest();

        if (!TextUtils.isEmpty(socialUserInfo.getmEmail())) {
            socialLoginRequest.setEmail(socialUserInfo.getmEmail());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getmFirstName())) {
            socialLoginRequest.setFirstName(socialUserInfo.getmFirstName());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getmLastName())) {
            socialLoginRequest.setLastName(socialUserInfo.getmLastName());
        }

        if (!TextUtils.isEmpty(socialUserInfo.getAccessToken())) {
            socialLoginRequest.setAccessToken(socialUserInfo.getAccessToken());
        }
        if (!TextUtils.isEmpty(socialUserInfo.getTokenSecret())) {
            socialLoginRequest.setTokenSecret(socialUserInfo.getTokenSecret());
        }
        if (null != mMplBaseActivity) {
            // ANDROID_ID and Build.SERIAL are joined with no separator.
            socialLoginRequest.setDeviceIdentifier(Settings.Secure.getString(mMplBaseActivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL);
        } else {
            socialLoginRequest.setDeviceIdentifier(null);
        }

        // Social sign-in always sends marketing email as off.
        socialLoginRequest.setMarketingEmailEnabled(0);
        socialLoginRequest.setSsoType(FirstFuelApplication.getInstance().getLoginProvider());
        // The token fields are set again here without any check, so the values sent are always the
        // ones from socialUserInfo, including empty or null ones; the guarded setters above decide
        // nothing for these two fields.
        socialLoginRequest.setAccessToken(socialUserInfo.getAccessToken());
        socialLoginRequest.setTokenSecret(socialUserInfo.getTokenSecret());
        return socialLoginRequest;
    }

    /**
     * Progress is shown only after the network check, so the offline branch has nothing to hide.
     * On success, progress is left to the profile and email lookups.
     */
    private void getUserDataUsingLinkedinAPI(final String accessToken) {
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            Call<JsonObject> responseCall = ApiClient.getService("").getLinkedInProfile(RequestParams.buildAuthorizationHeader(accessToken));
            UiUtils.showProgress(mMplBaseActivity);
            responseCall.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UiUtils.hideProgress();
                    showErrorDialog();
                    Logger2.log("userDATA", "onFailure");
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", t.getMessage(), true);
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (null != response) {
                        if (response.isSuccessful() && null != response.body()) {
                            getLinkedInUserLiteProfile(response, accessToken);
                        } else {
                            UiUtils.hideProgress();
                            showErrorDialog();
                            Logger2.log("userDATA", "response null");
                        }
                    } else {
                        UiUtils.hideProgress();
                        showErrorDialog();
                        Logger2.log("userDATA", "response null");
                    }
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));

        }


    }

    /**
     * Builds the user request for the given email
     *
     * @param emailId user email id
     * @return UserRequest return the user request parameters.
     */
    private UserRequest getUserRequest(String emailId) {
        UserRequest userRequest = new UserRequest();
        userRequest.setEmail(emailId);
        return userRequest;
    }

    /**
     * The extra keys must match the ones MplTwitterWebViewActivity reads, and 127 must match the
     * request code checked when the result returns.
     */
    private void goToTwitterWP(String accessToken, String secretKey) {
        Intent intent = new Intent(getActivity(), MplTwitterWebViewActivity.class);
        intent.putExtra("OAUTH_TOKEN", accessToken);
        intent.putExtra("OAUTH_TOKEN_SECRET", secretKey);
        startActivityForResult(intent, 127);
    }

    /**
     * This method is used to show the UI if card added
     * or no card added for user.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleCenterUIBasedOnCardAvailabilityStatus(CommonResponse commonResponse) {
        showLoggedDashboardScreen();
        isPaymentTypeAvailable = isPaymenyTypeAvailable(commonResponse);
        // if there is no samsung pay enabled or no gateway enabled
        if (!isPaymentTypeAvailable && !(FirstFuelApplication.getInstance().isNectarEnabled() && FirstFuelApplication.getInstance().isSamsungPayReady()) && !FirstFuelApplication.getInstance().isGooglePayReady()) {
            FirstFuelApplication.getInstance().setTransactionActive(false);
            // Clears the Samsung Pay flag as well, so later isSamsungPayEnabled() checks return
            // false for this session.
            FirstFuelApplication.getInstance().setSamsungPayReady(false);
            dashboardUIWithNoCardAdded();
            mStartOptionLayout.setVisibility(View.INVISIBLE);
            dash_board_layout.setVisibility(View.INVISIBLE);
            mCarWashLayout.setVisibility(View.GONE);
            ffCarWashDivider.setVisibility(View.GONE);
        } else {
            if (isPaymentTypeAvailable) {
                // Payment type precedence is Samsung Pay when available and enabled, then Google
                // Pay when available, then PayPal, gift card, and finally credit. Only the two
                // wallets are also passed to UiUtils.setDefaultPaymentType.
                if (Config.isSamsungPaySupported() && FirstFuelApplication.getInstance().isSamsungPayReady()) {
                    UiUtils.setDefaultPaymentType("S_PAY");
                    FirstFuelApplication.getInstance().setPaymentType("S_PAY");
                } else if (Config.isGooglePaySupported()) {
                    UiUtils.setDefaultPaymentType("G_PAY");
                    FirstFuelApplication.getInstance().setPaymentType("G_PAY");
                } else if (isPaymentTypePaypal(commonResponse)) {
                    FirstFuelApplication.getInstance().setPaymentType("p");
                } else if (isPaymentTypeGiftCard(commonResponse)) {
                    FirstFuelApplication.getInstance().setPaymentType("PREPAID");
                } else {
                    FirstFuelApplication.getInstance().setPaymentType("CREDIT");
                }
                // Only the stored-payment branch marks the transaction active; the wallet-only
                // branches below leave that flag unchanged.
                FirstFuelApplication.getInstance().setTransactionActive(true);
            } else if (FirstFuelApplication.getInstance().isNectarEnabled() && FirstFuelApplication.getInstance().isSamsungPayReady()) {
                UiUtils.setDefaultPaymentType("S_PAY");
                FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            } else if (FirstFuelApplication.getInstance().isGooglePayReady()) {
                UiUtils.setDefaultPaymentType("G_PAY");
                FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            }
            mStartOptionLayout.setVisibility(View.VISIBLE);
            dash_board_layout.setVisibility(View.VISIBLE);
            mPinOrCardImageView.setVisibility(View.GONE);
            // Any value other than the faq_one string resource counts as unverified email.
            if (!commonResponse.getResponseData().getEmailValidated().equals(getString(R.string.faq_one))) {
                PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", false);
                String emailId = FirstFuelApplication.getInstance().getUserEmail();
                // With an empty stored email, the unverified flag is still written but no message
                // is shown.
                if (!TextUtils.isEmpty(emailId)) {
                    Sydalio.setText(mCongratulationMsg, String.format(Sydalio.getString(getString(R.string.dashboard_verify_email_txt), ""), "(" + UiUtils.maskEmail(emailId) + ")"));
                    mCongratulationMsg.setVisibility(View.VISIBLE);
                    offersWebView.setVisibility(View.GONE);
                    // The layout belongs to the activity and may be absent, so it is looked up
                    // before hiding it.
                    if (getActivity().findViewById(R.id.no_payment_added_lyt) != null) {
                        getActivity().findViewById(R.id.no_payment_added_lyt).setVisibility(View.GONE);
                    }

                }

            } else {
                //Validate for welcome message
                if (commonResponse.getResponseData().getMessage() != null && mIsWelComeMessage) {
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", true);
                    Sydalio.setText(mCongratulationMsg, Sydalio.getString(getString(R.string.lid_subtitle2), ""));
                    mCongratulationMsg.setVisibility(View.VISIBLE);
                    offersWebView.setVisibility(View.GONE);
                    mPinOrCardImageView.setVisibility(View.GONE);
                    if (getActivity().findViewById(R.id.no_payment_added_lyt) != null) {
                        getActivity().findViewById(R.id.no_payment_added_lyt).setVisibility(View.GONE);
                    }
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", false);
                } else {
                    PreferenceStore.getInstance(mMplBaseActivity).putBoolean("EMAIL_VERIFIED", true);
                    // Car wash is enabled only when the flag equals 1. Each getFeatureList call
                    // reads the current configuration again.
                    if (getFeatureList() != null && getFeatureList().getCarWashEnabled() == 1) {
                        mIsCarWashEnabled = true;
                        mCongratulationMsg.setVisibility(View.INVISIBLE);
                    } else if (getFeatureList() == null || getFeatureList().getCarWashEnabled() != 1) {
                        mCarWashLayout.setVisibility(View.GONE);
                        ffCarWashDivider.setVisibility(View.GONE);
                    }

                    // The promo needs a payment type containing "l" and a promo title; the promo
                    // message is optional.
                    if (commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("l") && commonResponse.getResponseData().getDoublePointsPromoMessage() != null && commonResponse.getResponseData().getDoublePointsPromoMessage().getTitle() != null) {
                        staticPromoLayout.setVisibility(View.VISIBLE);
                        TextView promoTitle, promoMessage;
                        promoTitle = mMplBaseActivity.findViewById(R.id.promo_title);
                        promoMessage = mMplBaseActivity.findViewById(R.id.promo_message);
                        Sydalio.setText(promoTitle, commonResponse.getResponseData().getDoublePointsPromoMessage().getTitle());
                        if (commonResponse.getResponseData().getDoublePointsPromoMessage().getMessage() != null) {
                            Sydalio.setText(promoMessage, commonResponse.getResponseData().getDoublePointsPromoMessage().getMessage());
                        }
                    }
                    //     nectar points visibility handling
                    if ((UiUtils.isDoublePointsEnabled() || UiUtils.isNectarMarket() && AppConstants.nectarEnabled) && Config.isClubCardSupported()) {
                        if (!commonResponse.getResponseData().isLoyaltyadded()) {
                            FirstFuelApplication.getInstance().setLoyaltyAdded(false);
                            FirstFuelApplication.getInstance().setLoyaltyEnabled(false);
                        } else {
                            FirstFuelApplication.getInstance().setLoyaltyEnabled(true);
                            FirstFuelApplication.getInstance().setLoyaltyAdded(true);
                        }

                        // Nectar takes precedence over the DC loyalty card when both could apply.
                        if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                            isNectarCardAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
                        } else {
                            isDCLoyaltyAdded(FirstFuelApplication.getInstance().isLoyaltyAdded());
                        }
                        try {
                            // String.valueOf never returns an empty string, so this condition
                            // depends only on isLoyaltyadded().
                            if (commonResponse.getResponseData().isLoyaltyadded() && !TextUtils.isEmpty(String.valueOf(commonResponse.getResponseData().getPointsBalance()))) {
                                if (!UiUtils.isFuelPointsHidden()) {
                                    // Math.round gives a whole number for display, for example
                                    // 1234.5 shown as 1235 and 1234.4 as 1234.
                                    String strFormat = String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_points_), ""), String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                                    Sydalio.setText(mEarnedLoyaltyPoints, strFormat);
                                    mEarnedLoyaltyPoints.setVisibility(View.VISIBLE);
                                } else if ((UiUtils.isNectarMarket()) && (AppConstants.nectarEnabled)) {
                                    String strNectar = String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_points_nectar), ""), String.valueOf(Math.round(commonResponse.getResponseData().getPointsBalance())));
                                    Sydalio.setText(mNectarBalance, strNectar);
                                }
                            } else {
                                mEarnedLoyaltyPoints.setVisibility(View.GONE);
                                mNectarBalance.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            Logger2.log("Exception", e.getMessage());
                        }
                    }
                }
            }
        }
        // Check for double points promotion
        if (UiUtils.isDoublePointsEnabled()) {
            showStaticPromoMessage();
        }

    }

}
