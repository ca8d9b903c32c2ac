/*
 * Runs the pump-choice step of a fuelling flow. onCreate reads the intent extras, binds views and
 * calls setUI, which picks one of two paths: a gallery of the site's pumps (the location path) or
 * a single scanned pump number (the QR path), sometimes fetching pump info from the server first.
 * Gallery selection sets mPumpNum and enables the Continue button. The pay buttons then go through
 * handleButtonClick and handleScreenNavigation, which branch by product type into the fuelling
 * amount, confirm payment, offer redemption, biometric, PIN or authorization screens. Most state
 * is shared through the FirstFuelApplication, PreferenceUtil, PetroWebSocketDataHolder and
 * AppFlagHolder singletons, and onStart/onStop register the instance so onEvent can receive offer
 * responses.
 */
package com.obrelia.mplframework.activity;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ab.android.utility.EventDispatcher;
import com.adapter.loyalty.LoyaltyProvider;
import com.adapter.loyalty.model.api.response.RedeemOffersAPIResponse;
import com.adapter.loyalty.model.response.offers.RedeemOffer;
import com.adapter.loyalty.model.response.offers.RedemptionOffers;
import com.adapter.loyalty.model.response.offers.ResponseData;
import com.adapter.loyalty.utils.AppSessionHeaders;
import com.sydalio.android.$InternalALPlugin;
import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DataCollector;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.analytics.AnalyticsTracker;
import com.obrelia.mplframework.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.adapter.SelectPumpScreenAdapter;
import com.obrelia.mplframework.authorization.view.MplAuthorizationActivity;
import com.obrelia.mplframework.config.Config;
import com.obrelia.mplframework.dialog.PointsRedemptionDialogFragment;
import com.obrelia.mplframework.enums.PaymentType;
import com.obrelia.mplframework.events.BwUrlEvent;
import com.obrelia.mplframework.events.PblSiteEvent;
import com.obrelia.mplframework.features.pinauth.view.MplPinEntryActivity;
import com.obrelia.mplframework.listeners.OnSingleClickListener;
import com.obrelia.mplframework.model.customerdetails.Cards;
import com.obrelia.mplframework.model.customerdetails.CommonResponse;
import com.obrelia.mplframework.model.pump.BwUrl;
import com.obrelia.mplframework.model.pump.PumpInfo;
import com.obrelia.mplframework.model.pump.PumpList;
import com.obrelia.mplframework.model.pump.PumpResponseData;
import com.obrelia.mplframework.network.manager.card.CardDetailsResponseListener;
import com.obrelia.mplframework.network.manager.card.CardPaymentNetworkManager;
import com.obrelia.mplframework.network.manager.mobileevent.MobileEventsNetworkManager;
import com.obrelia.mplframework.utils.AppConstants;
import com.obrelia.mplframework.utils.AppFlagHolder;
import com.obrelia.mplframework.utils.BioMetricUtils;
import com.obrelia.mplframework.utils.CommonUtils;
import com.obrelia.mplframework.utils.DialogUtils;
import com.obrelia.mplframework.utils.GsonUtil;
import com.obrelia.mplframework.utils.IntentUtility;
import com.obrelia.mplframework.utils.PetroWebSocketDataHolder;
import com.obrelia.mplframework.utils.PreferenceUtil;
import com.obrelia.mplframework.utils.SettingsPreferences;
import com.obrelia.mplframework.utils.UrlUtility;
import com.obrelia.mplframework.utils.Utility;
import com.obrelia.mplframework.views.MplButton;
import com.pridalia.sdk.android.mwiseevents.models.EventDataList;
import com.pridalia.sdk.android.mwiseevents.models.EventPostRequest;
import com.pridalia.sdk.android.mwiseevents.service.transaction.MWiseTask;

import java.io.IOException;
import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.EventBusClient;
import unnamed.EventHandler;

/**
 * Acts as its own click, gallery-selection, biometric and card-details listener, so the views, the
 * tips overlay and CardPaymentNetworkManager all call back into this one instance. The
 * countDownTimer it inherits from MplTimerActivity is restarted on each gallery selection and
 * stopped just before the points redemption dialog opens.
 */
public class MplPumpSelectionActivity extends MplTimerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        BioMetricUtils.BiometricCallback, CardDetailsResponseListener {
    private ImageView mCheckOutPayPalBtn;
    private Button continueBtn;
    private SelectPumpScreenAdapter mPumpScaleAdapter;
    private ViewGroup mChecklayout;
    private Gallery mPumpNumberGallery;
    private TextView mHeaderText;
    private TextView mSelectPumpTv;
    private TextView mSelectPumpSecondDescTv1;
    private TextView mSinglePumpNumberTv;
    private TextView mPumpTv;
    private ImageButton mHeaderMailBtn;
    private MplButton mConfirmBtn;
    private ImageButton mHeaderBackBtn;
    private View mFirstDivider, mSecondDivider;
    /**
     * Sorted pump numbers as strings, shared with FirstFuelApplication. Every gallery position
     * maps to the list index one below it, so the two must stay in step whenever the list is
     * rebuilt or restored in onResume.
     */
    private List<String> mGalleryList;
    /**
     * Currently chosen pump number. It comes from the "pump_number" extra, from a gallery pick, or
     * from the default pump symbol resource when the first slot is picked. Every navigation method
     * passes it on, and handleScreenNavigation stores it as PUMP_NUMBER.
     */
    private String mPumpNum;

    private ImageView mTipImageView;
    private TextView mTipsCloseBtn;
    /**
     * Site data parsed from the geo-location JSON extra or taken from a pump-info response. It is
     * the source of the header site name, the location id and the pump list that loadGalleryData
     * shows.
     */
    private PumpResponseData mLocationData;
    private View tipsPopUpView;
    private WindowManager windowManager;
    /**
     * Read from the IS_GEO_LOCATION_SET preference. showPumpGalaryAfterScanQRCode forces it to
     * true so that loadGalleryData will fill the gallery on the QR path as well.
     */
    private boolean isLocationEnabled;
    /**
     * Read from the IS_FROM_QR_CODE_SCREEN preference in setUI, and read again when card details
     * arrive. It decides between the your-pump and select-pump cached cards and changes the
     * analytics events, the back behaviour and the QR flag sent with pump-info requests.
     */
    private boolean isFromQRCode;
    /**
     * When false, the tips overlay is shown in place of the site's in-app notification. The
     * notification is then shown after the last tip is dismissed.
     */
    private boolean isTipsShown;
    private TextView mCancelBtn;
    /**
     * True only while tipsPopUpView is attached to windowManager. While it is true, onBackPressed
     * does nothing (except on the confirm-payment return path), and onDestroy detaches the view.
     */
    private boolean mOverlayShowing;
    private TextView textPumpNumber, textScrollPumpNumber;
    private String mLocationId;
    private ImageView tip1ImageWith, mFirstTipProgressIndicator, mSecondTipProgressIndicator;
    private TextView mThirdTipText;
    private View payWithGooglePayBtn;
    /**
     * Guest checkout flag from the intent. When set, the card-details fetch and BwUrlEvent posting
     * are skipped, the guest pump-info endpoint is used, and Continue always leads to the fuelling
     * amount screen.
     */
    private boolean mFromGCOFlow;
    private boolean isFromPumpEdit;

    private ViewGroup payPalButtonHolder;
    private static final String TAG = "MplPumpSelectionActivity";
    /**
     * Request code that onRequestPermissionsResult matches before it opens the barcode scanner.
     */
    private final int CAMERA_PERMISSION = 100;
    private ConstraintLayout mFirstTipLyt, mThirdTipLyt;
    /**
     * All four launchers are registered in onCreate. AndroidX requires registerForActivityResult
     * to be called before the activity reaches STARTED, so moving these calls later would throw.
     */
    private ActivityResultLauncher<Intent> addLoyaltyActivityResultLauncher;
    private ActivityResultLauncher<Intent> deviceLockActivityResultLauncher;
    private ActivityResultLauncher<Intent> setPinActivityResultLauncher;
    private ActivityResultLauncher<Intent> deviceCredentialsActivityResultLauncher;

    /**
     * Prefers the number carried by the sticky PblSiteEvent. If that event has an empty number, it
     * falls back to the "Location_ID" extra. With no sticky event at all it returns "", which then
     * goes into the pump-info URL as is.
     */
    private String getPblNumber() {
        PblSiteEvent pblSiteEvent = EventBusClient.getDefault().getStickyEvent(PblSiteEvent.class);
        String pblNumber = "";
        if (pblSiteEvent != null) {
            if (pblSiteEvent.getPblNumber() != null && !TextUtils.isEmpty(pblSiteEvent.getPblNumber())) {
                pblNumber = pblSiteEvent.getPblNumber();
            } else {
                Bundle bundle = getIntent().getExtras();
                pblNumber = bundle.getString("Location_ID");
            }
        }
        return pblNumber;
    }

    /**
     * Fetches pump info for a scanned site and pump with the logged-in user's token. A progress
     * dialog is shown before enqueue and hidden first thing in both callbacks, so it closes
     * whatever the outcome. Without a network connection, only an alert is shown and no request is
     * made.
     */
    private void getPumpInfoFromQRCodeScan(final String pblNumber, final String pumpNumber) {
        if (Utility.isNetworkAvailable(MplPumpSelectionActivity.this)) {
            String userId = PreferenceUtil.instance().getStringParam("USER_ID");
            // Only Germany, Norway and Bene product types forward isFromQRCode in the URL; every
            // other product type always sends false.
            Call<PumpInfo> caller = UrlUtility.getServiceInstance(MplPumpSelectionActivity.this, AppConstants.getSessionHeader(PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN")))
                    .getPumpInfoServiceCall(!Utility.isProductTypeGermany() && !Utility.isProductTypeNorway() && !Utility.isProductTypeBene()
                            ? UrlUtility.getPumpInfoUrl(pblNumber, userId, pumpNumber, false)
                            : UrlUtility.getPumpInfoUrl(pblNumber, userId, pumpNumber, isFromQRCode));
            Utility.showProgressDialog(MplPumpSelectionActivity.this);
            caller.enqueue(new Callback<PumpInfo>() {
                @Override
                public void onFailure(Call<PumpInfo> call, Throwable t) {
                    Utility.hideProgressDialog();
                    Utility.showNetworkFailureAlertMessage(MplPumpSelectionActivity.this);
                }

                @Override
                public void onResponse(Call<PumpInfo> call, Response<PumpInfo> response) {
                    Utility.hideProgressDialog();
                    // On success, the first visit shows the tips overlay with its tip-2 start, and
                    // later visits show any in-app notification instead. Both happen before the
                    // response updates mLocationData.
                    if (response.isSuccessful() && response.body() != null) {
                        if (!isTipsShown) {
                            showTipsOverLay(true);
                        } else {
                            showInAppNotificationIfAny(response.body().getResponseData());
                        }
                        PumpInfo pumpInfo = response.body();

                        handlePumInfoResponseFromQRCodeScan(pumpInfo);
                    } else if (response.errorBody() != null) {
                        // The error body is parsed as CommonResponse, logged to analytics (with an
                        // extra event for Bene) and passed to the shared error handler. An
                        // IOException while reading the body is only logged, so the screen stays
                        // as it was.
                        try {
                            CommonResponse commonResponse = GsonUtil.fromJson(response.errorBody().string(), CommonResponse.class);
                            if (commonResponse != null) {
                                AnalyticsTracker.get().logUCOMErrorEvents(commonResponse.getuComstatusCode(),
                                        commonResponse.getStatusCode(),
                                        commonResponse.getMessage());
                                if (Utility.isProductTypeBene()) {
                                    CommonUtils.uComErrorMwise(MplPumpSelectionActivity.this, MWiseTask.getUCOMErrorEventName(commonResponse.getuComstatusCode()),
                                            commonResponse.getuComstatusCode(), commonResponse.getStatusCode(), commonResponse.getMessage());
                                }
                                Utility.handleErrorResponse(MplPumpSelectionActivity.this,
                                        commonResponse, "");
                            }
                        } catch (IOException e) {
                            AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(),
                                    AppLog.getLineNumber(), e);
                        }
                    }
                }
            });
        } else {
            Utility.showAlertMessage(MplPumpSelectionActivity.this,
                    $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.network_error_prompt2));
        }
    }

