package com.obrelia.mplframework.controller;

import android.app.Activity;
import android.content.Intent;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.ChallengeThread;
import com.obrelia.mpl.activity.MplAddPaypalActivity;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplPayPalSuccessfullyActivity;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.card.addcard.AddCardRequest;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.AdditionalInfo;
import com.obrelia.mpl.model.customerdetails.requests.DataCapture;
import com.obrelia.mpl.model.customerdetails.requests.DeviceData;
import com.obrelia.mpl.model.customerdetails.requests.DeviceDetails;
import com.obrelia.mpl.model.customerdetails.requests.UpdateCardPreferenceRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.obrelia.mplframework.listeners.OnMplAddPaymentCardActivityListener;
import com.obrelia.mplframework.model.card.getnounce.GetNounceResponse;
import com.quavavio.threedsv2.core.AuthenticationRequestParameters;
import com.quavavio.threedsv2.core.ChallengeParameters;
import com.quavavio.threedsv2.core.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * The add-card screen's calls and moves: the token service's key, adding the card by its token
 * (with its 3-D Secure device data and, when the bank asks, a challenge), the default card, and
 * the screens that come before and after.
 */
public class MplAddPaymentCardController {

    private final Activity activity;
    private final OnMplAddPaymentCardActivityListener listener;

    public MplAddPaymentCardController(Activity activity, OnMplAddPaymentCardActivityListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Back from a card screen opened by the PIN set-up: the payment method chooser instead. */
    public void navigatingfromPinEntryAndLaunchAddPaypalActivity(boolean isFirstTime) {
        Intent intent = new Intent(activity, MplAddPaypalActivity.class);
        intent.putExtra("First_card", isFirstTime);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Back from a card screen opened by the what's-new sheet: the payment method chooser. */
    public void launchAddPaypalActivityforWhatsNew(boolean isFromDashBoard) {
        Intent intent = new Intent(activity, MplAddPaypalActivity.class);
        intent.putExtra("FROM_DASHBOARD", isFromDashBoard);
        activity.startActivity(intent);
        activity.finish();
    }

    public void showBillingInfoPopUp() {
        UiUtils.showMessage(activity, Sydalio.getStringNoDefaultValue(activity, R.string.billing_info_popup_text));
    }

    /** The account holds as many cards as it may; OK closes the screen when isFinish is set. */
    public void showCardLimitPopup(boolean isFinish) {
        UiUtils.showMessage(activity, Sydalio.getStringNoDefaultValue(activity, R.string.card_limit_dialog_msg), "",
                (dialog, which) -> {
                    dialog.dismiss();
                    if (isFinish) {
                        activity.finish();
                    }
                });
    }

    /**
     * Asks the backend for the token service's public key and the customer's token reference;
     * the screen then encrypts the card with them (getNounce).
     */
    public void getSecretToken(boolean isFromGCOFlow) {
        if (!UiUtils.isNetworkAvailable(activity)) {
            UiUtils.showMessage(activity, Sydalio.getStringNoDefaultValue(activity, R.string.network_error_prompt2));
            return;
        }
        listener.disableDoneButton();
        UiUtils.showProgress(activity);
        service().getCardToken(RequestParams.cardTokenParams(userId())).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().getResponseData() != null) {
                    listener.getNounce(response.body().getResponseData());
                } else {
                    UiUtils.hideProgress();
                    UiUtils.handleErrorResponse(activity, response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                UiUtils.reportError(activity, t.getMessage(), "AddPaymentCardScreen");
            }
        });
    }

    /** The 3-D Secure SDK's authentication parameters, by name, to go with the new card. */
    public List<AdditionalInfo> getAdditionalInfo(AuthenticationRequestParameters parameters) {
        List<AdditionalInfo> info = new ArrayList<>();
        info.add(new AdditionalInfo("sdkAppID", parameters.getSDKAppID()));
        info.add(new AdditionalInfo("sdkEphemPubKey", parameters.getSDKEphemeralPublicKey()));
        info.add(new AdditionalInfo("sdkReferenceNumber", parameters.getSDKReferenceNumber()));
        info.add(new AdditionalInfo("sdkTransID", parameters.getSDKTransactionID()));
        info.add(new AdditionalInfo("messageVersion", parameters.getMessageVersion()));
        return info;
    }

    /** Adds the 3-D Secure SDK's device data to the request's device data list. */
    public void getRequestData(List<DeviceData> dataList, String deviceData) {
        DataCapture capture = new DataCapture();
        capture.setRawData(deviceData);
        capture.setCaptureTime(String.valueOf(System.currentTimeMillis()));
        capture.setDataEventId(UUID.randomUUID().toString());
        DeviceData data = new DeviceData();
        data.setProvider("3DS");
        data.setDataCapture(capture);
        dataList.add(data);
    }

