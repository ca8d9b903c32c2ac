package com.obrelia.mpl.fragments;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplFBWebViewActivity;
import com.obrelia.mpl.activity.MplQuickWashActivity;
import com.obrelia.mpl.activity.MplWebViewActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.listeners.FragmentEventListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.LogoutRequest;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.model.userdata.IsUserRegistered;
import com.obrelia.mpl.model.userdata.SocialUserInfo;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.natasa.progressviews.utils.OnProgressViewListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CouponsAdapter;
import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * Dashboard screen that switches loyalty, e-coupon, car wash and payment-start sections on and off
 * based on the user's cards and stored flags. It also starts the social login flows (Twitter,
 * Facebook, LinkedIn) and logout.
 */
public class MplDashboardFragment extends BaseFragment implements CouponsAdapter.LoginResultCallback,View.OnClickListener , Animation.AnimationListener, FragmentEventListener, BiometricHelper.FingerPrintListener, OnProgressViewListener, Observer {

    private ViewGroup dash_board_layout;
    private RecyclerView mECouponRecyclerView;
    private CouponsAdapter mEcouponsAdapter;
    private List<Offers> mEcouponList = new ArrayList<>();
    private MplBaseActivity mMplBaseActivity;
    private LinearLayout mCarWashLayout;
    private TextView mEarnedLoyaltyPoints;
    private RelativeLayout mStartOptionLayout;
    private LinearLayout mLoyaltyLayout, mLoyaltyLayoutNector;
    private ImageView loyalotyTopIcon, loyalitySideIcon;
    private TextView loyalityDetailsTxt;
    Intent intent = null;
    private ResponseData mWashCodeResponse;
    private View ffCarWashDivider;
    private TextView mNectarBalance;

    /**
     * Read by isDCLoyaltyAdded to decide whether e-coupons may be shown.
     */
    private boolean isPaymentTypeAvailable;