    /**
     * Applies a pump-info response for both the logged-in and the guest request. It replaces
     * mLocationData and the header, shows the gallery for Germany and Bene, and keeps the location
     * id except for UK when offer redemption is off. Outside guest checkout, it posts a sticky
     * BwUrlEvent for the URL whose index equals getBwIndex, so subscribers registered later still
     * receive it. For example, with two URLs and bwIndex 1, the second URL is posted.
     */
    private void handlePumInfoResponseFromQRCodeScan(PumpInfo pumpInfo) {
        mLocationData = pumpInfo.getResponseData();
        mHeaderText.setText(mLocationData.getSiteName());

        if (Utility.isProductTypeGermany() || Utility.isProductTypeBene()) {
            showPumpGalaryAfterScanQRCode();
        }

        if (!Utility.isProductTypeUk() || Utility.getOfferRedeemStatus()) {
            mLocationId = mLocationData.getLocationId();
        }

        if (!mFromGCOFlow && pumpInfo.getResponseData().getBwUrls() != null &&
                pumpInfo.getResponseData().getBwUrls().size() > 0) {
            for (int j = 0; j <= pumpInfo.getResponseData().getBwUrls().size(); j++) {
                if (j == pumpInfo.getResponseData().getBwIndex()) {
                    EventBusClient.getDefault().postSticky(new BwUrlEvent(((BwUrl) pumpInfo.getResponseData().getBwUrls().get(j)).getUrl(),
                            ((BwUrl) pumpInfo.getResponseData().getBwUrls().get(j)).isOfferSpecific()));
                }
            }
        }
    }

    /**
     * Builds the launch intent with the keys that onCreate, setUI and getPblNumber read. Pump
     * number and location id are added only when non-empty, so readers get null for them. The
     * other extras are always present, possibly as null strings.
     */
    public static Intent getIntent(final Context context, final String pumpNumber,
                                    final String locationId, final boolean isFromQRCode,
                                    final boolean isFromMaxFuellingActivity,
                                    final String redeemOfferResponse,
                                    final String pumpInfoResponse, final boolean fromGCO, String sourceScreen, boolean isFromPumpEdit) {
        Intent intent = new Intent(context, MplPumpSelectionActivity.class);
        if (!TextUtils.isEmpty(pumpNumber)) {
            intent.putExtra("pump_number", pumpNumber);
        }
        if (!TextUtils.isEmpty(locationId)) {
            intent.putExtra("Location_ID", locationId);
        }
        intent.putExtra("FROM_QRCODE_SCREEN", isFromQRCode);
        intent.putExtra("IS_FROM_PAYMENT_SCREEN", isFromMaxFuellingActivity);
        intent.putExtra("redeem_offer_response", redeemOfferResponse);
        intent.putExtra("PumpInfoUsingGeoLocation", pumpInfoResponse);
        intent.putExtra("From Guest Checkout Flow", fromGCO);
        intent.putExtra("source_screen", sourceScreen);
        intent.putExtra("FROM_PUMP_EDIT", isFromPumpEdit);
        return intent;
    }

    /**
     * Fills the gallery only when the location path is active and site data exists. An empty pump
     * list leaves the gallery untouched. Pumps are sorted in place by their numeric value, so 10,
     * 2, 7 become "2", "7", "10" rather than string order. The list is also stored in
     * FirstFuelApplication so onResume can restore it.
     */
    private void loadGalleryData() {
        if (isLocationEnabled && mLocationData != null) {
            List<PumpList> pumpList = mLocationData.getPumpList();
            List<String> galleryList = new ArrayList<>();
            if (!pumpList.isEmpty()) {
                Collections.sort(pumpList, new Comparator<PumpList>() {
                    @Override
                    public int compare(PumpList pump1, PumpList pump2) {
                        return pump1.getPumpNumber() - pump2.getPumpNumber();
                    }
                });

                for (int i = 0; i < pumpList.size(); i++) {
                    galleryList.add(String.valueOf(pumpList.get(i).getPumpNumber()));
                }

                mPumpNumberGallery.setVisibility(View.VISIBLE);
                handleScrollPumpNumberText(View.VISIBLE, textPumpNumber, textScrollPumpNumber);

                mGalleryList = new ArrayList<String>(galleryList);
                FirstFuelApplication.getInstance().setmPumpList(mGalleryList);
                mPumpScaleAdapter = new SelectPumpScreenAdapter(this, mGalleryList);
                mPumpNumberGallery.setAdapter(mPumpScaleAdapter);

                // Preselection is skipped for null, the "_" placeholder and values not in the
                // list. Position 0 is the "no pump" slot, so the list index is shifted by one.
                if (mPumpNum != null && !mPumpNum.equals("_") && mGalleryList.indexOf(mPumpNum) >= 0) {
                    // For example, mPumpNum "7" in ["2", "7", "10"] has index 1 and is selected at
                    // gallery position 2.
                    mPumpNumberGallery.setSelection(mGalleryList.indexOf(mPumpNum) + 1);
                }
            }
        }
    }

    /**
     * UK only, and only once site data is known. The header's right button becomes a QR icon, and
     * its click goes through onClick to navigateToQRCodeScanScreen.
     */
    private void showQRCodeScanner() {
        if (Utility.isProductTypeUk()) {
            if (mLocationData != null) {
                mHeaderMailBtn.setImageResource(R.drawable.ic_qr_code);
                mHeaderMailBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Position 0 stores the default pump symbol and disables Continue. Any other position takes
     * mGalleryList[position - 1] and enables it; for example, position 3 over ["2", "7", "10"]
     * gives "10".
     */
    private void handlePumpSelection(int position) {
        if (position != 0) {
            mPumpNum = mGalleryList.get(position - 1);
            updateContinueButton(getColor(R.color.colorLink), true, getColor(R.color.button_text_color));
        } else {
            mPumpNum = $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.default_pump_symbol);
            updateContinueButton(getColor( R.color.btn_txt_color), false, getColor(R.color.tnc_text_gray));
        }
    }

    /**
     * Both clickable and enabled are set, so a disabled Continue neither looks active nor passes
     * clicks to its listener.
     */
    private void updateContinueButton(int backgroundColor, boolean isClickable, int textColor) {
        continueBtn.setBackgroundColor(backgroundColor);
        continueBtn.setClickable(isClickable);
        continueBtn.setTextColor(textColor);
        continueBtn.setEnabled(isClickable);
    }

    /**
     * Runs after a pay button click. With R1 features on and mPumpNum equal to the zero string
     * resource, it shows the select-a-pump prompt and stops. Otherwise, a non-empty pump number is
     * stored in the application and in preferences, and the flow moves on. A null or empty number
     * only plays the button animation.
     */
    private void handleScreenNavigation() {
        Utility.applyImageViewAnimationForSSOButtons(mChecklayout);
        if (FirstFuelApplication.getInstance() != null &&
                FirstFuelApplication.getInstance().getSdkConfig() != null &&
                FirstFuelApplication.getInstance().getSdkConfig().isR1FeaturesEnabled() && !TextUtils.isEmpty(mPumpNum) && mPumpNum.equalsIgnoreCase($InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.zero))) {

            Utility.showAlertMessage(MplPumpSelectionActivity.this, $InternalALPlugin.getStringNoDefaultValue(
                    MplPumpSelectionActivity.this, R.string.pump_selection_prompt_txt), false);
        } else if (mPumpNum != null && !TextUtils.isEmpty(mPumpNum)) {
            AppFlagHolder.getInstance().setIsFromPaymentChange(false);
            FirstFuelApplication.getInstance().setSelectedPumpNumber(mPumpNum);
            PreferenceUtil.instance().saveStringParam("PUMP_NUMBER", String.valueOf(mPumpNum));
            if (mFromGCOFlow) {
                if (isFromQRCode) {
                    AnalyticsTracker.get().yourPumpContinue(mPumpNum);
                } else {
                    AnalyticsTracker.get().pumpSelectContinue(mPumpNum);
                }
                AnalyticsTracker.get().guestPumpSelection();
                // Guest checkout always continues to the fuelling amount screen with the guest
                // flag set and the raw geo-location JSON passed along.
                startActivity(IntentUtility.getMaximumFuellingScreenIntent(MplPumpSelectionActivity.this,
                        mPumpNum, mLocationId, isFromQRCode, true, mFromGCOFlow, "", "", false, getIntent().getExtras().getString("PumpInfoUsingGeoLocation")));
            } else {
                handleNonGcoFlow();
            }
        }
    }

    /**
     * Only chooses which continue event to log: Bene and Germany QR scans log the select-pump
     * event, other QR scans the your-pump event. The routing itself is in
     * handleConfirmPaymentScreen.
     */
    private void handleNonGcoFlow() {
        if (isFromQRCode) {
            if (Utility.isProductTypeBene() || Utility.isProductTypeGermany()) {
                AnalyticsTracker.get().selectPumpContinueBtn(mPumpNum);
            } else {
                AnalyticsTracker.get().yourPumpContinueBtn(mPumpNum);
            }
        } else {
            AnalyticsTracker.get().selectPumpContinueBtn(mPumpNum);
        }
        handleConfirmPaymentScreen();
    }

    /**
     * When this screen was opened to edit the pump from confirm payment, it goes straight back
     * there, passing any redeem offer response or "". The flag is then cleared so the next
     * Continue follows the normal route.
     */
    private void handleConfirmPaymentScreen() {
        if (PreferenceUtil.instance().getBooleanParam("From Confirm Payment Screen")) {
            startActivity(IntentUtility.getConfirmPaymentScreenIntent(MplPumpSelectionActivity.this, mPumpNum, mLocationId, isFromQRCode, true,
                    getIntent().getExtras().containsKey("redeem_offer_response") ? getIntent().getExtras().getString("redeem_offer_response") : "",
                    getIntent().getExtras().getString("PumpInfoUsingGeoLocation")));
            PreferenceUtil.instance().saveBooleanParam("From Confirm Payment Screen", false);
        } else {
            handleProductType4And5();
        }
    }

    /**
     * Routes by product type. UK with a Nectar card added and verified, Germany with a loyalty
     * card and MFA_SAVE_NEXT_TIME, and Bene with MFA_SAVE_NEXT_TIME fetch redemption offers.
     * Remaining UK, Germany and Bene cases open the amount or confirm screen, and every other
     * product type goes to confirmCheckout. Each offer path first resets the selected redeem index
     * to -1 and uses the stored PREAUTH amount, defaulting to a resource value.
     */
    private void handleProductType4And5() {
        if (Utility.isProductTypeUk()) {
            if (FirstFuelApplication.getInstance().isNectarCardAdded() && FirstFuelApplication.getInstance().isCardVerified()) {
                FirstFuelApplication.getInstance().setmSelectedReedemPointIndex(-1);
                getOfferRedemptionServiceCall(mLocationId, PreferenceUtil.instance().getStringParam("PREAUTH", $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.default_pre_auth_amount)).trim());
            } else {
                loadConfirmPaymentScreen();
            }
        } else if (Utility.isProductTypeGermany() && FirstFuelApplication.getInstance().isLoyaltyCardAdded() && PreferenceUtil.instance().getBooleanParam("MFA_SAVE_NEXT_TIME")) {
            FirstFuelApplication.getInstance().setmSelectedReedemPointIndex(-1);
            getOfferRedemptionServiceCall(mLocationId, PreferenceUtil.instance().getStringParam("PREAUTH", $InternalALPlugin.getStringNoDefaultValue(
                    MplPumpSelectionActivity.this, R.string.default_pre_auth_amount)).trim());
        } else if (Utility.isProductTypeBene() && PreferenceUtil.instance().getBooleanParam("MFA_SAVE_NEXT_TIME")) {
            FirstFuelApplication.getInstance().setmSelectedReedemPointIndex(-1);
            getOfferRedemptionServiceCall(mLocationId, PreferenceUtil.instance().getStringParam("PREAUTH", $InternalALPlugin.getStringNoDefaultValue(
                    MplPumpSelectionActivity.this, R.string.default_pre_auth_amount)).trim());
        } else if (Utility.isProductTypeGermany() || Utility.isProductTypeBene()) {
            loadConfirmPaymentScreen();
        } else {
            confirmCheckout();
        }
    }