    /** Guest checkout keeps no card: the token goes back to the checkout that asked for it. */
    public void handleGCONounceResponse(GetNounceResponse nounceResponse, ResponseData responseDetails, String cardType, boolean isFinish) {
        UiUtils.hideProgress();
        Intent data = new Intent();
        data.putExtra("nonce", nounceResponse.getNonce());
        data.putExtra("cardType", cardType);
        activity.setResult(Activity.RESULT_OK, data);
        if (isFinish) {
            activity.finish();
        }
    }

    /** Adds the card of the token, with the 3-D Secure device data, to the customer's account. */
    public void handleGetNounceResponse(GetNounceResponse nounceResponse, ResponseData responseDetails, String deviceData,
                                        AuthenticationRequestParameters authRequestParams, List<AdditionalInfo> additionalInfoList) {
        AddCardRequest request = new AddCardRequest();
        request.setPaymentType("CREDIT");
        request.setPaymentMethodNonce(nounceResponse.getNonce());
        DeviceDetails deviceInfo = new DeviceDetails();
        List<DeviceData> dataList = new ArrayList<>();
        if (deviceData != null && !deviceData.isEmpty()) {
            getRequestData(dataList, deviceData);
        }
        deviceInfo.setData(dataList);
        deviceInfo.setAdditionalInfo(additionalInfoList);
        deviceInfo.setId(UUID.randomUUID().toString());
        deviceInfo.setKind(Sydalio.getStringNoDefaultValue(activity, R.string.reg_form_mobile));
        request.setDeviceInfo(deviceInfo);
        addCard(request, RequestParams.addCreditCardParams(userId()));
    }

    /** The challenge's result (its CRes) completes the adding of the challenged card. */
    public void submitChallengeResult(String cres, String transactionId) {
        AddCardRequest request = new AddCardRequest();
        request.setPaymentType("CREDIT");
        request.setTransactionId(transactionId);
        request.setCres(cres);
        addCard(request, RequestParams.creditCardChallengeParams(userId()));
    }

    private void addCard(AddCardRequest request, String path) {
        service().addCard(request, path).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                UiUtils.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    listener.handleAddCardFinalServiceCallResponse(response.body());
                } else {
                    UiUtils.handleErrorResponse(activity, response);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                UiUtils.hideProgress();
                UiUtils.reportError(activity, t.getMessage(), "AddPaymentCardScreen");
            }
        });
    }

    /**
     * Runs the bank's challenge through the 3-D Secure SDK, off the main thread; ChallengeListener
     * hears how it ends.
     */
    public void challengeFlow(Transaction transaction, ResponseData responseData) {
        if (transaction == null) {
            // The SDK did not start (its licence check refused), so no challenge can run and the
            // card is not added.
            UiUtils.hideProgress();
            listener.clearAllField();
            UiUtils.showMessage(activity, Sydalio.getStringNoDefaultValue(activity, R.string.challenge_unavailable_text));
            return;
        }
        ChallengeParameters parameters = new ChallengeParameters();
        parameters.set3DSServerTransactionID(responseData.getTransactionId());
        parameters.setAcsTransactionID(responseData.getAcsTransactionId());
        parameters.setAcsRefNumber(responseData.getAcsRefNumber());
        parameters.setACSSignedContent(responseData.getAcsSignedContent());
        new ChallengeThread((MplAddPaymentCardActivity) activity, transaction, parameters, responseData).start();
    }

    /** An existing customer's first payment method: the "payment method added" screen. */
    public void navigateToSuccessScreen(boolean isFinish, boolean isFirstTime) {
        updatePaymentCardAddedInProfile();
        Intent intent = new Intent(activity, MplPayPalSuccessfullyActivity.class);
        intent.putExtra("First_card", isFirstTime);
        intent.putExtra("FROM_DASHBOARD", listener.isFromDashBoard());
        intent.putExtra("from_account_screen", listener.isFromAccountScreen());
        activity.startActivity(intent);
        if (isFinish) {
            activity.finish();
        }
    }

    public void updatePaymentCardAddedInProfile() {
        PreferenceStore.getInstance(activity).putBoolean("PAYMENT_ADDED", true);
    }

    /** Makes the new card the default one; the screen closes once the backend has answered. */
    public void setDefaultPayment(String cardId) {
        UpdateCardPreferenceRequest request = new UpdateCardPreferenceRequest();
        request.setDefault(true);
        UiUtils.showProgress(activity);
        service().updateCardPreference(request, RequestParams.updateCardPrefParams(userId(), cardId)).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                UiUtils.hideProgress();
                if (response.isSuccessful()) {
                    UiUtils.setDefaultPaymentType("CREDIT");
                }
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                UiUtils.hideProgress();
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        });
    }

    public void launchHomeActivity() {
        Intent intent = new Intent(activity, MplBaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /** The screen has closed: a card screen of the first-card flow slides down. */
    public void backPressed(boolean isFromGCOFlow, boolean isFromAccountScreen, boolean isFirstTime) {
        if (isFirstTime || isFromAccountScreen) {
            activity.overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    private CarWashApi service() {
        return ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(activity).getString("LOGGED_IN_USER_AUTH_TOKEN")));
    }

    private String userId() {
        return PreferenceStore.getInstance(activity).getString("USER_ID");
    }
}