    private void invalidateTwitterAccessToken(String oAuthConsumerKey, String oAuthConsumerSecret) {
        Call<JsonObject> callTwitterInvalidate = ApiClient.createTwitterService(oAuthConsumerKey, oAuthConsumerSecret, "").post("1.1/oauth/invalidate_token");
        if (UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showProgress(getActivity());
            callTwitterInvalidate.enqueue(new Callback<JsonObject>() {
                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    UiUtils.hideProgress();
                }

                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    if (response != null && response.body() != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response.body().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (jsonObject != null) {
                            // The Twitter login is restarted only when the response carries an
                            // "access_token" key. Any other body, parse error or failure just ends
                            // with the progress dismissed or left as is.
                            if (jsonObject.has("access_token")) {
                                try {
                                    jsonObject.getString("access_token");
                                    loginViaTwitterAPI();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * With loyalty linked, the coupon list shows only when a payment type is available and the
     * email is verified. The adapter and callback are rebuilt on every call.
     */
    private void isDCLoyaltyAdded(boolean status) {
        if (status) {
            mLoyaltyLayout.setVisibility(View.GONE);
            mEarnedLoyaltyPoints.setVisibility(View.VISIBLE);
            if (isPaymentTypeAvailable && PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED")) {
                mECouponRecyclerView.setVisibility(View.VISIBLE);
                mEcouponsAdapter = new CouponsAdapter(getActivity(), mEcouponList);
                mECouponRecyclerView.setAdapter(mEcouponsAdapter);
                mECouponRecyclerView.setHasFixedSize(true);
                mEcouponsAdapter.setLoginResultCallback(this);

            }
        } else {
            // Hides the coupons, points and balance, and shows the prompt to add loyalty.
            mLoyaltyLayout.setVisibility(View.VISIBLE);
            mECouponRecyclerView.setVisibility(View.GONE);
            mEarnedLoyaltyPoints.setVisibility(View.GONE);
            mNectarBalance.setVisibility(View.GONE);
        }
    }


    private boolean isPaymentTypeGiftCard(CommonResponse commonResponse) {
        // This is a case-sensitive substring test on the payment type, not an equality check.
        return commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("pre");
    }

    private boolean isPaymentTypePaypal(CommonResponse commonResponse) {
        // Any value containing "p" passes, so "pre" and "paypal" both count here.
        return commonResponse.getResponseData().getPaymentType() != null && commonResponse.getResponseData().getPaymentType().contains("p");
    }

    private boolean isPaymenyTypeAvailable(CommonResponse commonResponse) {
        // The lowercase "c" test does not match "CREDIT", which is why "CREDIT" is checked
        // separately. A null payment type always yields false.
        return commonResponse.getResponseData().getPaymentType() != null && (commonResponse.getResponseData().getPaymentType().contains("p") || commonResponse.getResponseData().getPaymentType().contains("c") || commonResponse.getResponseData().getPaymentType().contains("CREDIT")
                || commonResponse.getResponseData().getPaymentType().contains("pre"));
    }

    private boolean isTokenUpdateNeeded(final String currentToken) {
        // should not submit token until it is available.
        // do not submit token in case saved token and new token have same value.
        return (!TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDeviceIdentifier()) && !currentToken.equalsIgnoreCase(FirstFuelApplication.getInstance().getDeviceIdentifier())
                || TextUtils.isEmpty(currentToken) && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDeviceIdentifier()));
    }


    /**
     * This method is to check the user is registered or not
     */
    private void isUserRegistered(final SocialUserInfo socialUserInfo) {
        CarWashApi carWashApi = ApiClient.getService("");
        String deviceId = RequestParams.getDeviceId();
        Call<IsUserRegistered> responseCall = carWashApi.checkUserRegistered(getUserRequest(socialUserInfo.getmEmail()), deviceId);
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            responseCall.enqueue(new retrofit2.Callback<IsUserRegistered>() {
                @Override
                public void onResponse(Call<IsUserRegistered> call, Response<IsUserRegistered> response) {
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        boolean isCardAdded = response.body().getResponseData().getIsRegistered();
                        // For registered users the progress indicator is not hidden here; it stays
                        // up into socialLoginApiCal. The pre-auth screen is marked shown and the
                        // welcome message is suppressed.
                        if (isCardAdded) {
                            new AnalyticsTracker().init(getContext());
                            new AnalyticsTracker().setRegisteredUser(true);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", false);
                            socialLoginApiCal(socialUserInfo, isCardAdded);
                        } else {
                            // For unregistered users both flags are inverted so the welcome and
                            // pre-auth screens can appear. The progress indicator must be hidden
                            // before navigating away.
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", false);
                            PreferenceStore.getInstance(mMplBaseActivity).putBoolean("IS_WELCOME_MESSAGE", true);
                            UiUtils.hideProgress();
                            handleScreenNavigation(socialUserInfo);
                        }
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<IsUserRegistered> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }
            });
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    /**
     * Load pay card details from server
     */
    private void loadPayCardDetails(final Context mContext) {
        UiUtils.fetchCardDetails(mContext, new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    final List<Cards> cardsList = response.body().getResponseData().getCards();

                    if (cardsList != null) {
                        Iterator<Cards> iterator = cardsList.listIterator();
                        while (iterator.hasNext()) {
                            Cards cards = iterator.next();
                            // The account type must be non-null for every card, or this call
                            // throws.
                            if (cards.getAccountType().equalsIgnoreCase("LOYALTY")) {
                                // Loyalty cards are removed through the iterator. Removing from
                                // the list inside the loop would throw
                                // ConcurrentModificationException. All later index lookups refer
                                // to this filtered list.
                                iterator.remove();
                            }
                        }

                        boolean isDefaultCardFound = false;
                        int paypal_result = 0;
                        int credit_card_result = 0;
                        String card_type = "";
                        int defaultCardIndex = 0;
                        final Gson gson = new Gson();

                        if (AppConstants.applePayEnabled && Config.isCreditCardSupported()) {
                            boolean isCreditCardPresent = false;

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                    isCreditCardPresent = true;
                                    // The loop does not break, so the last PAYPAL or CREDIT entry
                                    // wins. For [CREDIT, PAYPAL] after filtering, defaultCardIndex
                                    // ends at 1. It stays 0 when no such card exists, and is only
                                    // used when one does.
                                    defaultCardIndex = i;
                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {
                                    isDefaultCardFound = true;
                                    break;
                                }
                            }

                            // Only a default card of type PAYPAL or CREDIT is serialized and
                            // saved. Serialization errors are caught, so the rest of the screen
                            // update still runs.
                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {

                                    if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                        try {
                                            String cardDetails = gson.toJson(cardsList.get(i), Cards.class);
                                            FirstFuelApplication.getInstance().setDefaultCardJson(cardDetails);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            if (!isDefaultCardFound) {
                                // With no default card, the label passed to showDefaultCard is
                                // "Apple Pay". Otherwise it stays "" in this branch.
                                card_type = "Apple Pay";
                            }

                            if (isCreditCardPresent) {
                                mStartOptionLayout.setVisibility(View.VISIBLE);
                                dash_board_layout.setVisibility(View.VISIBLE);
                            } else {
                                if(PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
                                    FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
                                    FirstFuelApplication.getInstance().setMobilePayEnabled(false);
                                    dashboardUIWithNoCardAdded();
                                    mStartOptionLayout.setVisibility(View.INVISIBLE);
                                    dash_board_layout.setVisibility(View.INVISIBLE);
                                    mCarWashLayout.setVisibility(View.GONE);
                                    ffCarWashDivider.setVisibility(View.GONE);
                                }

                            }

                            // The default-card prompt needs both conditions. Without a PAYPAL or
                            // CREDIT card, defaultCardIndex could point at a card of another type,
                            // or past the end of an empty list.
                            if (!isDefaultCardFound && isCreditCardPresent) {
                                UiUtils.showDefaultCard(mContext, cardsList.get(defaultCardIndex), cardsList.get(defaultCardIndex).getCardId(), card_type);
                            }

                        } else {

                            for (int i = 0; i < cardsList.size(); i++) {
                                // Unlike the branch above, only PAYPAL sets paypal_result and
                                // defaultCardIndex. A CREDIT card alone leaves the start option
                                // hidden.
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL")) {
                                    paypal_result = 1;
                                    defaultCardIndex = i;
                                }
                                if (cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT") && cardsList.get(i).getIsDefault()) {
                                    credit_card_result = 1;
                                    card_type = cardsList.get(i).getCardType();
                                    // The card type is mapped to a display label. Both "PAYPAL"
                                    // and "NA" become "PayPal". Other values, such as "AMEX", pass
                                    // through unchanged.
                                    if (card_type.equalsIgnoreCase("PAYPAL") || card_type.equalsIgnoreCase("NA")) {
                                        card_type = "PayPal";
                                    } else if (card_type.equalsIgnoreCase("MASTERCARD")) {
                                        card_type = "Mastercard";
                                    } else if (card_type.equalsIgnoreCase("VISA")) {
                                        card_type = "Visa";
                                    }

                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {
                                    isDefaultCardFound = true;
                                    break;
                                }
                            }

                            for (int i = 0; i < cardsList.size(); i++) {
                                if (cardsList.get(i).getIsDefault()) {

                                    if (cardsList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardsList.get(i).getAccountType().equalsIgnoreCase("CREDIT")) {
                                        try {
                                            String cardDetails = gson.toJson(cardsList.get(i), Cards.class);
                                            FirstFuelApplication.getInstance().setDefaultCardJson(cardDetails);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }

                            if (!isDefaultCardFound) {
                                card_type = "Apple Pay";
                            }

                            if (paypal_result == 1) {
                                mStartOptionLayout.setVisibility(View.VISIBLE);
                                dash_board_layout.setVisibility(View.VISIBLE);
                            } else {
                                if(!PreferenceStore.getInstance(mMplBaseActivity).getBoolean("EMAIL_VERIFIED")){
                                    FirstFuelApplication.getInstance().setPaymentMethodsPresent(false);
                                    FirstFuelApplication.getInstance().setMobilePayEnabled(false);
                                    dashboardUIWithNoCardAdded();
                                    mStartOptionLayout.setVisibility(View.INVISIBLE);
                                    dash_board_layout.setVisibility(View.INVISIBLE);
                                    mCarWashLayout.setVisibility(View.GONE);
                                    ffCarWashDivider.setVisibility(View.GONE);
                                }
                            }

                            // The prompt shows only when a PayPal card exists and either a default
                            // CREDIT card exists or no default is set. The card shown is the last
                            // PAYPAL entry, while card_type may describe a different (credit)
                            // card. For example, [PAYPAL, CREDIT default VISA] shows card 0
                            // labelled "Visa".
                            if ((credit_card_result == 1 || !isDefaultCardFound) && (paypal_result == 1)) {
                                UiUtils.showDefaultCard(mContext, cardsList.get(defaultCardIndex), cardsList.get(defaultCardIndex).getCardId(), card_type);
                            }

                        }
                    }

                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
            }
        });
    }

    /**
     * This is to log event once user login to the application
     */
    private void logDashboardAppLoginEvent() {
        // The login event is logged on first use, when no LOG_OUT key is stored yet, or after an
        // explicit logout. It is not logged on an ordinary return while still logged in.
        if (!PreferenceStore.getInstance(mMplBaseActivity).hasKey("LOG_OUT") ||
                PreferenceStore.getInstance(mMplBaseActivity).getBoolean("LOG_OUT")) {
            new AnalyticsTracker().init(getContext());
            new AnalyticsTracker().setDashboardLogin(true);
        }
    }

    /**
     * This is to log facebook event
     */
    private void logEventLoginWithFacebook() {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logFacebookLogin(true);
        }
    }

    /**
     * This is to log twitter event
     */
    private void logEventLoginWithTwitter() {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logTwitterLogin(true);
        }
    }

    /**
     * This is to log LinkedIn event
     */
    private void logEventLoginWithLinkedIn() {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            /*Log LinkedIn login event*/
            new AnalyticsTracker().logLinkedInLogin(true);
        }
    }

    private void loginUsingLinkedInWebAPI() {

        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            Intent intent = new Intent(mMplBaseActivity, MplWebViewActivity.class);
            intent.putExtra("LINKED_IN_LOGIN_FLOW", true);

            String linkedInClientId = Sydalio.getStringNoDefaultValue(mMplBaseActivity, R.string.LINKED_IN_CLIENT_ID);
            String linkedInRedirectUri = getString(R.string.linked_in_redirect_uri);
            String linkedInScope = getString(R.string.LINKED_IN_SCOPE);
            String linkedInUrl = RequestParams.buildLinkedInAuthUrl(linkedInClientId, linkedInRedirectUri, linkedInScope);

            intent.putExtra("URL", linkedInUrl);
            // The LinkedIn result comes back under request code 121. The URL is built from the
            // localized client id plus the redirect URI and scope resources.
            startActivityForResult(intent, 121);
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void loginViaFBAPI() {
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            // The Facebook web login result comes back under request code 128.
            startActivityForResult(new Intent(mMplBaseActivity, MplFBWebViewActivity.class), 128);
        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void loginViaTwitterAPI() {
        UiUtils.showProgress(mMplBaseActivity);
        Call<String> callTwitterSession = ApiClient.createTwitterService("", "", "").getRequestToken("");
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            callTwitterSession.enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                    }
                    UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    if (response.body() != null) {
                        String[] tokenString = response.body().split("&");
                        if (tokenString.length == 3) {
                            // This runs only for a body of exactly three "&"-separated parts. The
                            // first two parts must each contain "=", or indexing [1] throws. For
                            // "a=K&b=S&c=x", K and S are passed on.
                            String oAuthConsumerKey = tokenString[0].split("=")[1];
                            String oAuthConsumerSecret = tokenString[1].split("=")[1];
                            goToTwitterWP(oAuthConsumerKey, oAuthConsumerSecret);
                        }
                    } else {
                        UiUtils.showMessage(mMplBaseActivity, "" + response.body());
                    }
                }
            });
        } else {
            if (!isAdded()) {
                UiUtils.hideProgress();
            }
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void logEventSiteNoMobilePay(String siteId) {
        if (UiUtils.isSocialLoginPending() || UiUtils.isOtherLoginPending()) {
            new AnalyticsTracker().init(mMplBaseActivity);
            new AnalyticsTracker().logSiteNoMobilePay(PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID"), siteId, true);
        }
    }

    /**
     * Log out the logged in user.
     */
    private void logoutAccountDetails() {
        String userId = PreferenceStore.getInstance(mMplBaseActivity).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(mMplBaseActivity).getString("LOGGED_IN_USER_AUTH_TOKEN");
        LogoutRequest logoutRequest = new LogoutRequest();
        logoutRequest.setConsumerId(userId);
        String uniqueIdentifier = RequestParams.logoutParams(userId);
        CarWashApi api = ApiClient.getService(AppConstants.formatAuthToken(authToken));
        Call<BaseResponse> baseResponseCall = api.logout(logoutRequest, uniqueIdentifier);
        if (UiUtils.isNetworkAvailable(mMplBaseActivity)) {
            UiUtils.showProgress(mMplBaseActivity);
            baseResponseCall.enqueue(new retrofit2.Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // The fragment may be detached before the response arrives. In that case only
                    // the progress is dismissed and no view or activity is touched.
                    if (!isAdded()) {
                        UiUtils.hideProgress();
                        return;
                    }
                    BaseResponse baseResponse = response.body();
                    ResponseBody errorBody = response.errorBody();
                    // The account status is captured before branching, so it is recorded for both
                    // success and error bodies. On failure it is recorded with nulls.
                    captureAccountStatus(baseResponse, errorBody);
                    if (baseResponse != null) {
                        handleLogoutResponse(baseResponse);
                        // Login state is cleared only after a parsed body has been handled. An
                        // error response keeps the user logged in locally.
                        UiUtils.clearSocialLogin();
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(mMplBaseActivity, response);
                        new AnalyticsTracker().init(mMplBaseActivity);
                        new AnalyticsTracker().logApiError(getClass().getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    captureAccountStatus(null, null);
                    new AnalyticsTracker().init(mMplBaseActivity);
                    new AnalyticsTracker().logApiError(getClass().getSimpleName(), "", t.getMessage(), true);
                    if (mMplBaseActivity != null) {
                        UiUtils.reportError(mMplBaseActivity, t.getMessage(), "DashBoardScreen");
                    }
                }
            });

        } else {
            UiUtils.showMessage(mMplBaseActivity, Sydalio.getString(getString(R.string.network_error_prompt2), ""));
        }
    }

    private void isNectarCardAdded(boolean isNectarCardAdded) {
        if (isNectarCardAdded) {
            mLoyaltyLayoutNector.setVisibility(View.GONE);
            // Coupons appear only for a verified email and a non-empty coupon list. An empty list
            // leaves the view in its previous visibility.
            if (mECouponRecyclerView != null && PreferenceStore.getInstance(getActivity()).getBoolean("EMAIL_VERIFIED")) {
                if(mEcouponList != null && mEcouponList.size()>0){
                    mECouponRecyclerView.setVisibility(View.VISIBLE);
                    mEcouponsAdapter = new CouponsAdapter(getActivity(), mEcouponList);
                    mECouponRecyclerView.setAdapter(mEcouponsAdapter);
                    mECouponRecyclerView.setHasFixedSize(true);
                    mEcouponsAdapter.setLoginResultCallback(this);
                }
            }
        } else {
            // The unlinked state is also written to the application object, not only to the views.
            FirstFuelApplication.getInstance().setLoyaltyCardLinked(false);
            if (mECouponRecyclerView != null) {
                mECouponRecyclerView.setVisibility(View.GONE);
            }
            mLoyaltyLayoutNector.setVisibility(View.VISIBLE);
            loyalitySideIcon.setImageResource(R.drawable.collect_points_image);
            loyalotyTopIcon.setImageResource(R.drawable.nectar_logo);
            Sydalio.setText(loyalityDetailsTxt, getString(R.string.loyalty_desc));

        }
    }

    private void navigateToCarWashDetailScreen() {
        Intent intent = new Intent(mMplBaseActivity, MplQuickWashActivity.class);
        if (mWashCodeResponse != null && mWashCodeResponse.getWashCodes() != null) {
            // Only the first wash code is passed on. A non-null but empty list would make get(0)
            // throw.
            intent.putExtra("WASH_CODE_DETAILS", JsonUtils.toJson((WashCodes) mWashCodeResponse.getWashCodes().get(0)));
        }
        intent.putExtra("WASH_CODE_STATUS", true);
        intent.putExtra("FROM_DASHBOARD", true);
        intent.putExtra("SINGLE_ACTIVE_CARWASH", true);
        // The result comes back under request code 106, and the screen opens with a push-up
        // animation.
        startActivityForResult(intent, 106, ActivityOptions.makeCustomAnimation(mMplBaseActivity, R.anim.push_up_in, R.anim.push_up_unvisible).toBundle());
    }

}