    /**
     * Without MFA_SAVE_NEXT_TIME, the user goes to the fuelling amount screen. With it, that step
     * is skipped and confirm payment opens directly with any redeem offer response.
     */
    private void loadConfirmPaymentScreen() {
        startActivity(!PreferenceUtil.instance().getBooleanParam("MFA_SAVE_NEXT_TIME") ? IntentUtility.getMaximumFuellingScreenIntent(MplPumpSelectionActivity.this, mPumpNum, mLocationId, isFromQRCode, true, mFromGCOFlow, "", "", false, getIntent().getExtras().getString("PumpInfoUsingGeoLocation")) :
                IntentUtility.getConfirmPaymentScreenIntent(MplPumpSelectionActivity.this, mPumpNum, mLocationId, isFromQRCode, true,
                        getIntent().getExtras().containsKey("redeem_offer_response") ? getIntent().getExtras().getString("redeem_offer_response") : "",
                        getIntent().getExtras().getString("PumpInfoUsingGeoLocation")));
    }

    /**
     * Final checkout for product types routed here. The card cached for the current path is copied
     * into PetroWebSocketDataHolder as JSON. The QR flag is stored as "gallery not visible". Then
     * biometrics are tried first, a secure PIN second, and plain authorization last.
     */
    private void confirmCheckout() {
        Cards cardInfo;

        if (isFromQRCode) {
            cardInfo = FirstFuelApplication.getInstance().getmYourPumpCardInfo();
        } else {
            cardInfo = FirstFuelApplication.getInstance().getmSelectPumpCardInfo();
        }

        if (cardInfo != null) {
            PetroWebSocketDataHolder.instance().setPayCardInfo(GsonUtil.toJson(cardInfo));
        }

        if (!Utility.isProductTypeGermany() && !Utility.isProductTypeNorway()) {
            PreferenceUtil.instance().saveBooleanParam("IS_FROM_QR_CODE_SCREEN", mPumpNumberGallery.getVisibility() != View.VISIBLE);
        }

        // UK, Norway and Germany also accept the general touch-id preference. Other product types
        // only check the cards-specific one. A PIN is skipped when paying with payWithPayPal or
        // when the stored payment type is "p".
        if (Utility.isProductTypeUk() || Utility.isProductTypeNorway() || Utility.isProductTypeGermany()) {
            if (PreferenceUtil.instance().getBooleanParam("touch_id_user_pref_key")) {
                showFingerPrintPopUp();
            } else if (PreferenceUtil.instance().getBooleanParam("touch_id_user_pref_key_for_cards")) {
                showFingerPrintPopUp();
            } else if (Config.isSecurePinRequired() && !payWithPayPal && !PetroWebSocketDataHolder.instance().getPaymentType().equalsIgnoreCase("p")) {
                navigateToPinEntryActivity();
            } else {
                navigateToAuthorizationScreen();
            }
        } else {
            if (PreferenceUtil.instance().getBooleanParam("touch_id_user_pref_key_for_cards")) {
                showFingerPrintPopUp();
            } else if (Config.isSecurePinRequired() && !payWithPayPal && !PetroWebSocketDataHolder.instance().getPaymentType().equalsIgnoreCase("p")) {
                navigateToPinEntryActivity();
            } else {
                navigateToAuthorizationScreen();
            }
        }
    }

    /**
     * The first tap opens the QR help screen and sets QR_CODE_HELP_SCREEN, so every later tap goes
     * straight to the scanner. The scanner needs the camera permission; if it is missing, a
     * request is made and onRequestPermissionsResult opens the scanner once it is granted.
     */
    private void navigateToQRCodeScanScreen() {
        if (!PreferenceUtil.instance().getBooleanParam("QR_CODE_HELP_SCREEN")) {
            Intent qrCodeIntent = new Intent(MplPumpSelectionActivity.this, MplQRCodeScanActivity.class);
            if (mLocationData != null) {
                qrCodeIntent.putExtra("PUMP_NAME", mLocationData.getSiteName());
            }
            qrCodeIntent.putExtra("FROM_PUMP_SCREEN", true);
            qrCodeIntent.putExtra("from_pump_selection_screen", true);
            qrCodeIntent.putExtra("From Guest Checkout Flow", mFromGCOFlow);
            startActivity(qrCodeIntent);
            PreferenceUtil.instance().saveBooleanParam("QR_CODE_HELP_SCREEN", true);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MplPumpSelectionActivity.this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION);
            } else {
                Intent intent = new Intent(this, MplBarCodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FROM_PUMP_SCREEN", true);
                intent.putExtra("From Guest Checkout Flow", mFromGCOFlow);
                startActivity(intent);
            }
        }
        // Runs on every branch, including the permission request, so the slide animation plays
        // even when no activity is started here.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Shows the payment buttons that match a payment type. Germany and Bene always show the pay
     * button holder, hide Google Pay and the confirm button, and swap the checkout image for
     * Continue once any payment type is stored. Other product types branch on cardType and store
     * the type in PetroWebSocketDataHolder as they go.
     */
    private void setPaymentButtonUIBasedOnWallet(final String cardType) {

        if (Utility.isProductTypeGermany() || Utility.isProductTypeBene()) {
            payWithGooglePayBtn.setVisibility(View.GONE);
            if (!Utility.isProductTypeUk()) {
                setConfirmBtnText();
            }

            payPalButtonHolder.setVisibility(View.VISIBLE);
            mConfirmBtn.setVisibility(View.GONE);
            if (PetroWebSocketDataHolder.instance().getPaymentType() != null) {
                mCheckOutPayPalBtn.setVisibility(View.GONE);
                continueBtn.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty card type leaves every button as it is. The Quavavio flag is turned on only
            // in the credit branch.
            if (!TextUtils.isEmpty(cardType)) {
                // Google Pay shows the checkout layout, Continue and the pay holder, and hides the
                // checkout image.
                if (cardType.equalsIgnoreCase("G_PAY")) {
                    PetroWebSocketDataHolder.instance().setPaymentType("G_PAY");
                    payWithGooglePayBtn.setVisibility(View.GONE);
                    mChecklayout.setVisibility(View.VISIBLE);
                    continueBtn.setVisibility(View.VISIBLE);
                    mCheckOutPayPalBtn.setVisibility(View.GONE);
                    payPalButtonHolder.setVisibility(View.VISIBLE);
                } else if (cardType.equalsIgnoreCase("p")) {
                    PetroWebSocketDataHolder.instance().setPaymentType("p");
                    payWithGooglePayBtn.setVisibility(View.GONE);
                    if (Utility.getNectarStatus() && Utility.isProductTypeUk()) {
                        mChecklayout.setVisibility(View.VISIBLE);
                        mConfirmBtn.setVisibility(View.GONE);
                        mConfirmBtn.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.continue_btn));
                        payPalButtonHolder.setVisibility(View.VISIBLE);
                        continueBtn.setVisibility(View.VISIBLE);
                        mCheckOutPayPalBtn.setVisibility(View.GONE);
                    } else {
                        mConfirmBtn.setVisibility(View.GONE);
                        payPalButtonHolder.setVisibility(View.VISIBLE);
                    }
                    AppFlagHolder.getInstance().setQuavavioEnabled(false);
                } else {
                    if (Utility.isProductTypeNorway() && Utility.isProductTypeGermany() && !Utility.isProductTypeBene()) {
                        payWithGooglePayBtn.setVisibility(View.GONE);
                        mConfirmBtn.setVisibility(View.GONE);
                        payPalButtonHolder.setVisibility(View.VISIBLE);
                        AppFlagHolder.getInstance().setQuavavioEnabled(false);
                    } else {
                        // The stored payment type is overwritten with "CREDIT" whatever cardType
                        // held, for example "GIROPAY". The confirm button is shown unless UK
                        // Nectar status moves the user to Continue instead.
                        PetroWebSocketDataHolder.instance().setPaymentType("CREDIT");
                        payPalButtonHolder.setVisibility(View.GONE);
                        payWithGooglePayBtn.setVisibility(View.GONE);
                        if (Utility.getNectarStatus() && Utility.isProductTypeUk()) {
                            payPalButtonHolder.setVisibility(View.VISIBLE);
                            continueBtn.setVisibility(View.VISIBLE);
                            mCheckOutPayPalBtn.setVisibility(View.GONE);
                            mConfirmBtn.setVisibility(View.GONE);
                        } else {
                            mConfirmBtn.setVisibility(View.VISIBLE);
                        }
                        AppFlagHolder.getInstance().setQuavavioEnabled(true);
                    }
                }
            }
        }
    }

    /**
     * Requests redemption offers for the site and amount. The raw amount, currency sign included,
     * is saved first for the redemption dialog bundle. Then "$", pound, "kr" and euro markers are
     * removed, so "£30.00" is sent as "30.00". If both user id and token are the literal string
     * "null", it returns without a dialog or a request.
     */
    private void getOfferRedemptionServiceCall(String locationId, String preAuthAmount) {
        FirstFuelApplication.getInstance().setmPreAuthAmountDuringFueling(preAuthAmount);
        preAuthAmount = preAuthAmount.replace("$", "");
        preAuthAmount = preAuthAmount.replace("\u00a3", "");
        preAuthAmount = preAuthAmount.replace("kr", "");
        preAuthAmount = preAuthAmount.replace("\u20ac", "");

        String mUserId = PreferenceUtil.instance().getStringParam("USER_ID");
        String mAuthcode = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN");
        if ("null".equals(mUserId) && "null".equals(mAuthcode)) {
            return;
        }
        if (Utility.isNetworkAvailable(this)) {
            Utility.showProgressDialog(this);
            AppSessionHeaders.getInstance().setAuthToken(mAuthcode);
            // No callback is passed here. onEvent, subscribed while the activity is started, hides
            // the progress dialog when a RedeemOffersAPIResponse arrives.
            LoyaltyProvider.INSTANCE.showRedeemOffers(this, mUserId, locationId, preAuthAmount, AppSessionHeaders.getInstance());
        } else {
            Utility.showAlertMessage(this, $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.network_error_prompt2));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through $InternalALPlugin.wrap before the activity uses it.
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }

    /**
     * Never calls super, so the system default never closes the screen on its own. Coming from
     * confirm payment, it reopens that screen and clears the flag. On the QR path it marks the QR
     * screen, drops pump info when location is off, and reopens the QR scan screen without
     * finishing. Otherwise it returns to MplBaseActivity with a dashboard refresh and clears the
     * shared pump list. While the tips overlay shows, only the first case acts.
     */
    @Override
    public void onBackPressed() {
        AnalyticsTracker.get().selectPumpScreenBackButton();
        if (PreferenceUtil.instance().getBooleanParam("From Confirm Payment Screen")) {
            startActivity(IntentUtility.getConfirmPaymentScreenIntent(MplPumpSelectionActivity.this, mPumpNum, mLocationId, isFromQRCode, true,
                    getIntent().getExtras().containsKey("redeem_offer_response") ? getIntent().getExtras().getString("redeem_offer_response") : "",
                    getIntent().getExtras().getString("PumpInfoUsingGeoLocation")));
            PreferenceUtil.instance().saveBooleanParam("From Confirm Payment Screen", false);
        } else if (isFromQRCode && !mOverlayShowing) {
            if (!isLocationEnabled) {
                FirstFuelApplication.setPumpInfo(null);
            }
            PreferenceUtil.instance().saveBooleanParam("IS_FROM_QR_CODE_SCREEN", true);
            if (isFromQRCode) {
                Intent qrCodeIntent = new Intent(MplPumpSelectionActivity.this, MplQRCodeScanActivity.class);
                if (mLocationData != null) {
                    qrCodeIntent.putExtra("PUMP_NAME", mLocationData.getSiteName());
                }
                qrCodeIntent.putExtra("FROM_PUMP_SCREEN", true);
                qrCodeIntent.putExtra("from_pump_selection_screen", true);
                qrCodeIntent.putExtra("From Guest Checkout Flow", mFromGCOFlow);
                startActivity(qrCodeIntent);
            } else {
                FirstFuelApplication.getInstance().setClubcardInfo(null);
                FirstFuelApplication.getInstance().setmPreAuthAmountDuringFueling(null);
                startActivity(new Intent(MplPumpSelectionActivity.this, MplBaseActivity.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else if (!mOverlayShowing) {
            FirstFuelApplication.getInstance().setDashboardRefresh(true);
            startActivity(new Intent(MplPumpSelectionActivity.this, MplBaseActivity.class));
            finish();
            FirstFuelApplication.getInstance().setmPumpList(null);
            overridePendingTransition(android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
        }
    }

    /**
     * Binds every view and listener that setUI and the flow methods rely on, so it must run before
     * setUI. Pay inside makes the gallery layout INVISIBLE, which keeps its space. UK with Nectar
     * status shows Continue with the pay holder instead of the checkout image.
     */
    private void initView() {
        if (Utility.isProductTypeGermany() || Utility.isProductTypeUk() || Utility.isProductTypeBene()) {
            Utility.darkenStatusBar(MplPumpSelectionActivity.this, R.color.notification_status_bar);
        }
        mCheckOutPayPalBtn = findViewById(R.id.payment_paypal_btn);
        continueBtn = findViewById(R.id.continue_btn);
        mChecklayout = findViewById(R.id.payment_checkout_layout);
        mChecklayout.setOnClickListener(MplPumpSelectionActivity.this);
        mCancelBtn = findViewById(R.id.cancel_btn);
        mCancelBtn.setOnClickListener(MplPumpSelectionActivity.this);
        payPalButtonHolder = findViewById(R.id.pay_with_paypal_btn);
        mHeaderText = findViewById(R.id.header_station_name_text);
        mSelectPumpTv = findViewById(R.id.pump_select_text);
        mSelectPumpSecondDescTv1 = findViewById(R.id.pump_select_vehicle_text_1);
        mSinglePumpNumberTv = findViewById(R.id.singlePumpNumber_tv);
        mFirstDivider = findViewById(R.id.pump_selection_divider_1);
        mSecondDivider = findViewById(R.id.pump_selection_divider_2);
        mHeaderBackBtn = findViewById(R.id.header_back_btn);
        mHeaderMailBtn = findViewById(R.id.header_right_btn_cross);
        mPumpNumberGallery = findViewById(R.id.pump_select_gallery);
        mPumpTv = findViewById(R.id.singlePump_tv);
        mConfirmBtn = findViewById(R.id.pump_select_confirm_btn);
        mTipImageView = findViewById(R.id.tips_image_view);
        payWithGooglePayBtn = findViewById(R.id.pay_with_google_pay_btn);
        textPumpNumber = (TextView) findViewById(R.id.text_pump_number);
        textScrollPumpNumber = (TextView) findViewById(R.id.text_scroll_pump_number);
        RelativeLayout pumpGalleryLayout = (RelativeLayout)findViewById(R.id.pump_gallery_activity);

        if(AppFlagHolder.getInstance().isPayInsideEnabled()){
            pumpGalleryLayout.setVisibility(View.INVISIBLE);
        }else {
            pumpGalleryLayout.setVisibility(View.VISIBLE);
        }

        if (Utility.getNectarStatus() && Utility.isProductTypeUk()) {
            mCheckOutPayPalBtn.setVisibility(View.GONE);
            continueBtn.setVisibility(View.VISIBLE);
            payPalButtonHolder.setVisibility(View.VISIBLE);
        } else {
            continueBtn.setVisibility(View.GONE);
            mCheckOutPayPalBtn.setVisibility(View.VISIBLE);
        }
        mCheckOutPayPalBtn.setImageDrawable(AppCompatResources.getDrawable(this, R.drawable.check_out_paypal));
        mPumpNumberGallery.setOnItemSelectedListener(MplPumpSelectionActivity.this);
        mHeaderBackBtn.setOnClickListener(MplPumpSelectionActivity.this);
        mHeaderMailBtn.setOnClickListener(MplPumpSelectionActivity.this);
        mCheckOutPayPalBtn.setOnClickListener(MplPumpSelectionActivity.this);
        payPalButtonHolder.setOnClickListener(MplPumpSelectionActivity.this);
        payWithGooglePayBtn.setOnClickListener(this);
        // The confirm and Continue clicks reach onClick through an OnSingleClickListener built
        // with 3000, unlike the other buttons, which call this activity directly.
        mConfirmBtn.setOnClickListener(new OnSingleClickListener(MplPumpSelectionActivity.this, 3000));

        continueBtn.setOnClickListener(new OnSingleClickListener(MplPumpSelectionActivity.this, 3000));

        payWithGooglePayBtn.setOnClickListener(this);
        if (Utility.isProductTypeUk()) {
            mSelectPumpTv.setTextColor(ContextCompat.getColor(this, R.color.primeColor));
        }
    }

    @Override
    public void onClick(final View v) {
        // All pay-related ids share one path through handleButtonClick. The tip buttons increment
        // counter before passing it, so the first tap moves from 1 to 2 and the next one goes past
        // the last tip and removes the overlay.
        if (v.getId() == R.id.pump_select_confirm_btn || v.getId() == R.id.payment_checkout_layout ||
                v.getId() == R.id.payment_paypal_btn || v.getId() == R.id.continue_btn ||
                v.getId() == R.id.pay_with_paypal_btn) {
            handleButtonClick(v);
        } else if (v.getId() == R.id.header_back_btn) {
            Utility.applyBtnAnimation(this, mHeaderBackBtn);
            onBackPressed();
        } else if (v.getId() == R.id.cancel_btn) {
            Utility.applyBtnAnimation(this, mCancelBtn);
            Utility.showTransactionCancelPopUp(this, isFromQRCode);
        } else if (v.getId() == R.id.header_right_btn_cross) {
            Utility.applyBtnAnimation(this, mHeaderMailBtn);
            selectPumpEvents(mFromGCOFlow);
            navigateToQRCodeScanScreen();
        } else if (v.getId() == R.id.first_tip_got_it_btn ||
                v.getId() == R.id.third_tip_got_it_btn) {
            setTipImagesOnCount(++counter);
        } else if (v.getId() == payWithGooglePayBtn.getId()) {
            // Google Pay only records the payment type and the pump; it starts no navigation here.
            PetroWebSocketDataHolder.instance().setPaymentType("G_PAY");
            FirstFuelApplication.getInstance().setSelectedPumpNumber(mPumpNum);
            PreferenceUtil.instance().saveStringParam("PUMP_NUMBER", String.valueOf(mPumpNum));
        }
    }

    /**
     * Publishes mLocationData as the app-wide pump info, then sets the payWithPayPal and Quavavio
     * flags before handleScreenNavigation. Because && binds tighter than ||, the two pay-holder
     * ids always count as a payWithPayPal payment, while continue_btn counts only when the stored
     * type is "p". With a null type in the other branch, payWithPayPal keeps its previous value.
     */
    private void handleButtonClick(View view) {
        String paymentType = PetroWebSocketDataHolder.instance().getPaymentType();
        FirstFuelApplication.setPumpInfo(mLocationData);
        if (view.getId() == R.id.payment_paypal_btn ||
                view.getId() == R.id.pay_with_paypal_btn ||
                view.getId() == R.id.continue_btn && paymentType != null && paymentType.equalsIgnoreCase("p")) {
            AppLog.printLog("step one", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), paymentType != null ? paymentType.equalsIgnoreCase("p") : "getPaymentType is null");
            payWithPayPal = true;
            AppFlagHolder.getInstance().setQuavavioEnabled(false);
        } else {
            // Quavavio is switched on only for Mastercard or Visa, and is off for every other type.
            if (paymentType != null) {
                AppFlagHolder.getInstance().setQuavavioEnabled(false);
                payWithPayPal = false;
                if (paymentType.equalsIgnoreCase("p")) {
                    payWithPayPal = true;
                } else if (paymentType.equalsIgnoreCase(PaymentType.Mastercard.name()) || paymentType.equalsIgnoreCase(PaymentType.Visa.name())) {
                    AppFlagHolder.getInstance().setQuavavioEnabled(true);
                }
            }
            AppLog.printLog("step three", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), paymentType != null ? paymentType.equalsIgnoreCase("p") : "getPaymentType is null");
        }
        handleScreenNavigation();
    }

    /**
     * Order matters: the extras are read before setUI, which depends on mFromGCOFlow, and initView
     * runs before setUI touches the views. For logged-in non-guest users, card details are fetched
     * asynchronously; onResponse may later change the stored card and the buttons after setUI has
     * set them. geoLocationResponseJson defaults to "" and feeds the redemption dialog bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_selection_lyt);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mFromGCOFlow = extras.getBoolean("From Guest Checkout Flow");
            isFromPumpEdit = extras.getBoolean("FROM_PUMP_EDIT");
            geoLocationResponseJson = extras.getString("PumpInfoUsingGeoLocation", "");
        }
        MobileEventsNetworkManager.get().trackEvents("Mwise_F_pumpselection", this, CommonUtils.getEventList());
        initView();
        if(!mFromGCOFlow && Utility.isNetworkAvailable(MplPumpSelectionActivity.this)) {
            String mUserId = PreferenceUtil.instance().getStringParam("USER_ID");
            String mAuthcode = PreferenceUtil.instance().getStringParam("LOGGED_IN_USER_AUTH_TOKEN");
            if(!"null".equals(mUserId) && !"null".equals(mAuthcode)) {
                CardPaymentNetworkManager.cardDetails(this, mUserId, mAuthcode, this, false,
                        PreferenceUtil.instance().getStringParam("card_masking_key"));
            }
        }

        setUI();
        AppFlagHolder.getInstance().setIsFromPaymentChange(false);
        PreferenceUtil.instance().saveBooleanParam("IS_WELCOME_MESSAGE", false);
        mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        // Outside pump edit, the single pump number shows and the header button is hidden, unless
        // showQRCodeScanner brings it back for UK with site data. During pump edit, UK gets the QR
        // icon and other product types hide both views.
        if (!isFromPumpEdit) {
            mSinglePumpNumberTv.setVisibility(View.VISIBLE);
            mHeaderMailBtn.setVisibility(View.GONE);
            showQRCodeScanner();
        } else if (Utility.isProductTypeUk()) {
            mHeaderMailBtn.setImageResource(R.drawable.ic_qr_code);
            mHeaderMailBtn.setVisibility(View.VISIBLE);
        } else {
            mHeaderMailBtn.setVisibility(View.GONE);
            mSinglePumpNumberTv.setVisibility(View.GONE);
        }
        mHeaderBackBtn.setVisibility(View.VISIBLE);
        // App-wide pump info wins over mLocationData for the header. The pay-inside check below
        // then replaces the header with the pay-inside text and swaps the title layout.
        if (FirstFuelApplication.getPumpInfo() != null) {
            mHeaderText.setText(FirstFuelApplication.getPumpInfo().getSiteName());
        } else if (mLocationData != null) {
            mHeaderText.setText(mLocationData.getSiteName());
        }
        getRawData();
        if(AppFlagHolder.getInstance().isPayInsideEnabled()){
            mHeaderText.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.pay_inside_txt));
            findViewById(R.id.pay_inside_lyt).setVisibility(View.VISIBLE);
            findViewById(R.id.title_lyt).setVisibility(View.GONE);
        }

        // A successful loyalty result carrying "loyaltyCard" becomes a default Cards with that id.
        // Its JSON is stored as the clubcard info for later steps.
        addLoyaltyActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data != null && data.hasExtra("loyaltyCard")) {
                            String defaultCardHorizontalString = data.getStringExtra("loyaltyCard");
                            Cards card = new Cards();
                            card.setCardId(defaultCardHorizontalString);
                            card.setIsDefault(true);
                            String cardInfo = GsonUtil.toJson(card);
                            FirstFuelApplication.getInstance().setClubcardInfo(cardInfo);
                        }
                    }
                });

        // Confirming the device lock continues to authorization. Cancelling clears the credential
        // flag so a stale result cannot trigger success.
        deviceLockActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultcode = result.getResultCode();
                    if (resultcode == Activity.RESULT_OK) {
                        navigateToAuthorizationScreen();
                    } else if (resultcode == Activity.RESULT_CANCELED) {
                        isshowAuthenticationScreenCalled = false;
                    }
                });

        // After a successful PIN, a touch-id user gets the biometric prompt only for vendor 2, and
        // other vendor values stop here. Users without touch id go to authorization.
        setPinActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultcode = result.getResultCode();
                    if (resultcode == Activity.RESULT_OK) {
                        if (Utility.isTouchIdEnabled(MplPumpSelectionActivity.this)) {
                            vendorType = PreferenceUtil.getTouchIdVendor();
                            if (vendorType == 2) {
                                showBiometricPopupForActivity();
                            }
                        } else {
                            navigateToAuthorizationScreen();
                        }
                    }
                });

        // A successful credential check continues only when showAuthenticationScreen set the flag,
        // and it goes through onFingerPrintSuccess so the prompt flag is cleared too.
        deviceCredentialsActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    int resultcode = result.getResultCode();
                    if (resultcode == Activity.RESULT_OK) {
                        if (isshowAuthenticationScreenCalled) {
                            onFingerPrintSuccess();
                        }
                    } else if (resultcode == Activity.RESULT_CANCELED) {
                        isshowAuthenticationScreenCalled = false;
                    }
                });

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Each inflated view name and its attributes are given to $InternalALPlugin before the
        // default inflation runs.
        $InternalALPlugin.onCreateView(name, context, attrs);
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Sets up the screen for one of two paths. The location path (geo on, not QR) parses the site
     * JSON and shows the gallery. The QR path takes the location id from the extras, shows either
     * a single pump or the gallery depending on product type, and may fetch pump info.
     * loadGalleryData is called at the end in every case but only fills the gallery when location
     * is on and site data exists.
     */
    private void setUI() {
        isLocationEnabled = PreferenceUtil.instance().getBooleanParam("IS_GEO_LOCATION_SET");
        isFromQRCode = PreferenceUtil.instance().getBooleanParam("IS_FROM_QR_CODE_SCREEN");
        isTipsShown = PreferenceUtil.instance().getBooleanParam("IS_TIPS_SCREEN_SHOWN");
        isTipsShown = FirstFuelApplication.getInstance().isMshowContextualTips();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mPumpNum = extras.getString("pump_number");
            if (isLocationEnabled && !isFromQRCode) {
                setSelectPumpCardInfo();
                mLocationData = GsonUtil.fromJson(extras.getString("PumpInfoUsingGeoLocation"), PumpResponseData.class);
                if (mLocationData != null) {
                    mLocationId = mLocationData.getLocationId();
                }
                mFirstDivider.setVisibility(View.VISIBLE);
                mSecondDivider.setVisibility(View.VISIBLE);
                // Guest checkout takes the button state from the selected card type. Logged-in
                // users see the selection message, tips or notification, and buttons from the card
                // type (Germany and Norway use the stored payment type instead).
                if (mFromGCOFlow) {
                    setPaymentButtonUIBasedOnWallet(FirstFuelApplication.getInstance().getmSelectedCardTypeForFueling());
                    AnalyticsTracker.get().pumpSelection();
                } else {
                    findViewById(R.id.pump_selection_message).setVisibility(View.VISIBLE);
                    if (!isTipsShown) {
                        showTipsOverLay(false);
                    } else {
                        showInAppNotificationIfAny(mLocationData);
                    }
                    if (!Utility.isProductTypeUk()) {
                        if (mLocationData != null && !TextUtils.isEmpty(mLocationData.getLocationId())
                                && mLocationData.getLocationId() != null) {
                            mLocationId = mLocationData.getLocationId();
                        }
                    }
                    if (!Utility.isProductTypeGermany() && !Utility.isProductTypeNorway()) {
                        setPaymentButtonUIBasedOnWallet(FirstFuelApplication.getInstance().getmSelectedCardTypeForFueling());
                    } else {
                        setPaymentButtonUIBasedOnWallet(PetroWebSocketDataHolder.instance().getPaymentType());
                    }
                    AnalyticsTracker.get().selectPumpScreen();
                }
            } else {
                // On the QR path, product types other than Germany and Bene switch to the single
                // "your pump" layout and hide the gallery, header button, back button and
                // dividers.
                mLocationId = extras.getString("Location_ID");
                if (!Utility.isProductTypeGermany() && !Utility.isProductTypeBene()) {
                    mPumpTv.setVisibility(View.VISIBLE);
                    mSelectPumpTv.setText($InternalALPlugin.getStringNoDefaultValue(this, R.string.your_pump_title));
                    mSelectPumpSecondDescTv1.setVisibility(View.GONE);
                    mSinglePumpNumberTv.setVisibility(View.VISIBLE);
                    mSinglePumpNumberTv.setText(mPumpNum);
                    mFirstDivider.setVisibility(View.GONE);
                    mSecondDivider.setVisibility(View.GONE);
                    mPumpNumberGallery.setVisibility(View.GONE);
                    mHeaderMailBtn.setVisibility(View.GONE);
                    mHeaderBackBtn.setVisibility(View.GONE);
                    handleScrollPumpNumberText(View.GONE, textPumpNumber, textScrollPumpNumber);
                } else {
                    AnalyticsTracker.get().selectPumpScreen();
                    showPumpGalaryAfterScanQRCode();
                    if (Utility.isProductTypeBene()) {
                        MobileEventsNetworkManager.get().trackEvents("SiteCheckin", this, CommonUtils.getEventList());
                    }
                }
                // Guest checkout fetches guest pump info only for UK with a positive pump number;
                // otherwise an alert points back to QR scanning. For logged-in users, UK with a
                // valid number, and any Germany or Bene number, triggers the fetch, while other
                // invalid cases show the alert.
                if (mFromGCOFlow) {
                    AnalyticsTracker.get().launchYourPumpScreen();
                    if (Utility.isProductTypeUk() && validatePumpNumber(mPumpNum)) {
                        getGCOPumpInfoFromQRCodeScan(getPblNumber(), mPumpNum);
                    } else {
                        displayPumpSelectionDisplayAlert();
                    }
                    continueBtn.setText($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.pump_selection_confirm_btn));
                } else {
                    if (Utility.isProductTypeUk()) {
                        AnalyticsTracker.get().yourPumpScreen();
                    }
                    if (Utility.isProductTypeUk() && validatePumpNumber(mPumpNum)) {
                        getPumpInfoFromQRCodeScan(getPblNumber(), mPumpNum);
                    } else if (!Utility.isProductTypeGermany() && !Utility.isProductTypeBene()) {
                        displayPumpSelectionDisplayAlert();
                    } else {
                        getPumpInfoFromQRCodeScan(getPblNumber(), mPumpNum);
                    }
                    // The scanned-pump card is cached and any clubcard info cleared. Bene also
                    // reports the QR site check-in with the location id.
                    setYourPumpCardInfo();
                    FirstFuelApplication.getInstance().setClubcardInfo(null);
                    if (Utility.isProductTypeBene()) {
                        List<EventDataList> eventList = CommonUtils.getEventList();
                        eventList.add(new EventDataList("siteId", mLocationId));
                        MWiseTask.updateEvents("PumpSelectionScanQR",
                                new EventPostRequest(PreferenceUtil.instance().getStringParam("USER_ID"),
                                        FirstFuelApplication.getInstance().getmEmailId(), eventList));
                    }
                }
                if (Utility.isProductTypeUk()) {
                    setPaymentButtonUIBasedOnWallet(FirstFuelApplication.getInstance().getmSelectedCardTypeForFueling());
                } else {
                    setPaymentButtonUIBasedOnWallet(PetroWebSocketDataHolder.instance().getPaymentType());
                }
            }
        }
        loadGalleryData();
    }

    /**
     * Asks the Braintree DataCollector for device data using the app's auth token. The collected
     * data is stored asynchronously in PetroWebSocketDataHolder. Any exception while setting this
     * up is only logged, and the screen carries on without the data.
     */
    private void getRawData() {
        try {
            BraintreeClient braintreeClient = new BraintreeClient(this, FirstFuelApplication.getInstance().getMplPaypalAuthToken());
            DataCollector dataCollector = new DataCollector(braintreeClient);
            dataCollector.collectDeviceData(this, (deviceData, error) -> {
                PetroWebSocketDataHolder.instance().setPaypalRawData(deviceData);
            });
        } catch (Exception e) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), e);
        }
    }

    /**
     * Launched through setPinActivityResultLauncher so a successful PIN continues the flow.
     * source_screen tells the PIN screen which class opened it.
     */
    private void navigateToPinEntryActivity() {
        Intent pinIntent = new Intent(MplPumpSelectionActivity.this, MplPinEntryActivity.class);
        pinIntent.putExtra("source_screen", MplPumpSelectionActivity.class.getSimpleName());
        pinIntent.putExtra("isSessionTimedOut", false);
        setPinActivityResultLauncher.launch(pinIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Navigates to the authorization screen, or to the pay inside QR code screen when pay inside is enabled.
     */
    private void navigateToAuthorizationScreen() {
        // Both branches first mark the payment attributes as fingerprint fuelling mode when they
        // exist; the same logic is repeated in showConfirmation.
        if(AppFlagHolder.getInstance().isPayInsideEnabled()){
            if (FirstFuelApplication.getInstance().getPaymentAwsAttributes() != null) {
                FirstFuelApplication.getInstance().getPaymentAwsAttributes().setFingerPrintModeFuel(true);
            }
            startActivity(new Intent(this, MplPayInsideQRCodeActivity.class));
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }else {
            if (FirstFuelApplication.getInstance().getPaymentAwsAttributes() != null) {
                FirstFuelApplication.getInstance().getPaymentAwsAttributes().setFingerPrintModeFuel(true);
            }
            navigateToAuthorizeScreen();
        }
    }

    /**
     * Starts authorization without finishing, so back returns to this screen.
     */
    private void navigateToAuthorizeScreen() {
        Intent intent = new Intent(this,
                MplAuthorizationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }

    /**
     * The result, a possible loyalty card id, is handled by addLoyaltyActivityResultLauncher.
     */
    private void navigateToAddLoyaltyScreen() {
        Intent intent = new Intent(this,
                MplAddLoyaltyCardActivity.class);
        intent.putExtra("skip_paypal_inter_screen", true);
        addLoyaltyActivityResultLauncher.launch(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Method to show fingerPrint popup
     */
    private void showFingerPrintPopUp() {
        // With touch id on, only vendor 2 leads anywhere: payWithPayPal payments and users with
        // the cards preference get the biometric prompt, and others get the PIN screen. Any other
        // vendor value does nothing. With touch id off, a required secure PIN leads to the device
        // lock for payWithPayPal payments and to PIN entry otherwise; with no PIN required, it
        // goes to authorization.
        if (Utility.isTouchIdEnabled(MplPumpSelectionActivity.this)) {
            vendorType = PreferenceUtil.getTouchIdVendor();
            if (vendorType == 2) {
                if (payWithPayPal) {
                    showBiometricPopupForActivity();
                } else {
                    if (PreferenceUtil.instance().getBooleanParam("touch_id_user_pref_key_for_cards")) {
                        AppLog.printLog("nopay", AppLog.getClassName(), AppLog.getMethodName(),
                                AppLog.getLineNumber(), String.valueOf(payWithPayPal));
                        showBiometricPopupForActivity();
                    } else {
                        navigateToPinEntryActivity();
                    }
                }
            }
        } else {
            if (Config.isSecurePinRequired()) {
                AppLog.printLog("payWithPayPal", AppLog.getClassName(), AppLog.getMethodName(),
                        AppLog.getLineNumber(), String.valueOf(payWithPayPal));
                if (payWithPayPal) {
                    launchDeviceLockUI();
                } else {
                    navigateToPinEntryActivity();
                }
            } else {
                navigateToAuthorizationScreen();
            }
        }
    }

    /**
     * Set in handleButtonClick and read by confirmCheckout, showFingerPrintPopUp and
     * launchDeviceLockUI to pick between device lock, PIN and authorization.
     */
    private boolean payWithPayPal;

    /**
     * Current tip step, starting at 1. showTipsOverLay can jump it to 2, each got-it tap adds one,
     * and any value above 2 removes the overlay. It is never reset.
     */
    private int counter = 1;

    @EventHandler(threadMode = ThreadMode.MAIN)
    public void onEvent(RedeemOffersAPIResponse redeemOffersAPIResponse) {
        Utility.hideProgressDialog();
        RedemptionOffers redemptionOffers = redeemOffersAPIResponse.getApiResponse();
        if (redemptionOffers != null && redemptionOffers.getResponseData() != null) {
            if (Utility.getOfferRedeemStatus()) {
                if (FirstFuelApplication.getInstance().isNectarCardAdded() &&
                        FirstFuelApplication.getInstance().isCardVerified()) {
                    handleRedeemOfferResponse(redemptionOffers.getResponseData());
                } else {
                    loadConfirmPaymentScreen();
                }
            } else {
                handleRedeemOfferResponse(redemptionOffers.getResponseData());
            }
        } else {
            loadConfirmPaymentScreen();
        }
    }

    @Override
    public void onErrorResponse(Response errorResponse) {
    }

    /**
     * With at least one offer, the timer is stopped and the points redemption dialog opens. Its
     * bundle carries the pump, location, offers JSON, the pre-auth amount with its currency sign,
     * the QR flag and the raw geo JSON. With a null or empty offer list, it logs that no
     * redemption was shown and continues to the confirm screens.
     */
    private void handleRedeemOfferResponse(ResponseData responseData) {
        if (responseData.getRedeemOffers() != null &&
                responseData.getRedeemOffers().size() > 0) {
            List<RedeemOffer> mRedeemOffers = responseData.getRedeemOffers();

            if (mRedeemOffers != null && mRedeemOffers.size() > 0) {
                countDownTimer.stopTimer();
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_PUMP_SCREEN", true);
                bundle.putString("pump_number", mPumpNum);
                bundle.putString("Location_ID", mLocationId);
                bundle.putString("redeem_offer_response", GsonUtil.toJson(responseData));
                bundle.putString("preAuthAmount", FirstFuelApplication.getInstance().getmPreAuthAmountDuringFueling());
                bundle.putBoolean("FROM_QRCODE_SCREEN", isFromQRCode);
                bundle.putString("PumpInfoUsingGeoLocation", geoLocationResponseJson);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                PointsRedemptionDialogFragment.newInstance(bundle)
                        .show(ft, PointsRedemptionDialogFragment.class.getSimpleName());
            }
        } else {
            AnalyticsTracker.get().redeemNotDisplay();
            loadConfirmPaymentScreen();
        }
    }

    /**
     * The parameters shadow the fields of the same name; callers always pass those fields.
     */
    private void handleScrollPumpNumberText(int visible, TextView textPumpNumber, TextView textScrollPumpNumber) {
        textPumpNumber.setVisibility(visible);
        textScrollPumpNumber.setVisibility(visible);
    }

    /**
     * <p>This method handles the UI updates of the ADAPTER based on the pump number selection.
     *
     * @param v Pass the Current Selection View reference
     */
    private void handleAdapterUpdate(View v) {
        // Uses the text inside the selected gallery view when there is one, and mPumpNum
        // otherwise, then refreshes the adapter so the chosen item can be drawn differently.
        if (v != null) {
            TextView selectedPumpNumberTv = v.findViewById(R.id.pump_select_adapter_pumpNumber_text);
            mPumpScaleAdapter.updateAdapter(selectedPumpNumberTv.getText().toString());
        } else {
            mPumpScaleAdapter.updateAdapter(mPumpNum);
        }
        mPumpScaleAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration here is paired with unregister in onStop, so offer responses only reach
        // onEvent while the screen is started. When isFingerprintPromptShown() reports true, the
        // biometric prompt is shown again.
        EventDispatcher.register(this);
        if (isFingerprintPromptShown()) {
            showBiometricPopupForActivity();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventDispatcher.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Detaches the tips overlay before super if it is still attached, since the window manager
        // would otherwise keep the view after the activity is gone.
        if (mOverlayShowing && tipsPopUpView != null && windowManager != null) {
            windowManager.removeView(tipsPopUpView);
            mOverlayShowing = false;
        }
        super.onDestroy();
    }

    /**
     * Step 1 highlights the first dot and step 2 the second; any other step leaves the dots as
     * they are. On the QR path, product types other than Germany and Bene hide the first dot. Any
     * exception, for example from dots not yet bound, is only logged.
     */
    private void setProgressIndicator(int counter) {
        try {
            switch (counter) {
                case 1:
                    mFirstTipProgressIndicator.setImageDrawable(
                            AppCompatResources.getDrawable(this, R.drawable.circle_dot_enabled));
                    mSecondTipProgressIndicator.setImageDrawable(
                            AppCompatResources.getDrawable(this, R.drawable.circle_dot_disabled));
                    break;
                case 2:
                    mFirstTipProgressIndicator.setImageDrawable(
                            AppCompatResources.getDrawable(this, R.drawable.circle_dot_disabled));
                    mSecondTipProgressIndicator.setImageDrawable(
                            AppCompatResources.getDrawable(this, R.drawable.circle_dot_enabled));
                    break;
            }
            if (isFromQRCode && !Utility.isProductTypeGermany() && !Utility.isProductTypeBene()) {
                mFirstTipProgressIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), e);
        }
    }

    /**
     * Step 1 shows the first tip with its image, and step 2 shows the third tip layout and sets
     * the close button to the get-started text. Any higher step removes the overlay.
     */
    private void setTipImagesOnCount(int counter) {
        switch (counter) {
            case 1:
                mFirstTipLyt.setVisibility(View.VISIBLE);
                mThirdTipLyt.setVisibility(View.GONE);
                tip1ImageWith.setVisibility(View.VISIBLE);
                break;

            case 2:
                mThirdTipText.setVisibility(View.VISIBLE);
                $InternalALPlugin.setText(mTipsCloseBtn, R.string.get_started_btn);
                mFirstTipLyt.setVisibility(View.GONE);
                mThirdTipLyt.setVisibility(View.VISIBLE);
                break;
            default:
                // all tips seen: remove the overlay
                if (tipsPopUpView != null) {
                    windowManager.removeView(tipsPopUpView);
                    mOverlayShowing = false;
                    // The in-app notification that was skipped when the overlay opened is shown
                    // now that the tips are gone.
                    showInAppNotificationIfAny(mLocationData);
                }
        }

        // Runs for every step, including the removal case, where the dots stay as they were.
        setProgressIndicator(counter);
    }

    @Override
    public void onPasswordAuthentication() {
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(false);
        showAuthenticationScreen();
    }

    @Override
    public void onFingerPrintSuccess() {
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(false);
        showConfirmation();
    }

    @Override
    public void onFingerPrintFailed() {
        FirstFuelApplication.getInstance().setmIsFingerprintPromptShown(false);
    }

    /**
     * Same routing as navigateToAuthorizationScreen: pay inside opens the QR code screen,
     * otherwise authorization, with fingerprint fuelling mode set first when payment attributes
     * exist.
     */
    private void showConfirmation() {
        if(AppFlagHolder.getInstance().isPayInsideEnabled()){
            if (FirstFuelApplication.getInstance().getPaymentAwsAttributes() != null) {
                FirstFuelApplication.getInstance().getPaymentAwsAttributes().setFingerPrintModeFuel(true);
            }
            startActivity(new Intent(this, MplPayInsideQRCodeActivity.class));
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }else {
            if (FirstFuelApplication.getInstance().getPaymentAwsAttributes() != null) {
                FirstFuelApplication.getInstance().getPaymentAwsAttributes().setFingerPrintModeFuel(true);
            }
            navigateToAuthorizeScreen();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Keeps the pump number text of the view currently held by the gallery visible.
        View view = parent.getSelectedView();
        TextView textView = view.findViewById(R.id.pump_select_adapter_pumpNumber_text);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles item selection in the Gallery: restarts the session timer, sets the
     * chosen pump number and updates the Continue button state.
     * Based on this change, handle the Adapter view to enable background.
     *
     * @param parent   Pass the Current DataSet
     * @param view     Current View
     * @param position Selected Item for further processing.
     * @param id       ID Value
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        countDownTimer.restartTimer(300000, MplPumpSelectionActivity.this);
        // The gallery's own selected view replaces the view passed in, and that view is what
        // handleAdapterUpdate reads the pump text from.
        view = parent.getSelectedView();
        final View myView = view;
        handlePumpSelection(position);
        handleAdapterUpdate(myView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // When camera access is granted, the choice is recorded and the scanner opens. A denial
        // without a rationale to show records the refusal. The settings dialog appears only from
        // the second such denial on, because CAMERA_PERMISSION_PREFERENCE becomes true after the
        // first one.
        if (requestCode == CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            SettingsPreferences.getInstance(this).saveBooleanParam("is_camera_access_allowed", true);
            Intent intent = new Intent(this, MplBarCodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("FROM_PUMP_SCREEN", true);
            intent.putExtra("From Guest Checkout Flow", mFromGCOFlow);
            startActivity(intent);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            SettingsPreferences.getInstance(this).saveBooleanParam("is_camera_access_allowed", false);
            if (PreferenceUtil.instance().getBooleanParam("CAMERA_PERMISSION_PREFERENCE")) {
                Utility.showDialogToEnableCamera(this);
            }
            PreferenceUtil.instance().saveBooleanParam("CAMERA_PERMISSION_PREFERENCE", true);
        }
    }

    private void setYourPumpCardInfo() {
        // When the screen was opened from MplConfirmPaymentActivity, the your-pump card cached
        // earlier is kept rather than replaced by the holder's current card.
        if (!MplConfirmPaymentActivity.class.getSimpleName().equalsIgnoreCase(getIntent().getStringExtra("source_screen"))) {
            FirstFuelApplication.getInstance().setmYourPumpCardInfo(PetroWebSocketDataHolder.instance().getPayCardInfo());
        }
    }

    private void setSelectPumpCardInfo() {
        // Same rule as setYourPumpCardInfo, for the card used on the location path.
        if (!MplConfirmPaymentActivity.class.getSimpleName().equalsIgnoreCase(getIntent().getStringExtra("source_screen"))) {
            FirstFuelApplication.getInstance().setmSelectPumpCardInfo(PetroWebSocketDataHolder.instance().getPayCardInfo());
        }
    }

    private void setSelectedCardType() {
        // Maps the stored card's account type to the payment type code, e.g. PAYPAL to "p" and
        // GOOGLE_PAY to "G_PAY". An unknown type leaves "", and Quavavio is turned on only for
        // CREDIT.
        Cards cardInfo = null;
        if (isFromQRCode) {
            cardInfo = FirstFuelApplication.getInstance().getmYourPumpCardInfo();
        } else {
            cardInfo = FirstFuelApplication.getInstance().getmSelectPumpCardInfo();
        }
        String cardType = "";
        // Without a cached card for the current path, nothing changes, not even the Quavavio flag.
        // With one, the flag is cleared first and the switch below may turn it back on.
        if (cardInfo != null) {
            AppFlagHolder.getInstance().setQuavavioEnabled(false);
            if (cardInfo.getAccountType() != null) {
                switch (cardInfo.getAccountType()) {
                    case "PAYPAL":
                        cardType = "p";
                        break;
                    case "GOOGLE_PAY":
                        cardType = "G_PAY";
                        break;
                    case "GIROPAY":
                        cardType = "GIROPAY";
                        break;
                    case "BANCONTACT":
                        cardType = $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.ct_bancontact);
                        break;
                    case "IDEAL":
                        cardType = $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.ct_ideal);
                        break;
                    case "CREDIT":
                        // For CREDIT, the value passed on is the card's own card type, not the
                        // word "CREDIT". handleButtonClick later compares that value against the
                        // Mastercard and Visa enum names.
                        cardType = cardInfo.getCardType();
                        AppFlagHolder.getInstance().setQuavavioEnabled(true);
                        break;
                }
            }

            // Runs on every onResume as well, so the buttons are rebuilt from the cached card each
            // time the screen returns.
            PetroWebSocketDataHolder.instance().setPaymentType(cardType);
            setPaymentButtonUIBasedOnWallet(cardType);

        }
    }

    private void setConfirmBtnText() {
        // Germany and Bene get the continue label and every other product type the location button
        // label. setPaymentButtonUIBasedOnWallet calls this only inside its Germany/Bene branch.
        if (Utility.isProductTypeGermany() || Utility.isProductTypeBene()) {
            mConfirmBtn.setText($InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.continue_btn));
        } else {
            mConfirmBtn.setText($InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.loc_button));
        }
    }

    @Override
    public void onResponse(Call<CommonResponse> call, Response response) {
        if (response != null) {
            CommonResponse commonResponse = (CommonResponse) response.body();
            if (commonResponse != null) {
                if (commonResponse.getResponseData() != null) {
                    List<Cards> cardList = commonResponse.getResponseData().getCards();
                    if (cardList != null) {
                        Iterator<Cards> iterator = cardList.listIterator();
                        while (iterator.hasNext()) {
                            Cards card = iterator.next();
                            if (card.getAccountType().equalsIgnoreCase("LOYALTY")) {
                                iterator.remove();
                            }
                        }

                        for (int i = 0; i < cardList.size(); i++) {
                            if (cardList.get(i).getIsDefault()) {
                                if (cardList.get(i).getAccountType().equalsIgnoreCase("PAYPAL") || cardList.get(i).getAccountType().equalsIgnoreCase("GOOGLE_PAY") || cardList.get(i).getAccountType().equalsIgnoreCase("GIROPAY") || cardList.get(i).getAccountType().equalsIgnoreCase("CREDIT")
                                        || cardList.get(i).getAccountType().equalsIgnoreCase("BANCONTACT") || cardList.get(i).getAccountType().equalsIgnoreCase("IDEAL")) {
                                    PetroWebSocketDataHolder.instance().setPayCardInfo(GsonUtil.toJson(cardList.get(i)));
                                    FirstFuelApplication.getInstance().setmSelectedCardTypeForFueling(PetroWebSocketDataHolder.instance().getPayCardInfo().getCardType());

                                    // The QR flag is re-read from preferences, since the response
                                    // can arrive after confirmCheckout or onBackPressed has
                                    // changed it.
                                    isFromQRCode = PreferenceUtil.instance().getBooleanParam("IS_FROM_QR_CODE_SCREEN");
                                    if (isFromQRCode) {
                                        setYourPumpCardInfo();
                                    } else {
                                        setSelectPumpCardInfo();
                                    }
                                    setSelectedCardType();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(Call<CommonResponse> call, Throwable t) {

    }

    /**
     * Analytics only: guest checkout logs the pump QR event, Bene logs nothing, and other product
     * types log the QR button event, plus a camera event for UK.
     */
    private void selectPumpEvents(boolean fromGCO) {
        if (fromGCO) {
            AnalyticsTracker.get().pumpSelectQR();
        } else {
            if (!Utility.isProductTypeBene()) {
                AnalyticsTracker.get().selectPumpQRBtn();
                if (Utility.isProductTypeUk()) {
                    AnalyticsTracker.get().selectPumpCamera();
                }
            }
        }
    }

    /**
     * Only the OK button has an action. It opens the QR scan screen with no extras, and this
     * screen stays open behind it.
     */
    private void displayPumpSelectionDisplayAlert() {
        DialogUtils.showAlert(
                this,
                null,
                $InternalALPlugin.getStringNoDefaultValue(this, R.string.pump_selection_message_txt),
                $InternalALPlugin.getStringNoDefaultValue(this, R.string.global_ok_btn_txt),
                (dialog, which) -> startActivity(new Intent(MplPumpSelectionActivity.this,
                        MplQRCodeScanActivity.class)), null, null,
                R.style.alertDialogThemeCustom);
    }

    /**
     * Switches the QR path to the gallery layout and forces isLocationEnabled to true. The gallery
     * fills only if mLocationData is already set, so setUI's early call may show an empty gallery
     * until a pump-info response calls this again. Bene also reports the pump choice step with the
     * site number.
     */
    private void showPumpGalaryAfterScanQRCode() {
        if (Utility.isProductTypeBene()) {
            List<EventDataList> eventList = CommonUtils.getEventList();
            eventList.add(new EventDataList("siteId", getPblNumber()));
            CommonUtils.updateMWise("PumpSelectionChoosePump", eventList);
        }
        mSelectPumpSecondDescTv1.setVisibility(View.GONE);
        mSinglePumpNumberTv.setVisibility(View.GONE);
        mFirstDivider.setVisibility(View.VISIBLE);
        mSecondDivider.setVisibility(View.VISIBLE);
        mPumpNumberGallery.setVisibility(View.VISIBLE);
        handleScrollPumpNumberText(View.VISIBLE, textPumpNumber, textScrollPumpNumber);
        mPumpTv.setVisibility(View.GONE);
        isLocationEnabled = true;
        loadGalleryData();
    }

    /**
     * Guest version of the pump-info fetch. It uses common request headers instead of a user
     * token, does not show tips or notifications, and handles errors the same way.
     */
    private void getGCOPumpInfoFromQRCodeScan(final String pblNumber, final String pumpNumber) {
        if (Utility.isNetworkAvailable(MplPumpSelectionActivity.this)) {
            Call<PumpInfo> caller = UrlUtility.getServiceInstance(MplPumpSelectionActivity.this, AppConstants.getCommonRequestHeaders())
                    .getGCOPumpInfoServiceCall(UrlUtility.getGCOPumpInfo(pblNumber, pumpNumber, isFromQRCode));
            Utility.showProgressDialog(MplPumpSelectionActivity.this);
            caller.enqueue(new Callback<PumpInfo>() {
                @Override
                public void onFailure(Call<PumpInfo> call, Throwable t) {
                    Utility.hideProgressDialog();
                    Utility.showNetworkFailureAlertMessage(MplPumpSelectionActivity.this);
                }

                @Override
                public void onResponse(Call<PumpInfo> call, Response<PumpInfo> response) {
                    Utility.hideProgressDialog();
                    if (response.isSuccessful() && response.body() != null) {
                        PumpInfo pumpInfo = response.body();
                        handlePumInfoResponseFromQRCodeScan(pumpInfo);
                    } else if (response.errorBody() != null) {
                        try {
                            CommonResponse commonResponse = GsonUtil.fromJson(response.errorBody().string(), CommonResponse.class);
                            if (commonResponse != null) {
                                AnalyticsTracker.get().logUCOMErrorEvents(commonResponse.getuComstatusCode(),
                                        commonResponse.getStatusCode(),
                                        commonResponse.getMessage());
                                if (Utility.isProductTypeBene()) {
                                    CommonUtils.uComErrorMwise(MplPumpSelectionActivity.this, MWiseTask.getUCOMErrorEventName(commonResponse.getuComstatusCode()),
                                            commonResponse.getuComstatusCode(), commonResponse.getStatusCode(), commonResponse.getMessage());
                                }
                                Utility.handleErrorResponse(MplPumpSelectionActivity.this,
                                        commonResponse, "");
                            }
                        } catch (IOException e) {
                            AppLog.printLog(TAG, AppLog.getClassName(), AppLog.getMethodName(),
                                    AppLog.getLineNumber(), e);
                        }
                    }
                }
            });
        } else {
            Utility.showAlertMessage(MplPumpSelectionActivity.this,
                    $InternalALPlugin.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.network_error_prompt2));
        }

    }

    /**
     * True only for a positive integer: "12" passes, while "0" fails quietly. A non-number such as
     * "_", or null, throws inside parseInt, logs the no-pump event and returns false.
     */
    private boolean validatePumpNumber(final String pumpNumber) {
        boolean isValid = false;
        try {
            int mPmpNumber = Integer.parseInt(pumpNumber);
            if (mPmpNumber > 0) {
                isValid = true;
            }
        } catch (Exception e) {
            AnalyticsTracker.get().eventNoPump();
            isValid = false;
        }
        return isValid;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel is hidden while returning to confirm payment is pending. An empty local pump list
        // is restored from the shared copy when the adapter exists. The location-identify state is
        // cleared, with the navigation value set to the string "null". Finally the buttons are
        // rebuilt from the cached card.
        mCancelBtn.setVisibility(PreferenceUtil.instance().getBooleanParam("From Confirm Payment Screen") ? View.GONE : View.VISIBLE);
        if ((mGalleryList == null || mGalleryList.isEmpty()) && FirstFuelApplication.getInstance().getmPumpList() != null &&
                !FirstFuelApplication.getInstance().getmPumpList().isEmpty() && mPumpScaleAdapter != null) {
            mGalleryList = FirstFuelApplication.getInstance().getmPumpList();
            mPumpScaleAdapter.notifyDataSetChanged();
        }
        FirstFuelApplication.getInstance().setmLocationIdentifyPumpResponse(null);
        FirstFuelApplication.getInstance().setmLocationIdentifyNavigatiom("null");
        setSelectedCardType();
    }

    private void showInAppNotificationIfAny(PumpResponseData mLocationData) {
        // Shows the site's in-app notification only when both message and title are non-empty. The
        // negative button dismisses it and any other button opens the add-loyalty screen. The last
        // argument is 1 when a loyalty card is already added and 2 otherwise.
        if (mLocationData != null && !TextUtils.isEmpty(mLocationData.getInAppNotificaitionMsg()) && !TextUtils.isEmpty(mLocationData.getInAppNotificaitionTitle())) {
            final String msg = mLocationData.getInAppNotificaitionMsg();
            final String title = mLocationData.getInAppNotificaitionTitle();

            Utility.showAlertMessage(this, msg, title, (dialog, which) -> {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                } else {
                    navigateToAddLoyaltyScreen();
                }
            }, FirstFuelApplication.getInstance().isLoyaltyCardAdded() ? 1 : 2);
        }
    }

    private void showTipsOverLay(boolean isFromButterBar) {
        // The tips are marked as shown in preferences and in the application before anything else,
        // so later visits read the flag and show the notification instead. The tips layout is
        // inflated and attached directly to the window manager rather than to this activity's
        // layout.
        PreferenceUtil.instance().saveBooleanParam("IS_TIPS_SCREEN_SHOWN", true);
        FirstFuelApplication.getInstance().setMshowContextualTips(true);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tipsPopUpView = inflater.inflate(R.layout.tips_custom_lyt, null);
        mFirstTipLyt = tipsPopUpView.findViewById(R.id.tip1_lyt);
        mThirdTipLyt = tipsPopUpView.findViewById(R.id.tip3_lyt);
        mThirdTipText = tipsPopUpView.findViewById(R.id.tip3_help_text);

        mTipImageView = tipsPopUpView.findViewById(R.id.tips_image_view);
        mTipsCloseBtn = tipsPopUpView.findViewById(R.id.tips_close);
        View tip1Btn = tipsPopUpView.findViewById(R.id.first_tip_got_it_btn);
        Button tip2Btn = tipsPopUpView.findViewById(R.id.third_tip_got_it_btn);
        tip1Btn.setOnClickListener(this);
        tip2Btn.setOnClickListener(this);

        mFirstTipProgressIndicator = tipsPopUpView.findViewById(R.id.first_tip_indicator);
        mSecondTipProgressIndicator = tipsPopUpView.findViewById(R.id.second_tip_indicator);
        tip1ImageWith = tipsPopUpView.findViewById(R.id.tip1_image_with_bg);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // FLAG_NOT_FOCUSABLE is cleared again after construction, so the overlay can take focus,
        // while NOT_TOUCH_MODAL still lets touches outside it through.
        params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(tipsPopUpView, params);
        mTipImageView.setVisibility(View.VISIBLE);
        mTipsCloseBtn.setOnClickListener(this);

        mOverlayShowing = true;
        // When opened from a pump-info response, product types other than Germany and Bene hide
        // the second dot and start at tip 2.
        if (isFromButterBar && !Utility.isProductTypeGermany() && !Utility.isProductTypeBene()) {
            mSecondTipProgressIndicator.setVisibility(View.GONE);
            counter = 2;
        }
        setTipImagesOnCount(counter);
        PreferenceUtil.instance().saveBooleanParam("IS_TIPS_SCREEN_SHOWN", true);
    }

    /**
     * Set in onCreate and used by showAuthenticationScreen. launchDeviceLockUI and
     * isDeviceLockEnabled fetch their own KeyguardManager.
     */
    private KeyguardManager mKeyguardManager;
    private int vendorType;
    /**
     * Set to true only when showAuthenticationScreen launches a credential intent. Cancelling
     * either lock screen clears it, and only while it is true does a successful result continue to
     * confirmation.
     */
    private boolean isshowAuthenticationScreenCalled = false;

    /**
     * With a secure lock screen, it asks the user to confirm their device credential using the
     * unlock and confirm texts. Any exception while creating or launching that intent falls back
     * to authorization. Without a secure lock, payWithPayPal payments go to authorization and
     * others to PIN entry.
     */
    private void launchDeviceLockUI() {
        KeyguardManager mgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if (isDeviceLockEnabled()) {
            try {
                Intent intent =
                        mgr.createConfirmDeviceCredentialIntent($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.unlock_txt), $InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.confirm_pattern));
                deviceLockActivityResultLauncher.launch(intent);
            } catch (Exception e) {
                AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                        AppLog.getLineNumber(), e);
                navigateToAuthorizationScreen();
            }
        } else {
            if (payWithPayPal) {
                navigateToAuthorizationScreen();
            } else {
                navigateToPinEntryActivity();
            }
        }
    }

    /**
     * Returns KeyguardManager.isKeyguardSecure(). A ProviderException is logged and treated as no
     * secure lock.
     */
    private boolean isDeviceLockEnabled() {
        KeyguardManager mgr = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isDeviceLocked = false;
        try {
            isDeviceLocked = mgr.isKeyguardSecure();
        } catch (ProviderException pe) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), pe);
        }
        return isDeviceLocked;
    }

    /**
     * Builds the credential intent without a title or description. The platform returns null when
     * no secure lock is set, and in that case nothing is launched and the flag stays unchanged.
     */
    private void showAuthenticationScreen() {
        Intent intent = null;
        try {
            intent = mKeyguardManager.createConfirmDeviceCredentialIntent(null, null);
        } catch (ProviderException pe) {
            AppLog.printLog("Exception", AppLog.getClassName(), AppLog.getMethodName(),
                    AppLog.getLineNumber(), pe);
        }
        if (intent != null) {
            isshowAuthenticationScreenCalled = true;
            deviceCredentialsActivityResultLauncher.launch(intent);
        }
    }

    /**
     * Raw geo-location JSON from the intent, "" when absent, passed unchanged to the points
     * redemption dialog.
     */
    private String geoLocationResponseJson;

    /**
     * Moves the gallery back to the no-pump slot and reloads the stored PREAUTH amount, defaulting
     * to the resource value. The app-wide fuelling amount is replaced only when no payment change
     * is in progress, which keeps an amount chosen during a payment change.
     */
    public void refreshAccontLevelValues() {
        mPumpNumberGallery.setSelection(0);
        String preAuthAmount = PreferenceUtil.instance().getStringParam("PREAUTH",
                $InternalALPlugin.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        if (!AppFlagHolder.getInstance().isFromPaymentChange()) {
            FirstFuelApplication.getInstance().setmPreAuthAmountDuringFueling(preAuthAmount);
        }
    }
}
