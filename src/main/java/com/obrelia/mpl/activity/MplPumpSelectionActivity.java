/*
 * Runs the pump-selection step of a fuel purchase. It shows a site's pumps in a gallery, or one
 * pump taken from the launching intent, along with the pre-authorisation amount and buttons for
 * card, PayPal, Google Pay or Samsung Pay. It then sends the user through a fingerprint, app PIN
 * or device-credential check before the authorization or pay-inside screens. onCreate must bind
 * views in initViews before loadIntentState reads the intent, because loadIntentState writes to
 * those views and requests pump info over the network when only a pump number and location id
 * arrive. The amount, payment method, pump number and selected site are shared with other screens
 * through the FirstFuelApplication singleton and PreferenceStore. Results of screens started here
 * come back through onActivityResult by request code, and a first-visit tips overlay, attached
 * straight to the window manager, blocks back handling until its last step removes it.
 */
package com.obrelia.mpl.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.sydalio.android.Sydalio;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.DataCollector;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.SelectPumpScreenAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.offers.RedeemOffer;
import com.obrelia.mpl.model.offers.RedemptionOffers;
import com.obrelia.mpl.model.payment.extpayment.ExtPaymentHeader;
import com.obrelia.mpl.model.payment.extpayment.GooglePayPayLoad;
import com.obrelia.mpl.model.payment.extpayment.SamsungPayPayload;
import com.obrelia.mpl.model.pump.PumpInfo;
import com.obrelia.mpl.model.pump.PumpList;
import com.obrelia.mpl.model.pump.ResponseData;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.BiometricHelper;
import com.obrelia.mpl.utils.GooglePayUtils;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.AmountBoxControl;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

import java.security.ProviderException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.LoyaltyRedeemDialog;

/**
 * Acts as the click listener for every button bound below, as the gallery's selection listener, as
 * the receiver of the amount picked in AccountPickerDialogFragment through onDefaultMethodChange,
 * and as the listener for BiometricHelper outcomes, so most handlers that follow are reached from
 * views and helpers rather than called directly.
 */
public class MplPumpSelectionActivity extends MplCoreActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, AccountPickerDialogFragment.IDefaultPaymentListener, BiometricHelper.FingerPrintListener {

    Gallery pumpGallery;
    /**
     * Pump numbers as strings, sorted ascending by populatePumpGallery; positions here match
     * gallery positions, which onItemSelected relies on when it indexes this list.
     */
    List<String> pumpNumbers;
    SelectPumpScreenAdapter pumpAdapter;
    /**
     * The pump the user has chosen: taken from the intent in single-pump mode or from the gallery
     * in onItemSelected, then copied to the application and to the PUMP_NUMBER preference when a
     * payment path starts.
     */
    String pumpNumber;
    ImageView preAuthInfoIcon, paypalButton, carWashImage, samsungPayButton, firstTipIndicator, secondTipIndicator, thirdTipIndicator;
    LinearLayout tipButtonLayout, carWashLayout;
    Button continueButton;
    MplButton confirmButton;
    ImageButton headerBackButton, headerCrossButton;
    TextView headerText, pumpSelectText, pumpSelectVehicleText, addCarWashText, paymentDetailsText, singlePumpText,
            singlePumpNumberText, selectedAmountText, tip2AmountText, tip3HelpText, tipsActionText;
    private View carWashDivider;
    ViewGroup payWithPaypalLayout, checkoutLayout;
    View tipsLayout, pumpSelectionDivider1, pumpSelectionDivider2, googlePayButton;
    RelativeLayout tip1Layout, tip2Layout, tip3Layout, pumpGalleryLayout;
    /**
     * Site id used for analytics, the pump-info and offers requests and the confirm-payment
     * extras; it comes from the intent or from responseData, depending on the launch mode and
     * variant.
     */
    String locationId;
    ImageView tipsImageView, tip3FooterImage;
    LottieAnimationView tip1Animation, tip2Animation, tip3Animation;

    private static final String LOG_TAG = MplPumpSelectionActivity.class.getSimpleName();
    /**
     * Set only when startDeviceCredentialPrompt actually launches request 1; onActivityResult
     * treats an OK result for request 1 as a fingerprint success only while this is true, and a
     * cancel of that request clears it.
     */
    private boolean awaitingDeviceCredential = false;
    private final int defaultRequestCode = 100;
    WindowManager windowManager;
    /**
     * tipsOverlayShown makes onBackPressed ignore the back key while the overlay is up;
     * geoLocationSet switches between gallery mode and single-pump mode; fromQrCodeScreen and
     * tipsScreenShown are read from storage in loadIntentState.
     */
    boolean tipsOverlayShown, geoLocationSet, fromQrCodeScreen, tipsScreenShown;
    /**
     * Site data for the gallery, the car-wash controls and the header; it first comes from the
     * intent JSON in gallery mode and is replaced by applyPumpInfo once a pump-info response
     * arrives.
     */
    ResponseData responseData;
    KeyguardManager keyguardManager;
    private PaymentsClient paymentsClient;
    /**
     * Counts consecutive result-16 callbacks in handleAuthResult; it goes back to 0 on the third
     * one and on results 100, 0 and 8.
     */
    private int fingerprintAttempts;
    /**
     * Current page of the tips overlay, starting at 1; each got-it tap pre-increments it, and any
     * value past 3 makes showTipStep take the overlay down.
     */
    private int tipStep = 1;
    AlertDialog alertDialog = null;
    BraintreeFragment braintreeFragment;
    /**
     * Biometric status read from PreferenceStore before each biometric decision; in this class
     * only the value 2 leads to a fingerprint prompt.
     */
    private int authState;
    /**
     * creditSelected is set true only for the Google Pay and Samsung Pay button states and decides
     * whether the payment-details screen gets a card extra; payingWithPaypal steers the PIN,
     * biometric and device-unlock choices after a confirm tap.
     */
    private boolean creditSelected = false, payingWithPaypal = false;
    /**
     * Created anew on every startSamsungPay call; customSheetListener pushes sheet updates through
     * whichever instance is current.
     */
    private PaymentManager samsungPaymentManager;
    /**
     * Set to "g" or "s" by updatePaymentButtons together with creditSelected, and forwarded as the
     * card extra to the payment-details screen.
     */
    private String selectedCard;
    /**
     * Offers from the last redeem-offers response that had at least one entry; kept as a field
     * while openRedeemOffers builds the dialog bundle.
     */
    private List<RedeemOffer> redeemOffers = new ArrayList<>();
    /**
     * Callbacks from the Samsung Pay custom payment sheet started in startSamsungPay: card changes
     * rewrite the amount box, failures are only logged, and success hands the credential string to
     * handleSamsungPayResult.
     */
    private PaymentManager.CustomSheetTransactionInfoListener customSheetListener = new PaymentManager.CustomSheetTransactionInfoListener() {
        @Override
        public void onCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet) {
            // The id must match the one buildAmountControl registers; if the sheet holds no
            // control under it, the update is skipped and only a log line is written.
            AmountBoxControl amountBoxControl = (AmountBoxControl) customSheet.getSheetControl("amountControlId");
            if (amountBoxControl == null) {
                Logger2.log(LOG_TAG, "onCardInfoUpdated customSheet.getSheetControl  : null");
            } else {
                // The total is put back to the same 1.0 with the "Pending" label used when the
                // sheet was built, so the sheet does not show the real pre-auth amount; the actual
                // amount is attached to the payload later, in handleSamsungPayResult.
                amountBoxControl.setAmountTotal(1.0D, "Pending");
                customSheet.updateControl(amountBoxControl);
                // If the manager cannot update the sheet, the exception is logged and the sheet is
                // left as it was.
                try {
                    samsungPaymentManager.updateSheet(customSheet);
                } catch (IllegalStateException | NullPointerException e) {
                    Logger2.log(LOG_TAG, e);
                }
            }
        }

        @Override
        public void onFailure(int errorCode, Bundle bundle) {
            // The bundle may be null or lack the reason key; either way nothing is shown to the
            // user and the screen stays as it was.
            if (bundle != null && bundle.containsKey("errorReason")) {
                String errorReason = bundle.getString("errorReason");
                if (!TextUtils.isEmpty(errorReason)) {
                    Logger2.log(LOG_TAG + "error Reason ", errorReason);
                }
            }
        }

        @Override
        public void onSuccess(CustomSheetPaymentInfo customSheetPaymentInfo, String s, Bundle bundle) {
            // The string is JSON, which handleSamsungPayResult parses for a nested "3DS" object
            // before it continues the payment flow.
            handleSamsungPayResult(s);
        }
    };

    /**
     * Launches the system lock-screen credential check as request 1, reached when the user picks
     * the password option in the biometric prompt. Below Lollipop, when the keyguard call throws
     * ProviderException, or when the keyguard returns no intent, nothing is launched and the user
     * stays here. It uses the keyguardManager field that onCreate assigns.
     */
    private void startDeviceCredentialPrompt() {
        Intent authIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                authIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
            } catch (ProviderException e) {
                e.printStackTrace();
            }
        }
        if (authIntent != null) {
            // The flag is raised before the launch so that the request-1 result in
            // onActivityResult is accepted.
            awaitingDeviceCredential = true;
            startActivityForResult(authIntent, 1);
        }
    }

    /**
     * Passes the display form of the amount from getPreAuthAmount, currency symbol included, as
     * the preAuthAmount extra.
     */
    private void openAuthorizationScreen() {
        Intent intent = new Intent(MplPumpSelectionActivity.this, MplAuthorizationActivity.class);
        intent.putExtra("preAuthAmount", getPreAuthAmount());
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }

    /**
     * Picks the screen after a successful check: the pay-inside QR screen when
     * AppConstants.isPayInside is set, the authorization screen once the how-to-fuel flag is
     * stored, or on the first run the popup or full authorization screen, depending on the
     * variant. Each branch marks the current fuel session started when one exists.
     * openFuelingScreen and handleAuthResult repeat this routing.
     */
    private void openNextScreen() {
        if (AppConstants.isPayInside) {
            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
            }
            startActivity(new Intent(MplPumpSelectionActivity.this, MplPayInsideQRCodeActivity.class));
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else {
            if (PreferenceStore.getInstance(MplPumpSelectionActivity.this).getBoolean("how_to_fuel_shown")) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                openAuthorizationScreen();
            } else {
                // Stored before navigating, so later visits take the openAuthorizationScreen
                // branch above; the first-run screens get no preAuthAmount extra.
                PreferenceStore.getInstance(MplPumpSelectionActivity.this).putBoolean("how_to_fuel_shown", true);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                startActivity(UiUtils.isPopupAuthVariant() || UiUtils.isStoredPaymentVariant() || UiUtils.isPaypalOnlyVariant() ?
                        new Intent(MplPumpSelectionActivity.this, MplAuthorizationPopup.class) :
                        new Intent(MplPumpSelectionActivity.this, MplAuthorizationActivity.class));
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            }
        }
    }

    /**
     * Amount precedence: a non-empty application value first, then the PREAUTH preference, then
     * the default_pre_auth_amount string. For example, an empty application value with no stored
     * preference yields the resource default. The result can still carry a currency symbol.
     */
    private String getPreAuthAmount() {
        String defaultPreAuthAmount;
        if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())) {
            defaultPreAuthAmount = FirstFuelApplication.getInstance().getPreAuthAmount();
        } else {
            defaultPreAuthAmount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        }
        return defaultPreAuthAmount;
    }

    /**
     * Removes each dollar, pound, kr and euro sign anywhere in the amount and leaves digits,
     * separators and spaces as they are. For example "$75.00" becomes "75.00", and "kr 200"
     * becomes " 200" with its space kept.
     */
    private String getStrippedPreAuthAmount() {
        String preAuthAmount = getPreAuthAmount();
        preAuthAmount = preAuthAmount.replace("$", "")
                .replace("\u00a3", "")
                .replace("kr", "")
                .replace("\u20ac", "");
        return preAuthAmount;
    }

    /**
     * Writes the label followed by the stripped amount run through formatCurrency, so "$50" is
     * shown as "50" with the currency code placed where formatCurrency puts it. selectedAmountText
     * is bound in loadIntentState, so this must not run before that.
     */
    private void updateSelectedAmount() {
        String preAuthAmount = getPreAuthAmount();
        if (!TextUtils.isEmpty(preAuthAmount)) {
            Sydalio.setText(selectedAmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + formatCurrency(getStrippedPreAuthAmount()));
        }
    }

    /**
     * Reads the launch mode and sets up either gallery mode (site JSON in the
     * PumpInfoUsingGeoLocation extra) or single-pump mode (pump_number and Location_ID extras plus
     * a pump-info request). It then fills the gallery, binds the amount label and sets the payment
     * buttons. It writes to views, so initViews must have run first.
     */
    private void loadIntentState() {
        geoLocationSet = PreferenceStore.getInstance(this).getBoolean("IS_GEO_LOCATION_SET");
        fromQrCodeScreen = PreferenceStore.getInstance(this).getBoolean("IS_FROM_QR_CODE_SCREEN");
        tipsScreenShown = PreferenceStore.getInstance(this).getBoolean("IS_TIPS_SCREEN_SHOWN");
        // The application-level flag replaces the preference value read on the line above, so only
        // the in-memory flag decides whether tips are shown.
        tipsScreenShown = FirstFuelApplication.getInstance().isTipsScreenShown();
        Bundle bundle = getIntent().getExtras();
        // Without extras, neither mode is set up and only the steps after this block run.
        if (bundle != null) {
            // Gallery mode needs the stored geolocation flag and a launch that did not come from
            // the QR screen; every other launch with extras is treated as a single pump.
            if (geoLocationSet && !fromQrCodeScreen) {
                responseData = JsonUtils.fromJson(bundle.getString("PumpInfoUsingGeoLocation"), ResponseData.class);
                locationId = responseData.getLocationId();
                if (!TextUtils.isEmpty(locationId)) {
                    new AnalyticsTracker().init(this);
                    new AnalyticsTracker().trackGeoLocationSite(locationId, true);
                }

                // These variants show a remain-inside message under the pump title.
                if (UiUtils.isRemainInsideVariant() || UiUtils.isNoTipsVariant()) {
                    pumpSelectVehicleText.setVisibility(View.VISIBLE);
                    Sydalio.setText(pumpSelectVehicleText, Sydalio.getStringNoDefaultValue(this, R.string.pump_selection_remain_inside_txt));
                }

                findViewById(R.id.pump_selection_message).setVisibility(View.VISIBLE);

                // A first visit shows the tips overlay starting at tip 1; the no-tips variant, or
                // a later visit, gets the site's in-app notification dialog instead.
                if (!tipsScreenShown && !UiUtils.isNoTipsVariant()) {
                    showTipsOverlay(false);
                } else {
                    showInAppNotification(responseData);
                }
                // Hides the car-wash controls when the intent's site data has no car-wash items.
                hideEmptyResources();
                if (!UiUtils.isPopupAuthVariant()) {
                    if (responseData != null && !TextUtils.isEmpty(responseData.getLocationId()) && responseData.getLocationId() != null) {
                        locationId = responseData.getLocationId();
                    }
                }
            } else {
                // Single-pump mode: the pump comes from the intent, and the site data must be
                // fetched.
                pumpNumber = bundle.getString("pump_number");
                locationId = bundle.getString("Location_ID");

                // The PayPal-only variant switches to gallery mode even here; the other variants
                // show the single pump number and hide the gallery, the dividers and both header
                // buttons.
                if (UiUtils.isPaypalOnlyVariant()) {
                    showGeoPumpMode();
                } else {
                    singlePumpText.setVisibility(View.VISIBLE);
                    Sydalio.setText(pumpSelectText, Sydalio.getStringNoDefaultValue(this, R.string.your_pump_title));
                    pumpSelectVehicleText.setVisibility(View.GONE);
                    singlePumpNumberText.setVisibility(View.VISIBLE);
                    Sydalio.setText(singlePumpNumberText, pumpNumber);
                    new AnalyticsTracker().init(getApplicationContext());
                    pumpSelectionDivider1.setVisibility(View.GONE);
                    pumpSelectionDivider2.setVisibility(View.GONE);
                    pumpGallery.setVisibility(View.GONE);
                    headerCrossButton.setVisibility(View.GONE);
                    headerBackButton.setVisibility(View.GONE);
                }

                // The request runs asynchronously; responseData, the header, the tips and
                // locationId change only when its callback reaches applyPumpInfo.
                fetchPumpInfo(locationId, pumpNumber);
                // Clears any payment and club card left from an earlier visit, so payment details
                // start empty for this pump.
                FirstFuelApplication.getInstance().setPaymentCard(null);
                FirstFuelApplication.getInstance().setClubCard(null);
            }
        }
        // Has an effect only when geoLocationSet is true and responseData is present; in
        // single-pump mode it does nothing until showGeoPumpMode calls it again.
        populatePumpGallery();

        // Pay inside uses no pre-authorisation row, so the amount row and its divider are hidden.
        if (AppConstants.isPayInside) {
            findViewById(R.id.preauth_amt_r1_lyt).setVisibility(View.GONE);
            findViewById(R.id.preauth_amount_divider).setVisibility(View.GONE);
        }
        findViewById(R.id.preauth_info_icon).setOnClickListener(this);
        preAuthInfoIcon.setOnClickListener(this);

        // The amount label is first bound here rather than in initViews; updateSelectedAmount,
        // onDefaultMethodChange and resetPreAuthAmount all depend on it.
        selectedAmountText = findViewById(R.id.selected_amount);
        selectedAmountText.setOnClickListener(this);
        selectedAmountText.setTextColor(getResources().getColor(R.color.colorLink));
        updateSelectedAmount();
        // PayPal-only and stored-payment variants take the buttons from the application's payment
        // method; the rest use its default payment type.
        if (UiUtils.isPaypalOnlyVariant() || UiUtils.isStoredPaymentVariant()) {
            updatePaymentButtons(FirstFuelApplication.getInstance().getPaymentMethod());
        } else {
            updatePaymentButtons(FirstFuelApplication.getInstance().getDefaultPaymentType());
        }
    }

    /**
     * Sets the confirm button's label: the continue text for the remain-inside and PayPal-only
     * variants, the location button text otherwise.
     */
    private void updateContinueText() {
        if (UiUtils.isRemainInsideVariant() || UiUtils.isPaypalOnlyVariant()) {
            Sydalio.setText(this.confirmButton, Sydalio.getString(Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.continue_btn), ""));
        } else {
            Sydalio.setText(this.confirmButton, Sydalio.getStringNoDefaultValue(this, R.string.loc_button));
        }
    }

    /**
     * Turns the single-pump views into gallery views and sets geoLocationSet so that
     * populatePumpGallery proceeds; with no responseData yet, the gallery stays empty until
     * applyPumpInfo calls this again.
     */
    private void showGeoPumpMode() {
        pumpSelectVehicleText.setVisibility(View.GONE);
        singlePumpNumberText.setVisibility(View.GONE);
        // PayPal-only layouts keep the dividers hidden.
        if (!UiUtils.isPaypalOnlyVariant()) {
            pumpSelectionDivider1.setVisibility(View.VISIBLE);
            pumpSelectionDivider2.setVisibility(View.VISIBLE);
        }
        pumpGallery.setVisibility(View.VISIBLE);
        singlePumpText.setVisibility(View.GONE);
        geoLocationSet = true;
        populatePumpGallery();
    }

    /**
     * Opens loyalty-card entry as request 102; onActivityResult turns the returned card id into
     * the club card.
     */
    private void openAddLoyaltyCard() {
        Intent intent = new Intent(MplPumpSelectionActivity.this, MplAddLoyaltyCardActivity.class);
        intent.putExtra("skip_paypal_inter_screen", true);
        startActivityForResult(intent, 102);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    //Geo location Data
    private void hideEmptyResources() {
        // Car-wash controls are hidden when there is site data but no usable car-wash item: the
        // resource list is null or empty, or its first entry has a null item list, a null item
        // collection or an empty one. Only the first resource is checked. For example, a list with
        // one resource whose item collection is empty hides them, while null responseData leaves
        // them as they are.
        if (responseData != null
                && ((responseData.getResourceList() != null
                && responseData.getResourceList().size() > 0
                && responseData.getResourceList().get(0).getItemList() != null
                && responseData.getResourceList().get(0).getItemList().getItem() != null
                && responseData.getResourceList().get(0).getItemList().getItem().size() == 0)
                || (responseData.getResourceList() != null
                && responseData.getResourceList().size() == 0)
                || (responseData.getResourceList() != null
                && responseData.getResourceList().size() > 0
                && responseData.getResourceList().get(0).getItemList() == null)
                || (responseData.getResourceList() != null
                && responseData.getResourceList().size() > 0
                && responseData.getResourceList().get(0).getItemList() != null
                && responseData.getResourceList().get(0).getItemList().getItem() == null)
                || responseData.getResourceList() == null)) {
            carWashDivider.setVisibility(View.GONE);
            addCarWashText.setVisibility(View.GONE);
            // The layout is hidden only when car wash is enabled, the only case in which initViews
            // shows it.
            if(Config.isCarWashEnabled()) {
                carWashLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the gallery from responseData's pump list in gallery mode. The list is sorted in
     * place by pump number and turned into strings; an empty list leaves the gallery and adapter
     * unchanged. The same list object becomes this field, the application's pump numbers (which
     * onResume can restore from) and the adapter's data.
     */
    private void populatePumpGallery() {
        if (geoLocationSet) {
            if (responseData != null) {
                List<PumpList> pumpListsNo = responseData.getPumpList();
                List<String> pumpNumbers = new ArrayList<>();
                if (!pumpListsNo.isEmpty()) {
                    Collections.sort(pumpListsNo, new Comparator<PumpList>() {
                        @Override
                        public int compare(PumpList pumpList1, PumpList pumpList2) {
                            // Numeric order, not string order: for pumps 10, 2 and 7 the
                            // comparisons 2-7=-5 and 10-2=8 give "2", "7", "10".
                            return pumpList1.getPumpNumber() - pumpList2.getPumpNumber();
                        }
                    });

                    for (int i = 0; i < pumpListsNo.size(); i++) {
                        pumpNumbers.add(String.valueOf(pumpListsNo.get(i).getPumpNumber()));
                    }
                    pumpGallery.setVisibility(View.VISIBLE);
                    this.pumpNumbers = new ArrayList<>(pumpNumbers);
                    FirstFuelApplication.getInstance().setPumpNumbers(this.pumpNumbers);
                    pumpAdapter = new SelectPumpScreenAdapter(MplPumpSelectionActivity.this, this.pumpNumbers);
                    pumpGallery.setAdapter(pumpAdapter);
                }
            }
        }
    }

    /**
     * Binds the main layout's views, applies variant colours, decides which pay and car-wash
     * controls are visible, sets the payment-details label and registers this activity as the
     * click listener. It must run after setContentView and before loadIntentState, which uses
     * these fields.
     */
    private void initViews() {
        // The remain-inside variant gets the tutorial status-bar colour and a transparent header;
        // the PayPal-only and popup-auth variants get only the colour.
        if (UiUtils.isRemainInsideVariant()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = findViewById(R.id.header_lyt);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (UiUtils.isPaypalOnlyVariant() || UiUtils.isPopupAuthVariant()) {
                UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            }
        }

        preAuthInfoIcon = findViewById(R.id.preauth_info_icon);
        carWashImage = findViewById(R.id.sitechekin_carwash_image);
        carWashLayout = findViewById(R.id.add_car_wash_lyt);
        paypalButton = findViewById(R.id.payment_paypal_btn);
        continueButton = findViewById(R.id.continue_btn);
        checkoutLayout = findViewById(R.id.payment_checkout_layout);
        checkoutLayout.setOnClickListener(this);
        payWithPaypalLayout = findViewById(R.id.pay_with_paypal_btn);
        headerText = findViewById(R.id.header_text);
        pumpSelectText = findViewById(R.id.pump_select_text);
        pumpSelectVehicleText = findViewById(R.id.pump_select_vehicle_text_1);
        singlePumpNumberText = findViewById(R.id.singlePumpNumber_tv);
        pumpSelectionDivider1 = findViewById(R.id.pump_selection_divider_1);
        pumpSelectionDivider2 = findViewById(R.id.pump_selection_divider_2);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerCrossButton = findViewById(R.id.header_right_btn_cross);
        pumpGallery = (Gallery) findViewById(R.id.pump_select_gallery);
        singlePumpText = findViewById(R.id.singlePump_tv);
        confirmButton = findViewById(R.id.pump_select_confirm_btn);
        paymentDetailsText = findViewById(R.id.pump_select_paymentdetails_btn);
        addCarWashText = findViewById(R.id.pump_select_addcarwash_btn);
        carWashDivider = findViewById(R.id.car_wash_divider);
        tipsImageView = findViewById(R.id.tips_image_view);
        googlePayButton = findViewById(R.id.pay_with_google_pay_btn);
        pumpGalleryLayout = findViewById(R.id.pump_gallery_activity);
        // INVISIBLE hides the gallery area for pay inside but keeps its space in the layout.
        if (AppConstants.isPayInside) {
            pumpGalleryLayout.setVisibility(View.INVISIBLE);
        } else {
            pumpGalleryLayout.setVisibility(View.VISIBLE);
        }
        samsungPayButton = findViewById(R.id.buy_with_samsung_pay_btn);
        samsungPayButton.setOnClickListener(this);

        // With the PayPal checkout variant and PayPal enabled, the continue button and the
        // pay-with-PayPal layout take the place of the PayPal image button; updatePaymentButtons
        // may change these again.
        if ((UiUtils.isPaypalCheckoutVariant() && AppConstants.isPaypalEnabled)) {
            paypalButton.setVisibility(View.GONE);
            continueButton.setVisibility(View.VISIBLE);
            payWithPaypalLayout.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
            paypalButton.setVisibility(View.VISIBLE);
        }
        paypalButton.setImageDrawable(getResources().getDrawable(R.drawable.check_out_paypal));
        // Car-wash controls show only when car wash is enabled and the user is not paying inside;
        // when it is disabled, the payment-details label uses the single-line text.
        if(Config.isCarWashEnabled()) {
            if (!AppConstants.isPayInside) {
                addCarWashText.setVisibility(View.VISIBLE);
                carWashDivider.setVisibility(View.VISIBLE);
                carWashLayout.setVisibility(View.VISIBLE);
            }
        } else {
            addCarWashText.setVisibility(View.GONE);
            carWashDivider.setVisibility(View.GONE);
            Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_change_payment_detail_single_line));
        }

        // A stored method of "P", in any case, with PayPal enabled labels the payment as PayPal;
        // everything else shows the change-payment-details text.
        if (AppConstants.isPaypalEnabled && FirstFuelApplication.getInstance().getPaymentMethod() != null && FirstFuelApplication.getInstance().getPaymentMethod().equalsIgnoreCase("P")) {
            Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(this, R.string.payment_method) + " : " +
                    Sydalio.getStringNoDefaultValue(this, R.string.paypal));
        } else {
            Sydalio.setText(paymentDetailsText, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.pump_sel_change_payment_detail), ""));
        }
        // All clicks land in onClick, which dispatches on the view id.
        pumpGallery.setOnItemSelectedListener(this);
        paymentDetailsText.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        addCarWashText.setOnClickListener(this);
        carWashImage.setOnClickListener(this);
        headerCrossButton.setOnClickListener(this);
        paypalButton.setOnClickListener(this);
        payWithPaypalLayout.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        googlePayButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (UiUtils.isPopupAuthVariant()) {
            pumpSelectText.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    /**
     * Passes the application's pre-auth amount as it is, without the preference fallback that
     * getPreAuthAmount applies, so the extra can be null.
     */
    private void openConfirmPayment() {
        Intent intent = new Intent(MplPumpSelectionActivity.this, MplConfirmPaymentActivity.class);
        intent.putExtra("pump_number", pumpNumber);
        intent.putExtra("Location_ID", locationId);
        intent.putExtra("preAuthAmount", FirstFuelApplication.getInstance().getPreAuthAmount());
        startActivity(intent);
    }

    /**
     * Analytics only: records a credit choice in the popup-auth variant with the stored user id.
     */
    private void trackCreditSelection() {
        if (UiUtils.isPopupAuthVariant()) {
            new AnalyticsTracker().init(MplPumpSelectionActivity.this);
            new AnalyticsTracker().trackCreditSelected(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }

    /**
     * Same as trackCreditSelection, but it records a PayPal choice.
     */
    private void trackPaypalSelection() {
        if (UiUtils.isPopupAuthVariant()) {
            new AnalyticsTracker().init(MplPumpSelectionActivity.this);
            new AnalyticsTracker().trackPaypalSelected(PreferenceStore.getInstance(this).getString("USER_ID"), true);
        }
    }

    /**
     * Records a QR-scan tap for the site in the popup-auth and PayPal-only variants.
     */
    private void sendLocationEvent() {
        if (UiUtils.isPopupAuthVariant() || UiUtils.isPaypalOnlyVariant()) {
            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackQrScanTapped(locationId, true);
        }
    }

    /**
     * Describes the Samsung Pay request: three card brands from the SDK's Brand list, the 3DS
     * protocol, no recurring payment, fixed merchant and order values, and a custom sheet that
     * holds only the amount box from buildAmountControl.
     */
    private CustomSheetPaymentInfo buildSamsungPaymentInfo() {
        ArrayList<SpaySdk.Brand> allowedBrands = new ArrayList<>();
        allowedBrands.add(SpaySdk.Brand.VISA);
        allowedBrands.add(SpaySdk.Brand.MASTERCARD);
        allowedBrands.add(SpaySdk.Brand.AMERICANEXPRESS);
        CustomSheet customSheet = new CustomSheet();
        customSheet.addControl(buildAmountControl());
        return new CustomSheetPaymentInfo.Builder().setMerchantId("10554").setMerchantName("Acme Sock").setOrderNumber("AMZ007MAR").setPaymentProtocol(CustomSheetPaymentInfo.PaymentProtocol.PROTOCOL_3DS).setAllowedCardBrands(allowedBrands).setRecurringEnabled(false).setCustomSheet(customSheet).build();
    }

    /**
     * Starts the Samsung Pay in-app sheet with the partner service id from resources. Each call
     * replaces samsungPaymentManager, which customSheetListener then uses. Each caught exception
     * is logged with a fixed message, and the user stays on this screen with nothing shown.
     */
    private void startSamsungPay() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(Sydalio.getStringNoDefaultValue(this, R.string.samsung_service_id), bundle);
            samsungPaymentManager = new PaymentManager(this, partnerInfo);
            samsungPaymentManager.startInAppPayWithCustomSheet(buildSamsungPaymentInfo(), customSheetListener);
        } catch (NullPointerException e) {
            Logger2.log(LOG_TAG, "All mandatory fields cannot be null.");
        } catch (IllegalStateException e) {
            Logger2.log(LOG_TAG, "IllegalStateException");
        } catch (NumberFormatException e) {
            Logger2.log(LOG_TAG, "Amount values is not valid");
        } catch (IllegalArgumentException e) {
            Logger2.log(LOG_TAG, "PaymentInfo values are not valid or all mandatory fields are not set.");
        }
    }

    /**
     * The control id must equal the one onCardInfoUpdated looks up; the total is fixed at 1.0 in
     * USD, with "Pending" shown in place of a figure.
     */
    private AmountBoxControl buildAmountControl() {
        AmountBoxControl amountBoxControl = new AmountBoxControl("amountControlId", "USD");
        amountBoxControl.setAmountTotal(1.0D, "Pending");
        return amountBoxControl;
    }

    /**
     * Only logs whether Google Pay is ready, or logs the ApiException from the task; button
     * visibility is decided by updatePaymentButtons, not by this result.
     */
    private void checkGooglePayReady() {
        Task<Boolean> task = GooglePayUtils.isReadyToPay(paymentsClient);
        task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                try {
                    boolean result = task.getResult(ApiException.class);
                    if (result) {
                        Logger2.log("PumpSelection", "Google pay is available");
                    } else {
                        Logger2.log("PumpSelection", "Google pay is not available");
                    }
                } catch (ApiException exception) {
                    Logger2.log("isReadyToPay failed", exception);
                }
            }
        });
    }

    /**
     * The first use opens the scan screen with the site name and marks QR_CODE_HELP_SCREEN. Later
     * uses check the camera permission and either ask for it as request 100, continued in
     * onRequestPermissionsResult, or open the barcode capture screen. The slide transition is
     * applied in every branch.
     */
    private void openQrScanner() {
        if (!PreferenceStore.getInstance(this).getBoolean("QR_CODE_HELP_SCREEN")) {
            Intent intent = new Intent(MplPumpSelectionActivity.this, MplQRCodeScanActivity.class);
            if (responseData != null) {
                intent.putExtra("PUMP_NAME", responseData.getSiteName());
            }
            intent.putExtra("FROM_PUMP_SCREEN", true);
            intent.putExtra("from_pump_selection_screen", true);
            startActivity(intent);
            PreferenceStore.getInstance(this).putBoolean("QR_CODE_HELP_SCREEN", true);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        100);
            } else {
                Intent intent = new Intent(MplPumpSelectionActivity.this, MplBarCodeCaptureActivity.class);
                intent.putExtra("AutoFocus", true);
                intent.putExtra("UseFlash", false);
                intent.putExtra("FROM_PUMP_SCREEN", true);
                startActivity(intent);
            }
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Chooses how to authenticate before fueling. When a touch-id preference applies,
     * checkAuthorization decides. Otherwise the app PIN is asked only when the secure PIN is
     * required, the method is not a wallet payment under a credit or debit flag, and PayPal is not
     * in use; in all other cases the fueling screen opens directly.
     */
    private void continuePaymentFlow() {
        new AnalyticsTracker().init(this.getApplicationContext());
        if (FirstFuelApplication.getSelectedSite() != null && FirstFuelApplication.getSelectedSite().getLocationId() != null) {
            new AnalyticsTracker().trackPumpConfirmed(FirstFuelApplication.getSelectedSite().getLocationId(), PreferenceStore.getInstance(this).getString("PUMP_NUMBER"), true);
        }
        // Records whether the pump came from the gallery (visible) or from a single-pump launch,
        // which loadIntentState reads next time as IS_FROM_QR_CODE_SCREEN. The condition is false
        // only for a variant that is both PayPal-only and stored-payment.
        if (!UiUtils.isPaypalOnlyVariant() || !UiUtils.isStoredPaymentVariant()) {
            if (pumpGallery.getVisibility() == View.VISIBLE) {
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);
            } else {
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", true);
            }
        }
        // Either preference sends the decision to checkAuthorization, but the general one counts
        // only for the popup-auth, stored-payment and PayPal-only variants.
        if ((UiUtils.isPopupAuthVariant() || UiUtils.isStoredPaymentVariant() || UiUtils.isPaypalOnlyVariant()) && PreferenceStore.getInstance(this).getBoolean("touch_id_user_pref_key")) {
            checkAuthorization();
        } else {
            if (PreferenceStore.getInstance(this).getBoolean("touch_id_user_pref_key_for_cards")) {
                checkAuthorization();
            } else {
                // A null payment method counts as neither Google Pay, Samsung Pay nor PayPal here.
                boolean isSamsungPay = "S_PAY".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod());
                // bSkip worked through: with a credit or debit flag, "G_PAY" or "S_PAY" gives
                // bSkip true and "CREDIT" gives false, so only the card case can reach the PIN;
                // with neither flag set, bSkip is true whatever the method.
                boolean isGooglePay = "G_PAY".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod()) ? true : isSamsungPay;
                boolean bSkip = (AppConstants.isCreditPayment || AppConstants.isDebitPayment) ? isGooglePay : true;

                Logger2.log("test", "samsung pay step 1 ---->" + FirstFuelApplication.getInstance().getPaymentMethod());
                // "p" is compared ignoring case, so a stored "P" also skips the PIN.
                if (Config.isSecurePinRequired() && !bSkip && !payingWithPaypal && !"p".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod())) {
                    openPinEntry();
                } else {
                    new AnalyticsTracker().init(getApplicationContext());
                    new AnalyticsTracker().trackAuthMethod("authorized", true);
                    openFuelingScreen();
                }
            }
        }
    }

    /**
     * With fingerprint hardware, everything depends on the stored biometric status. For status 2,
     * PayPal goes to the biometric prompt, and cards go to it only with the card touch-id
     * preference, otherwise to the PIN. Without fingerprint hardware, the same bSkip rule as in
     * continuePaymentFlow chooses between a PIN or device unlock (for PayPal) and the fueling
     * screen.
     */
    private void checkAuthorization() {
        if (UiUtils.isFingerprintAvailable(this)) {
            authState = PreferenceStore.getBiometricStatus(this);
            // For any other status nothing is started, and the user stays on this screen.
            if (authState == 2) {
                if (payingWithPaypal) {
                    BiometricHelper helper = new BiometricHelper(this);
                    helper.setListener(this);
                    helper.authenticate(this, true, null);
                } else {
                    if (PreferenceStore.getInstance(this).getBoolean("touch_id_user_pref_key_for_cards")) {
                        Logger2.log("nopay", String.valueOf(payingWithPaypal));
                        BiometricHelper helper = new BiometricHelper(this);
                        helper.setListener(this);
                        helper.authenticate(this, true, null);
                    } else {
                        openPinEntry();
                    }
                }
            }
        } else {
            // The explicit null checks give the same results as the null-tolerant comparisons in
            // continuePaymentFlow.
            boolean isSamsungPay = FirstFuelApplication.getInstance().getPaymentMethod() != null && FirstFuelApplication.getInstance().getPaymentMethod().equalsIgnoreCase("S_PAY");
            boolean isGooglePay = FirstFuelApplication.getInstance().getPaymentMethod() != null && FirstFuelApplication.getInstance().getPaymentMethod().equalsIgnoreCase("G_PAY") ? true : isSamsungPay;
            boolean bSkip = (AppConstants.isCreditPayment || AppConstants.isDebitPayment) ? isGooglePay : true;

            if (Config.isSecurePinRequired() && !bSkip) {
                Logger2.log("test", "samsung pay step 4 ---->" + FirstFuelApplication.getInstance().getPaymentMethod());
                Logger2.log("payWithPayPal", String.valueOf(payingWithPaypal));
                if (payingWithPaypal) {
                    requestDeviceUnlock();
                } else {
                    openPinEntry();
                }
            } else {
                openFuelingScreen();
            }
        }
    }

    /**
     * Same three-way routing as openNextScreen, used once a check has passed or when none is
     * needed.
     */
    private void openFuelingScreen() {
        if (AppConstants.isPayInside) {
            if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
            }

            startActivity(new Intent(MplPumpSelectionActivity.this, MplPayInsideQRCodeActivity.class));
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else {
            if (PreferenceStore.getInstance(this).getBoolean("how_to_fuel_shown")) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }

                openAuthorizationScreen();
            } else {
                PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown", true);
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }

                startActivity(UiUtils.isPopupAuthVariant() || UiUtils.isStoredPaymentVariant() || UiUtils.isPaypalOnlyVariant() ?
                        new Intent(MplPumpSelectionActivity.this, MplAuthorizationPopup.class) :
                        new Intent(MplPumpSelectionActivity.this, MplAuthorizationActivity.class));
            }
        }
    }

    /**
     * Asks for the device lock-screen credential as request 117 when the device is secure on
     * Lollipop or later; an OK result opens the fueling screen. If creating or starting the prompt
     * throws, the error is logged and fueling opens anyway. On an insecure or older device, PayPal
     * goes straight to fueling and other methods go to the app PIN.
     */
    private void requestDeviceUnlock() {
        // A local lookup that shadows the keyguardManager field set in onCreate.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (isDeviceSecure() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Intent mIntent =
                        keyguardManager
                                .createConfirmDeviceCredentialIntent(
                                        Sydalio.getStringNoDefaultValue(getResources(), R.string.unlock_txt),
                                        Sydalio.getStringNoDefaultValue(getResources(), R.string.confirm_pattern));
                startActivityForResult(mIntent, 117);
            } catch (Exception e) {
                Logger2.logError("Exception", e.getMessage(), e);
                openFuelingScreen();
            }
        }else{
            if(payingWithPaypal) {
                openFuelingScreen();
            } else {
                openPinEntry();
            }
        }
    }

    /**
     * Records the PIN method for analytics and opens PIN entry as request 108, passing this
     * screen's name and the display amount; onActivityResult handles the result.
     */
    private void openPinEntry() {
        new AnalyticsTracker().init(this.getApplicationContext());
        new AnalyticsTracker().trackAuthMethod("app_pin", true);
        Intent intent = new Intent(MplPumpSelectionActivity.this, MplPinEntryActivity.class);
        intent.putExtra("source_screen", MplPumpSelectionActivity.class.getSimpleName());
        intent.putExtra("preAuthAmount", getPreAuthAmount());
        startActivityForResult(intent, 108);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Reports whether a secure lock is set; returns false below Jelly Bean or when the keyguard
     * call throws ProviderException.
     */
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return keyguardManager.isKeyguardSecure();
            }
        } catch (ProviderException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Routes results by request code: 991 carries Google Pay data and 108 the PIN result. The rest
     * share one branch, which acts on OK results for codes 1, 1000, 117, 106 and 102 and on a
     * cancel of code 1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 991) {
            switch (resultCode) {
                case RESULT_OK:
                    // getFromIntent reads the payment data out of the returned intent;
                    // handleGooglePayData then ignores it if it holds no token.
                    PaymentData paymentData = PaymentData.getFromIntent(data);
                    handleGooglePayData(paymentData);
                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "Cancelled!!", Toast.LENGTH_LONG).show();
                    break;
                // The status code is read from the intent for showPaymentError; any exception
                // while reading it is only printed.
                case AutoResolveHelper.RESULT_ERROR:
                    try {
                        int errorCode = AutoResolveHelper.getStatusFromIntent(data).getStatusCode();
                        showPaymentError(errorCode);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                // After a correct PIN, fingerprint hardware with status 2 adds a biometric prompt;
                // hardware with any other status leads nowhere; without hardware the fueling
                // screen opens.
                if (UiUtils.isFingerprintAvailable(this)) {
                    authState = PreferenceStore.getBiometricStatus(this);
                    if (authState == 2) {
                        BiometricHelper helper = new BiometricHelper(this);
                        helper.setListener(this);
                        helper.authenticate(this, true, null);
                    }
                } else {
                    openFuelingScreen();
                }

            }
        } else {
            if (resultCode == RESULT_OK) {
                // A request-1 OK counts as a fingerprint success only after
                // startDeviceCredentialPrompt has raised the flag.
                if (awaitingDeviceCredential) {
                    if (requestCode == 1) {
                        onFingerPrintSuccess();
                    }
                }
                // Payment-details result: pay_card and CREDIT each set the application's payment
                // card and the label, the later one winning when both come back. The text is
                // normalised, so "VISA" shows as "Visa".
                if (1000 == requestCode) {
                    if (data != null) {
                        if (data.hasExtra("pay_card")) {
                            String payCard = data.getStringExtra("pay_card");
                            FirstFuelApplication.getInstance().setPaymentCard(payCard);
                            Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_method) + " : " + StringUtils.capitalize(payCard.toLowerCase()));
                        }

                        if (data.hasExtra("CREDIT")) {
                            String cardType = data.getStringExtra("CREDIT");
                            FirstFuelApplication.getInstance().setPaymentCard(cardType);
                            Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_method) + " : " + StringUtils.capitalize(cardType.toLowerCase()));

                        }

                        if (data.hasExtra("clubcard")) {
                            String clubCard = data.getStringExtra("clubcard");
                            FirstFuelApplication.getInstance().setClubCard(clubCard);
                        }

                        updateSelectedAmount();
                        // Buttons follow the default payment card, checked in order: a PAYPAL
                        // account gives "p", then any non-empty card type, then a PREPAID account.
                        // A PREPAID account that also has a card type therefore takes the
                        // card-type branch, and a card that matches none of these leaves the
                        // buttons unchanged.
                        if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType()) && FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType().equalsIgnoreCase("PAYPAL")) {
                            updatePaymentButtons("p");
                        } else if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDefaultPaymentCard().getCardType())) {
                            updatePaymentButtons(FirstFuelApplication.getInstance().getDefaultPaymentCard().getCardType());
                        } else if (FirstFuelApplication.getInstance().getDefaultPaymentCard() != null && !TextUtils.isEmpty(FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType()) && FirstFuelApplication.getInstance().getDefaultPaymentCard().getAccountType().equalsIgnoreCase("PREPAID")) {
                            updatePaymentButtons("PREPAID");
                        }
                    }
                }
                // Device-unlock success from requestDeviceUnlock.
                if (117 == requestCode) {
                    openFuelingScreen();
                    new AnalyticsTracker().init(this.getApplicationContext());
                    new AnalyticsTracker().trackAuthMethod("device_lock_pin", true);
                }
                // Car-wash picker result: "No Car Wash", in any case, restores the add label and
                // hides the image; any other choice becomes the label and shows the image.
                if (106 == requestCode) {
                    if (data != null) {
                        if (data.hasExtra("SELECTED_CAR_WASH")) {
                            String selectedCarWash = data.getStringExtra("SELECTED_CAR_WASH");
                            if (selectedCarWash.equalsIgnoreCase("No Car Wash")) {
                                Sydalio.setText(addCarWashText, Sydalio.getStringNoDefaultValue(this, R.string.add_car_wash));
                                carWashImage.setVisibility(View.GONE);
                            } else {
                                Sydalio.setText(addCarWashText, data.getStringExtra("SELECTED_CAR_WASH"));
                                carWashImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Loyalty-card result: the id is wrapped in a default Cards object and stored as
                // the club card in JSON.
                if (102 == requestCode) {
                    if (data != null) {
                        if (data.hasExtra("loyaltyCard")) {
                            Cards card = new Cards();
                            card.setCardId(data.getStringExtra("loyaltyCard"));
                            card.setIsDefault(true);
                            String clubCardInfo = JsonUtils.toJson(card);
                            FirstFuelApplication.getInstance().setClubCard(clubCardInfo);
                        }
                    }
                }

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled credential prompt clears the flag, so request-1 results are not
                // taken as a fingerprint success until the prompt is raised again.
                if ((requestCode == 1)) {
                    awaitingDeviceCredential = false;
                }
            }
        }
    }

    /**
     * While the tips overlay is up, neither branch runs and back does nothing. From the QR path,
     * it clears the session's payment card, club card and pre-auth amount (and the selected site
     * outside gallery mode) and finishes. Otherwise it opens MplBaseActivity, finishes and clears
     * the stored pump numbers.
     */
    @Override
    public void onBackPressed() {
        if (fromQrCodeScreen && !tipsOverlayShown) {
            if (!geoLocationSet) {
                FirstFuelApplication.setSelectedSite(null);
            }
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_QR_CODE_SCREEN", false);
            FirstFuelApplication.getInstance().setPaymentCard(null);
            FirstFuelApplication.getInstance().setClubCard(null);
            FirstFuelApplication.getInstance().setPreAuthAmount(null);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (!tipsOverlayShown) {
            Intent intent = new Intent(MplPumpSelectionActivity.this, MplBaseActivity.class);
            startActivity(intent);
            finish();
            FirstFuelApplication.getInstance().setPumpNumbers(null);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Dispatches every click on this screen by view id. The first group covers the confirm,
     * checkout, PayPal and continue buttons; it sets the payment type before entering the offers,
     * confirm-payment or authentication path. The other branches open payment details, car wash,
     * the QR scan or the amount picker, move to the next tip or start a wallet payment.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.pump_select_confirm_btn
                || view.getId() == R.id.payment_checkout_layout
                || view.getId() == R.id.payment_paypal_btn
                || view.getId() == R.id.continue_btn) {
            trackPumpSelected(view.getId());
            // A tap on the PayPal image, or on continue with a stored "p" method, chooses PayPal
            // and turns the credit flag off.
            if (view.getId() == R.id.payment_paypal_btn || view.getId() == R.id.pay_with_paypal_btn
                    || (view.getId() == R.id.continue_btn && "p".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod()))) {
                Logger2.log("step one", "p".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod()));
                payingWithPaypal = true;
                AppConstants.isCreditPayment = false;
                trackPaypalSelection();
                FirstFuelApplication.getInstance().setPaymentType("PAYPAL");
            } else {
                if ("p".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod())) {
                    AppConstants.isCreditPayment = false;
                    payingWithPaypal = true;
                } else {
                    AppConstants.isCreditPayment = true;
                    payingWithPaypal = false;
                }
                Logger2.log("step three", "p".equalsIgnoreCase(FirstFuelApplication.getInstance().getPaymentMethod()));
                if (UiUtils.isPaypalOnlyVariant()) {
                    AppConstants.isCreditPayment = false;
                    payingWithPaypal = true;
                    FirstFuelApplication.getInstance().setPaymentType("PAYPAL");
                    trackPaypalSelection();
                } else {
                    AppConstants.isCreditPayment = true;
                    payingWithPaypal = false;
                }
                // These variants also tag the payment type as CREDIT for later screens.
                if (UiUtils.isPopupAuthVariant() || UiUtils.isRemainInsideVariant()) {
                    FirstFuelApplication.getInstance().setPaymentType("CREDIT");
                    trackCreditSelection();
                }
            }
            // Disables the checkout layout through UiUtils before anything else, including when
            // the zero-pump prompt stops the flow.
            UiUtils.disableView(checkoutLayout);
            // With R1 features on, a pump number equal to the zero string stops here with a prompt
            // to choose a pump; a missing application or config counts as off.
            boolean isR1FeatureEnabled = FirstFuelApplication.getInstance() != null && FirstFuelApplication.getInstance().getAppConfig() != null && FirstFuelApplication.getInstance().getAppConfig().isR1FeaturesEnabled();
            if (isR1FeatureEnabled && !TextUtils.isEmpty(pumpNumber) && pumpNumber.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.zero))) {
                UiUtils.showMessage(MplPumpSelectionActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.pump_selection_prompt_txt), false);
            } else {
                // Clears the payment-details flag and stores the pump in the application and in
                // the PUMP_NUMBER preference, which continuePaymentFlow reads for analytics.
                AppConstants.isFromPaymentDetails = false;
                FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
                PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
                // The confirm-payment flow outside the popup-auth and stored-payment variants, or
                // PayPal with loyalty offers, goes to offers or the confirm screen; every other
                // case enters continuePaymentFlow.
                if ((AppConstants.isConfirmPaymentFlow && !UiUtils.isPopupAuthVariant() && !UiUtils.isStoredPaymentVariant()) || (AppConstants.isPaypalEnabled && UiUtils.isLoyaltyOffersVariant())) {
                    // Offers are fetched for remain-inside, for PayPal-only with a loyalty card,
                    // or when loyalty and offers are both enabled; otherwise the confirm screen
                    // opens at once.
                    if (UiUtils.isRemainInsideVariant() || (UiUtils.isPaypalOnlyVariant() && FirstFuelApplication.getInstance().isLoyaltyAdded()) || (FirstFuelApplication.getInstance().isLoyaltyEnabled() && FirstFuelApplication.getInstance().isOffersEnabled())) {
                        // Clears any offer choice from an earlier attempt before asking for fresh
                        // offers; the amount sent is the stored PREAUTH value, or the default,
                        // trimmed.
                        FirstFuelApplication.getInstance().setSelectedOfferIndex(-1);
                        FirstFuelApplication.getInstance().setOffersShown(false);
                        fetchRedeemOffers(locationId, PreferenceStore.getInstance(MplPumpSelectionActivity.this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.default_pre_auth_amount)).trim());
                    } else {
                        openConfirmPayment();
                    }
                } else {
                    continuePaymentFlow();
                }
                new AnalyticsTracker().init(this.getApplicationContext());
                if (FirstFuelApplication.getSelectedSite() != null) {
                    FirstFuelApplication.getSelectedSite().getLocationId();
                }
            }

        } else if (view.getId() == R.id.pump_select_paymentdetails_btn) {

            // Marks that payment details were opened, which stops resetPreAuthAmount from
            // overwriting the amount; the screen returns through request 1000.
            AppConstants.isFromPaymentDetails = true;
            Intent intent = new Intent(MplPumpSelectionActivity.this, MplPreTransactionSummaryActivity.class);
            intent.putExtra("GiftCard", false);
            // The card extra is sent only for the Google Pay and Samsung Pay states, where
            // creditSelected is true.
            intent.putExtra("CREDIT", creditSelected);
            if (creditSelected) {
                intent.putExtra("card", selectedCard);
            }
            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackPaymentDetailsOpened(true);
            startActivityForResult(intent, 1000);
            overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
        } else if (view.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, headerBackButton);
            onBackPressed();
        } else if (view.getId() == R.id.pump_select_addcarwash_btn || view.getId() == R.id.sitechekin_carwash_image) {
            Intent intent = new Intent(MplPumpSelectionActivity.this, MplAddCarWashActivity.class);
            if (responseData != null) {
                // Passes the site data to the car-wash screen; the choice comes back as request
                // 106.
                intent.putExtra("PumpInfoUsingGeoLocation", JsonUtils.toJson(responseData));
            }

            startActivityForResult(intent, 106);
        } else if (view.getId() == R.id.header_right_btn_cross) {
            UiUtils.hideKeyboard(this, headerCrossButton);
            sendLocationEvent();
            openQrScanner();
        } else if (view.getId() == R.id.preauth_info_icon) {

            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackPreAuthInfoTapped(MplPumpSelectionActivity.class.getName(), true);
            UiUtils.hideKeyboard(this, preAuthInfoIcon);
            UiUtils.showMessage(MplPumpSelectionActivity.this, Sydalio.getString(Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.acc_max_amt_prompt_subtitle19), ""), false);
        } else if (view.getId() == R.id.selected_amount) {
            // These flags are written before the picker opens; its choice comes back through
            // onDefaultMethodChange with type PREAUTH.
            PreferenceStore.getInstance(MplPumpSelectionActivity.this).putBoolean("Dashboard", true);
            PreferenceStore.getInstance(MplPumpSelectionActivity.this).putBoolean("Account", false);
            UiUtils.hideKeyboard(this, selectedAmountText);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Same amount precedence as getPreAuthAmount, so the picker opens on the amount the
            // label was built from.
            String amount = "";
            if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())) {
                amount = FirstFuelApplication.getInstance().getPreAuthAmount();
            } else {
                amount = PreferenceStore.getInstance(MplPumpSelectionActivity.this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
            }
            AccountPickerDialogFragment dialog = new AccountPickerDialogFragment("PREAUTH", amount, false);

            Bundle bundle = new Bundle();
            bundle.putString("source_screen", MplPumpSelectionActivity.class.getSimpleName());
            dialog.setArguments(bundle);
            dialog.setListener(this);
            dialog.show(ft, "account_picker");
            new AnalyticsTracker().init(this.getApplicationContext());
        } else if (view.getId() == R.id.first_tip_got_it_btn || view.getId() == R.id.second_tip_got_it_btn || view.getId() == R.id.third_tip_got_it_btn) {
            new AnalyticsTracker().init(this.getApplicationContext());
            new AnalyticsTracker().trackTipDismissed(true, true);
            // Pre-increments, so the tap on tip 3 passes 4, which removes the overlay.
            showTipStep(++tipStep);
        } else if (view.getId() == googlePayButton.getId()) {
            FirstFuelApplication.getInstance().setPaymentType("G_PAY");
            FirstFuelApplication.getInstance().setPaymentMethod("G_PAY");
            FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
            PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
            requestGooglePayment();
        } else if (view.getId() == samsungPayButton.getId()) {
            FirstFuelApplication.getInstance().setPaymentType("S_PAY");
            FirstFuelApplication.getInstance().setPaymentMethod("S_PAY");
            FirstFuelApplication.getInstance().setPumpNumber(pumpNumber);
            PreferenceStore.getInstance(this).putString("PUMP_NUMBER", String.valueOf(pumpNumber));
            startSamsungPay();
        }
    }

    /**
     * Order matters: the layout must be set before initViews binds views, and loadIntentState must
     * follow initViews. Braintree device data and the Google Pay client are set up after the
     * screen state, and the amount label is refreshed last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pump_selection_lyt);

        initViews();

        loadIntentState();

        AppConstants.isFromPaymentDetails = false;

        PreferenceStore.getInstance(this).putBoolean("IS_WELCOME_MESSAGE", false);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

        // A single pump from the QR path shows its number and hides the QR button; otherwise the
        // QR button shows, except for pay inside and the no-tips variant.
        if (fromQrCodeScreen) {
            singlePumpNumberText.setVisibility(View.VISIBLE);
            headerCrossButton.setVisibility(View.GONE);
        } else {
            if (AppConstants.isPayInside || UiUtils.isNoTipsVariant()) {
                headerCrossButton.setVisibility(View.GONE);
            } else {
                headerCrossButton.setImageResource(R.drawable.ic_qr_code);
                headerCrossButton.setVisibility(View.VISIBLE);
            }
            singlePumpNumberText.setVisibility(View.GONE);
        }
        headerBackButton.setVisibility(View.VISIBLE);

        // The header prefers the site already stored in the application and falls back to the
        // intent's site data; applyPumpInfo may replace it when a response arrives.
        if (FirstFuelApplication.getSelectedSite() != null) {
            Sydalio.setText(headerText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
        } else {
            if (responseData != null) {
                Sydalio.setText(headerText, UiUtils.formatSiteName(responseData.getSiteName()));
            }
        }

        initBraintree();

        // requestGooglePayment and checkGooglePayReady both need this client, so it must exist
        // before either runs.
        paymentsClient = GooglePayUtils.createPaymentsClient(this);
        checkGooglePayReady();

        // Pay inside replaces the site header set above.
        if (AppConstants.isPayInside) {
            Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.pay_inside_txt));
            findViewById(R.id.pay_inside_lyt).setVisibility(View.VISIBLE);
            findViewById(R.id.title_lyt).setVisibility(View.GONE);
        }

        updateSelectedAmount();
    }

    /**
     * For the PREAUTH type, accountId carries the picked amount. The label shows it without
     * currency signs through formatCurrency, while the application keeps the original string:
     * "€30" is displayed from "30" and stored as "€30". Other types are ignored.
     */
    @Override
    public void onDefaultMethodChange(int id, String accountId, String type) {
        if (type.equalsIgnoreCase("PREAUTH")) {
            Sydalio.setText(selectedAmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + formatCurrency(accountId.replace("$", "")
                    .replace("\u00a3", "")
                    .replace("kr", "")
                    .replace("\u20ac", "")));
            FirstFuelApplication.getInstance().setPreAuthAmount(accountId);
        }
    }

    @Override
    public void onFingerPrintFailed() {
        // Only clears the application's prompt-shown flag; the user stays on this screen.
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
    }

    /**
     * Also reached from onActivityResult when the device-credential fallback succeeds; it opens
     * the next screen before logging the method.
     */
    @Override
    public void onFingerPrintSuccess() {
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
        openNextScreen();
        new AnalyticsTracker().init(this.getApplicationContext());
        new AnalyticsTracker().trackAuthMethod("Fingerprint_pin", true);
    }

    /**
     * Takes the pump from pumpNumbers at the gallery position, so that list must stay aligned with
     * the adapter. The adapter's highlight uses the text of the selected view when there is one,
     * otherwise the pump number itself.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        View v = parent.getSelectedView();
        pumpNumber = pumpNumbers.get(position);

        if (v != null) {
            TextView pumpIndexText = v.findViewById(R.id.pump_select_adapter_pumpNumber_text);
            pumpAdapter.setSelectedPump(pumpIndexText.getText().toString());
            pumpAdapter.notifyDataSetChanged();
        } else {
            pumpAdapter.setSelectedPump(pumpNumber);
            pumpAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Makes the number text in the currently selected view visible.
        parent.getSelectedView().findViewById(R.id.pump_select_adapter_pumpNumber_text).setVisibility(View.VISIBLE);
    }

    /**
     * Request 100 comes from openQrScanner, and a grant opens the barcode capture screen. A denial
     * with no rationale to show stores CAMERA_PERMISSION_PREFERENCE the first time, and a later
     * such denial finds it set and shows the settings dialog. For example, the first
     * don't-ask-again denial only stores the flag, and the next one shows the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 100
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(MplPumpSelectionActivity.this, MplBarCodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            intent.putExtra("FROM_PUMP_SCREEN", true);
            startActivity(intent);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    if (PreferenceStore.getInstance(this).getBoolean("CAMERA_PERMISSION_PREFERENCE")) {
                        UiUtils.showPermissionSettingsDialog(this);
                    }
                    PreferenceStore.getInstance(this).putBoolean("CAMERA_PERMISSION_PREFERENCE", true);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores pump numbers from the application only when the field is empty and an adapter
        // exists.
        if ((pumpNumbers == null || pumpNumbers.isEmpty()) && FirstFuelApplication.getInstance().getPumpNumbers() != null && !FirstFuelApplication.getInstance().getPumpNumbers().isEmpty() && pumpAdapter != null) {
            pumpNumbers = FirstFuelApplication.getInstance().getPumpNumbers();
            pumpAdapter.notifyDataSetChanged();
        }

        // Each return to this screen clears the pending transaction, its details, the pump info
        // and the status; the status is set to the string "null", not to null.
        FirstFuelApplication.getInstance().setTransactionPending(false);

        FirstFuelApplication.getInstance().setTransactionDetails(null);
        FirstFuelApplication.getInstance().setPumpInfo(null);

        FirstFuelApplication.getInstance().setTransactionStatus("null");

        // In these variants every resume selects the first pump and writes the default amount back
        // to PREAUTH; the label below still prefers a non-empty application amount.
        if (UiUtils.isPaypalOnlyVariant() || UiUtils.isStoredPaymentVariant()) {
            pumpGallery.setSelection(0);
            PreferenceStore.getInstance(this).putString("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        }

        updateSelectedAmount();
    }

    @Override
    public void onUsepasswordClicked() {
        // Chosen from the biometric prompt: clears the prompt flag and falls back to the device
        // credential check.
        FirstFuelApplication.getInstance().setFingerprintPromptShown(false);
        startDeviceCredentialPrompt();
    }

    /**
     * Sets which pay buttons show for a payment type and records related flags. In the
     * confirm-payment flow only the confirm button shows. Otherwise G_PAY shows Google Pay, S_PAY
     * shows Samsung Pay only when it is ready, "p" shows the PayPal controls and stores method
     * "p", and any other value stores CREDIT and shows the confirm button or the checkout
     * controls. A null or empty type changes nothing.
     */
    private void updatePaymentButtons(String paymentType) {
        if (AppConstants.isConfirmPaymentFlow) {

            payWithPaypalLayout.setVisibility(View.GONE);
            googlePayButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            if (!UiUtils.isPopupAuthVariant()) {
                updateContinueText();
            }
            samsungPayButton.setVisibility(View.GONE);

        } else {
            if (!TextUtils.isEmpty(paymentType)) {
                if (paymentType.equalsIgnoreCase("G_PAY")) {

                    googlePayButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                    samsungPayButton.setVisibility(View.GONE);
                    payWithPaypalLayout.setVisibility(View.GONE);
                    creditSelected = true;
                    selectedCard = "g";
                } else if (paymentType.equalsIgnoreCase("S_PAY")) {

                    googlePayButton.setVisibility(View.GONE);
                    payWithPaypalLayout.setVisibility(View.GONE);
                    // If Samsung Pay is not ready, only the Google Pay and PayPal controls are
                    // hidden, and the confirm button keeps its previous visibility.
                    if (FirstFuelApplication.getInstance().isSamsungPayReady()) {
                        confirmButton.setVisibility(View.GONE);
                        samsungPayButton.setVisibility(View.VISIBLE);

                        creditSelected = true;
                        selectedCard = "s";
                    }
                } else if (paymentType.equalsIgnoreCase("p")) {
                    FirstFuelApplication.getInstance().setPaymentMethod("p");
                    googlePayButton.setVisibility(View.GONE);

                    if (UiUtils.isPaypalCheckoutVariant() && AppConstants.isPaypalEnabled) {
                        checkoutLayout.setVisibility(View.VISIBLE);
                        confirmButton.setVisibility(View.GONE);
                        Sydalio.setText(confirmButton, Sydalio.getStringNoDefaultValue(this.getResources(), R.string.continue_btn));
                        payWithPaypalLayout.setVisibility(View.VISIBLE);
                        continueButton.setVisibility(View.VISIBLE);
                        paypalButton.setVisibility(View.GONE);
                        Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(this, R.string.payment_method) + " : " +
                                Sydalio.getStringNoDefaultValue(this, R.string.paypal));
                    } else {
                        confirmButton.setVisibility(View.GONE);
                        payWithPaypalLayout.setVisibility(View.VISIBLE);
                    }
                    samsungPayButton.setVisibility(View.GONE);
                    creditSelected = false;
                    AppConstants.isCreditPayment = false;
                } else {
                    // A variant that is both stored-payment and PayPal-only offers only the PayPal
                    // layout for non-wallet types.
                    if (UiUtils.isStoredPaymentVariant() && UiUtils.isPaypalOnlyVariant()) {
                        googlePayButton.setVisibility(View.GONE);
                        confirmButton.setVisibility(View.GONE);
                        samsungPayButton.setVisibility(View.GONE);
                        payWithPaypalLayout.setVisibility(View.VISIBLE);
                        creditSelected = false;
                        AppConstants.isCreditPayment = false;
                    } else {
                        // The method is set before the null check further down, so that check
                        // passes here and the label shows the capitalised type, e.g. "VISA" as
                        // "Visa".
                        FirstFuelApplication.getInstance().setPaymentMethod("CREDIT");
                        payWithPaypalLayout.setVisibility(View.GONE);
                        googlePayButton.setVisibility(View.GONE);
                        if (UiUtils.isPaypalCheckoutVariant() && AppConstants.isPaypalEnabled) {
                            payWithPaypalLayout.setVisibility(View.VISIBLE);
                            continueButton.setVisibility(View.VISIBLE);
                            paypalButton.setVisibility(View.GONE);
                            confirmButton.setVisibility(View.GONE);
                            if (FirstFuelApplication.getInstance().getPaymentMethod() != null) {
                                Sydalio.setText(paymentDetailsText, Sydalio.getStringNoDefaultValue(this.getResources(), R.string.payment_method) + " : " + StringUtils.capitalize(paymentType.toLowerCase()));
                            }
                        } else {
                            confirmButton.setVisibility(View.VISIBLE);
                        }
                        samsungPayButton.setVisibility(View.GONE);
                        creditSelected = false;
                        AppConstants.isCreditPayment = true;
                    }
                }
            }
        }
    }

    /**
     * Creates a Braintree fragment from the tokenization key and collects device data
     * asynchronously, and the trimmed result goes to the application. An invalid key is logged,
     * and no device data is stored.
     */
    private void initBraintree() {
        try {
            braintreeFragment = BraintreeFragment.newInstance(this, Sydalio.getStringNoDefaultValue(this, R.string.braintree_tokenization_key));

            DataCollector.collectDeviceData(braintreeFragment, new BraintreeResponseListener<String>() {
                @Override
                public void onResponse(String deviceData) {
                    handleDeviceData(deviceData);
                }

                public void handleDeviceData(String deviceData) {
                    //Setting device data to transaction if its not empty
                    if (!TextUtils.isEmpty(deviceData)) {
                        // Keeps the text from two characters past the first colon up to three
                        // characters before the end; e.g. in a 20-character string with the colon
                        // at index 5, characters 7 to 16 are kept.
                        deviceData = deviceData.substring((deviceData.indexOf(":") + 2), (deviceData.length() - 3));
                        FirstFuelApplication.getInstance().setDeviceData(deviceData);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    /**
     * Shows a fixed toast and logs the status code from the Google Pay error result.
     */
    private void showPaymentError(int errorCode) {
        Toast.makeText(this, "Way too much!!", Toast.LENGTH_LONG).show();
        Logger2.log("loadPaymentData failed", String.format("Error code: %d", errorCode));
    }

    /**
     * Places the currency code by the currency_symbol_placement string: when it matches post_type,
     * the code follows after a space ("50 C" for a code C); otherwise it comes first with no space
     * ("C50").
     */
    private String formatCurrency(String amount) {
        if (Sydalio.getStringNoDefaultValue(this, R.string.currency_symbol_placement).equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.post_type))) {
            return amount + " " + Sydalio.getStringNoDefaultValue(this, R.string.currency_code);
        } else {
            return Sydalio.getStringNoDefaultValue(this, R.string.currency_code) + amount;
        }
    }

    /**
     * Shows one of the three tip pages, or for any other step removes the overlay and shows the
     * in-app notification, then updates the page dots. Tip 2 also fills in the current amount.
     */
    private void showTipStep(int step) {
        switch (step) {
            case 1:
                tip1Layout.setVisibility(View.VISIBLE);
                tip2Layout.setVisibility(View.GONE);
                tip3Layout.setVisibility(View.GONE);
                tip1Animation.playAnimation();
                break;
            case 2:
                try {
                    tip1Layout.setVisibility(View.GONE);
                    tip2Layout.setVisibility(View.VISIBLE);
                    new AnalyticsTracker().init(this.getApplicationContext());
                    new AnalyticsTracker().trackSecondTipShown(true);
                    tip3Layout.setVisibility(View.GONE);
                    // Same precedence as getPreAuthAmount. PayPal-only and stored-payment variants
                    // display it with any symbol kept, so "$40" goes to formatCurrency whole,
                    // while the other variants strip it first.
                    String preAuthAmount = !TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())
                            ? FirstFuelApplication.getInstance().getPreAuthAmount()
                            : PreferenceStore.getInstance(this)
                            .getStringOrDefault("PREAUTH",
                                    Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
                    if (UiUtils.isPaypalOnlyVariant() || UiUtils.isStoredPaymentVariant()) {
                        Sydalio.setText(tip2AmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + formatCurrency(preAuthAmount));
                    } else {
                        Sydalio.setText(tip2AmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + formatCurrency(getStrippedPreAuthAmount()));
                    }
                    tip2Animation.playAnimation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                // When PayPal applies, the footer image gives way to the button layout and the
                // help text.
                if (UiUtils.isPaypalCheckoutVariant() || AppConstants.isPaypalEnabled) {
                    tip3FooterImage.setVisibility(View.GONE);
                    tipButtonLayout.setVisibility(View.VISIBLE);
                    tip3HelpText.setVisibility(View.VISIBLE);
                    Sydalio.setText(tip3HelpText, Sydalio.getString(R.string.sel_pump_tip3_subtitle1, ""));
                }
                Sydalio.setText(tipsActionText, R.string.get_started_btn);
                tip1Layout.setVisibility(View.GONE);
                tip2Layout.setVisibility(View.GONE);
                tip3Layout.setVisibility(View.VISIBLE);
                tip3Animation.playAnimation();
                new AnalyticsTracker().init(this.getApplicationContext());
                new AnalyticsTracker().trackThirdTipShown(true);
                break;
            default:
                // Only an inflated overlay is removed, and tipsOverlayShown is cleared so back
                // works again.
                if (tipsLayout != null) {
                    windowManager.removeView(tipsLayout);
                    tipsOverlayShown = false;
                    showInAppNotification(responseData);
                }
                break;
        }
        updateTipIndicators(step);
    }

    /**
     * Shows the site's in-app message only when both message and title are non-empty. The negative
     * button dismisses it and any other button opens loyalty-card entry; the last argument is 1
     * when a loyalty card is already added and 2 otherwise.
     */
    private void showInAppNotification(ResponseData responseData) {
        if (responseData != null && !TextUtils.isEmpty(responseData.getInAppNotificaitionMsg()) && !TextUtils.isEmpty(responseData.getInAppNotificaitionTitle())) {

            UiUtils.showMessage(this,
                    responseData.getInAppNotificaitionMsg(),
                    responseData.getInAppNotificaitionTitle(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                dialogInterface.dismiss();
                            } else {
                                openAddLoyaltyCard();
                            }
                        }
                    }, FirstFuelApplication.getInstance().isLoyaltyAdded() ? 1 : 2);
        }
    }

    private void fetchRedeemOffers(String locationId, String purchaseAmount) {
        // Strips the same currency signs as getStrippedPreAuthAmount before the amount is sent.
        purchaseAmount = purchaseAmount.replace("$", "")
                .replace("\u00a3", "")
                .replace("kr", "")
                .replace("\u20ac", "");

        // With a network, sends an authenticated offers request and shows progress until a
        // callback hides it; without one, only a network-error message appears.
        if (UiUtils.isNetworkAvailable(this)) {
            String userId = PreferenceStore.getInstance(this).getString("USER_ID");
            String authHeader = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
            Call<RedemptionOffers> getOfferCall = ApiClient.getService(AppConstants.formatAuthToken(authHeader))
                    .getRedeemOffers(RequestParams.buildRedeemOffersRequest(userId, locationId, purchaseAmount));

            UiUtils.showProgress(MplPumpSelectionActivity.this);

            getOfferCall.enqueue(new Callback<RedemptionOffers>() {
                @Override
                public void onResponse(Call<RedemptionOffers> call, Response<RedemptionOffers> response) {
                    UiUtils.hideProgress();

                    try {
                        // No body or no response data means no offers, so the confirm screen
                        // opens. The loyalty-offers variant shows offers only when loyalty and
                        // offers are both enabled; other variants go straight to openRedeemOffers.
                        if (response.body() == null || response.body().getResponseData() == null) {
                            openConfirmPayment();
                        } else {
                            if (UiUtils.isLoyaltyOffersVariant()) {
                                if (FirstFuelApplication.getInstance().isLoyaltyEnabled() && FirstFuelApplication.getInstance().isOffersEnabled()) {
                                    openRedeemOffers(response.body().getResponseData());
                                    FirstFuelApplication.getInstance().setOffersShown(true);
                                } else {
                                    FirstFuelApplication.getInstance().setOffersShown(false);
                                    openConfirmPayment();
                                }
                            } else {
                                openRedeemOffers(response.body().getResponseData());
                            }
                        }
                    } catch (Exception e) {
                        Logger2.log("Exception", e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<RedemptionOffers> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplPumpSelectionActivity.this);
                    new AnalyticsTracker().logApiError(MplPumpSelectionActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplPumpSelectionActivity.this, t.getMessage(), "PumpSelectionScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplPumpSelectionActivity.this, Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.network_error_prompt2));
        }
    }

    /**
     * Takes the offers model's ResponseData, not the pump one held in the field. With no offers
     * the confirm screen opens; otherwise the offers, pump, site and amount go in a bundle to
     * LoyaltyRedeemDialog.
     */
    private void openRedeemOffers(com.obrelia.mpl.model.offers.ResponseData responseData) {
        if (responseData.getRedeemOffers() == null
                || responseData.getRedeemOffers().size() <= 0) {
            FirstFuelApplication.getInstance().setOffersShown(false);
            openConfirmPayment();
        } else {
            redeemOffers = responseData.getRedeemOffers();
            if (redeemOffers != null && redeemOffers.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("FROM_PUMP_SCREEN", true);
                bundle.putString("pump_number", pumpNumber);
                bundle.putString("Location_ID", locationId);
                bundle.putString("redeem_offer_response", JsonUtils.toJson(responseData));
                bundle.putString("preAuthAmount", FirstFuelApplication.getInstance().getPreAuthAmount());
                LoyaltyRedeemDialog.newInstance(bundle).show(getSupportFragmentManager(), LoyaltyRedeemDialog.class.getSimpleName());
            }
        }
    }

    /**
     * Selects the first pump. Unless payment details were just opened, it also shows the stored
     * PREAUTH amount, or the default, as raw text without formatCurrency and makes it the
     * application amount.
     */
    public void resetPreAuthAmount() {
        pumpGallery.setSelection(0);
        String amount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
        if (!AppConstants.isFromPaymentDetails) {
            if (!TextUtils.isEmpty(amount)) {
                Sydalio.setText(selectedAmountText, Sydalio.getStringNoDefaultValue(this, R.string.pump_select_selected_amount_txt) + " " + amount);
            }
            FirstFuelApplication.getInstance().setPreAuthAmount(amount);
        }
    }


    /**
     * Turns the Samsung Pay credential into the application's payload. The "3DS" value is itself a
     * JSON string that is parsed again, and its "data" field becomes the payload data; the other
     * payload and header fields are set to null. Any parse failure is logged and the flow stops on
     * this screen.
     */
    public void handleSamsungPayResult(String token) {
        try {
            JSONObject jsonObj = new JSONObject(token);
            JSONObject threeDS = new JSONObject(jsonObj.getString("3DS"));
            String signedMessage = threeDS.getString("data");
            SamsungPayPayload samsungPayPayload = new SamsungPayPayload();
            samsungPayPayload.setData(signedMessage);
            samsungPayPayload.setSignature(null);
            samsungPayPayload.setVersion(null);
            samsungPayPayload.setDpanLast4(null);
            ExtPaymentHeader samsungPayHeader = new ExtPaymentHeader();
            samsungPayHeader.setApplicationDataHash(null);
            samsungPayHeader.setEphemeralPublicKey(null);
            samsungPayHeader.setPublicKeyHash(null);
            samsungPayHeader.setTransactionId(null);

            samsungPayPayload.setHeader(samsungPayHeader);

            samsungPayPayload.setPreAuthAmount(getPreAuthAmount());
            // The second call replaces the first, so the payload keeps the amount without currency
            // signs.
            samsungPayPayload.setPreAuthAmount(getStrippedPreAuthAmount());
            samsungPayPayload.setApplicationData(null);
            FirstFuelApplication.getInstance().setSamsungPayPayload(samsungPayPayload);
            FirstFuelApplication.getInstance().setPaymentMethod("S_PAY");
            continuePaymentFlow();
        } catch (Exception e) {
            Logger2.logError(LOG_TAG, "Exception in generating google pay payload", e);
        }
    }

    /**
     * Lights the dot for steps 1 to 3 and leaves the dots as they are for other steps. After a QR
     * launch outside PayPal-only the first dot is hidden, which fits the fetch path, where
     * showTipsOverlay starts at tip 2 outside PayPal-only.
     */
    private void updateTipIndicators(int step) {
        try {
            switch (step) {
                case 1:
                    firstTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_enabled));
                    secondTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    thirdTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    break;
                case 2:
                    firstTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    secondTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_enabled));
                    thirdTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    break;
                case 3:
                    firstTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    secondTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_disabled));
                    thirdTipIndicator.setImageDrawable(getResources().getDrawable(R.drawable.circle_dot_enabled));
                    break;
            }
            if (fromQrCodeScreen && !UiUtils.isPaypalOnlyVariant()) {
                firstTipIndicator.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads signedMessage, protocolVersion and signature from the Google Pay token JSON into the
     * payload, leaves the header fields null, adds the stripped amount and continues the payment
     * flow. A missing field throws JSONException, which is logged, and the user stays here.
     */
    public void handleGooglePayResult(PaymentData paymentData) {
        try {
            String paymentToken = paymentData.getPaymentMethodToken().getToken();
            JSONObject jsonObj = new JSONObject(paymentToken);
            String signedMessage = jsonObj.getString("signedMessage");
            String version = jsonObj.getString("protocolVersion");
            String signature = jsonObj.getString("signature");
            GooglePayPayLoad googlePayPayload = new GooglePayPayLoad();
            googlePayPayload.setData(signedMessage);
            googlePayPayload.setSignature(signature);
            googlePayPayload.setVersion(version);
            googlePayPayload.setDpanLast4(null);
            ExtPaymentHeader paymentReceiverHeader = new ExtPaymentHeader();
            paymentReceiverHeader.setApplicationDataHash(null);
            paymentReceiverHeader.setEphemeralPublicKey(null);
            paymentReceiverHeader.setPublicKeyHash(null);
            paymentReceiverHeader.setTransactionId(null);
            googlePayPayload.setHeader(paymentReceiverHeader);
            googlePayPayload.setPreAuthAmount(getStrippedPreAuthAmount());
            googlePayPayload.setApplicationData(null);
            FirstFuelApplication.getInstance().setGooglePayPayload(googlePayPayload);
            FirstFuelApplication.getInstance().setPaymentMethod("G_PAY");
            continuePaymentFlow();
        } catch (JSONException e) {
            Logger2.logError("PumpSelection", "Exception in generating google pay payload", e);
        }
    }

    /**
     * Analytics for the popup-auth and PayPal-only variants, sent with the user, site and pump.
     */
    private void trackPumpSelected(int id) {
        if (UiUtils.isPopupAuthVariant() || UiUtils.isPaypalOnlyVariant()) {
            new AnalyticsTracker().init(MplPumpSelectionActivity.this);
            new AnalyticsTracker().trackPumpSelected(PreferenceStore.getInstance(MplPumpSelectionActivity.this).getString("USER_ID"),
                    locationId,
                    pumpNumber,
                    true);
        }
    }

    /**
     * Checks that the stripped amount parses as a number before building the request. For example
     * "$12.50" gives "12.50" and passes, " 200" passes because parseDouble ignores surrounding
     * spaces, and "12,50" shows "Invalid amount". The result comes back as request 991.
     */
    public void requestGooglePayment() {
        String currency = getStrippedPreAuthAmount();

        try {
            Double.parseDouble(currency);
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid amount", Toast.LENGTH_SHORT).show();
            return;
        }
        PaymentDataRequest request = GooglePayUtils.buildPaymentDataRequest(GooglePayUtils.buildTransactionInfo(currency));
        AutoResolveHelper.resolveTask(
                paymentsClient.loadPaymentData(request), this, 991);
    }

    /**
     * Only a payment with a token is passed on; any exception is printed and nothing else happens.
     */
    private void handleGooglePayData(PaymentData paymentData) {
        try {
            if (paymentData.getPaymentMethodToken() != null) {
                Logger2.log("PaymentData", "PaymentMethodToken received");
                handleGooglePayResult(paymentData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Geo location Data
    private void fetchPumpInfo(String locationId, String pumpNumber) {
        // With a network, asks for the site's pump info with the stored user id and auth token and
        // shows progress until a callback hides it; without one, shows a network-error message.
        if (UiUtils.isNetworkAvailable(this)) {
            String userId = PreferenceStore.getInstance(this).getString("USER_ID");

            String authHeader = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");

            // Only the PayPal-only and stored-payment variants send the real QR flag; the others
            // send false.
            Call<PumpInfo> pumpInfoCall = ApiClient.getService(AppConstants.formatAuthToken(authHeader)).getPumpInfo(
                    (UiUtils.isPaypalOnlyVariant() || UiUtils.isStoredPaymentVariant())
                            ? RequestParams.buildPumpInfoRequest(locationId, userId, pumpNumber, fromQrCodeScreen)
                            : RequestParams.buildPumpInfoRequest(locationId, userId, pumpNumber, false));

            UiUtils.showProgress(MplPumpSelectionActivity.this);

            pumpInfoCall.enqueue(new Callback<PumpInfo>() {
                @Override
                public void onResponse(Call<PumpInfo> call, Response<PumpInfo> response) {
                    UiUtils.hideProgress();
                    // On success, the tips overlay opens if it has not been shown (at tip 2
                    // outside PayPal-only), otherwise the in-app notification from the response;
                    // then applyPumpInfo updates the screen. Other responses go to the shared
                    // error handler and to analytics with the HTTP code.
                    if (response.isSuccessful() && response.body() != null) {
                        if (!tipsScreenShown) {
                            showTipsOverlay(true);
                        } else {
                            showInAppNotification(response.body().getResponseData());
                        }
                        PumpInfo pumpInfo = response.body();
                        applyPumpInfo(pumpInfo);
                    } else {
                        UiUtils.handleErrorResponse(MplPumpSelectionActivity.this, response);
                        new AnalyticsTracker().init(MplPumpSelectionActivity.this);
                        new AnalyticsTracker().logApiError(MplPumpSelectionActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<PumpInfo> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplPumpSelectionActivity.this);
                    new AnalyticsTracker().logApiError(MplPumpSelectionActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplPumpSelectionActivity.this, t.getMessage(), "PumpSelectionScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplPumpSelectionActivity.this, Sydalio.getStringNoDefaultValue(MplPumpSelectionActivity.this, R.string.network_error_prompt2));
        }
    }

    /**
     * Handles numeric results from the authentication step. Results 100 and 0 reset the attempt
     * count and route like openNextScreen. Result 16 counts an attempt, and the third in a row
     * resets the count and calls onFingerPrintFailed. Result 8 resets the count, and other values
     * do nothing. For example, 16 three times gives counts 1, 2, then 0 with a failure.
     */
    public void handleAuthResult(int result) {
        if (result == 100) {
            fingerprintAttempts = 0;

            if (AppConstants.isPayInside) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                startActivity(new Intent(this, MplPayInsideQRCodeActivity.class));
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                if (PreferenceStore.getInstance(this).getBoolean("how_to_fuel_shown")) {
                    if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                        FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                    }
                    openAuthorizationScreen();
                } else {
                    PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown", true);
                    if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                        FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                    }
                    startActivity(UiUtils.isPopupAuthVariant() || UiUtils.isStoredPaymentVariant() || UiUtils.isPaypalOnlyVariant() ?
                            new Intent(this, MplAuthorizationPopup.class) :
                            new Intent(this, MplAuthorizationActivity.class));
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                }
            }

        } else if (result == 0) {
            fingerprintAttempts = 0;

            if (AppConstants.isPayInside) {
                if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                    FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                }
                startActivity(new Intent(this, MplPayInsideQRCodeActivity.class));
                overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            } else {
                if (PreferenceStore.getInstance(this).getBoolean("how_to_fuel_shown")) {
                    if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                        FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                    }
                    openAuthorizationScreen();
                } else {
                    PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown", true);
                    if (FirstFuelApplication.getInstance().getFuelSession() != null) {
                        FirstFuelApplication.getInstance().getFuelSession().setStarted(true);
                    }
                    startActivity(UiUtils.isPopupAuthVariant() || UiUtils.isStoredPaymentVariant() || UiUtils.isPaypalOnlyVariant() ?
                            new Intent(this, MplAuthorizationPopup.class) :
                            new Intent(this, MplAuthorizationActivity.class));
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                }
            }

        } else if (result == 16) {
            if (++fingerprintAttempts == 3) {
                fingerprintAttempts = 0;
                onFingerPrintFailed();
            }

        } else if (result == 8) {
            fingerprintAttempts = 0;
        }
    }

    /**
     * Makes the response the screen's site data: header, gallery for PayPal-only, amount label
     * outside popup-auth, car-wash visibility, the application's selected site, and the location
     * id outside popup-auth unless loyalty offers apply. The bw_url preference is written only
     * when the response has one; otherwise the previous value stays.
     */
    private void applyPumpInfo(PumpInfo reportsRoot) {
        responseData = reportsRoot.getResponseData();

        Sydalio.setText(headerText, UiUtils.formatSiteName(responseData.getSiteName()));
        if (UiUtils.isPaypalOnlyVariant()) {
            showGeoPumpMode();
        }
        if (!UiUtils.isPopupAuthVariant()) {
            updateSelectedAmount();
        }
        hideEmptyResources();
        // Storing the site shares it with onCreate's header, continuePaymentFlow's analytics and
        // onBackPressed.
        FirstFuelApplication.setSelectedSite(responseData);
        if (!UiUtils.isPopupAuthVariant() || UiUtils.isLoyaltyOffersVariant()) {
            locationId = responseData.getLocationId();
        }
        if (!(reportsRoot.getResponseData().getBwUrl() == null)) {
            String bw_url = reportsRoot.getResponseData().getBwUrl();
            PreferenceStore.getInstance(this).putString("bw_url", bw_url);
        }
    }

    /**
     * Marks tips as shown in both the preference and the application before building the overlay.
     * It then inflates the overlay, binds its views, routes its buttons to onClick, attaches it to
     * the window and shows the first page: tip 2 when called after a pump-info fetch outside
     * PayPal-only, otherwise the current tipStep.
     */
    private void showTipsOverlay(boolean populatePumpInfo) {
        PreferenceStore.getInstance(this).putBoolean("IS_TIPS_SCREEN_SHOWN", true);
        FirstFuelApplication.getInstance().setTipsScreenShown(true);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tipsLayout = inflater.inflate(R.layout.tips_custom_lyt, null);
        tip1Layout = tipsLayout.findViewById(R.id.tip1_lyt);
        tip2Layout = tipsLayout.findViewById(R.id.tip2_lyt);
        tip3Layout = tipsLayout.findViewById(R.id.tip3_lyt);
        tip3HelpText = tipsLayout.findViewById(R.id.tip3_help_text);
        tip3FooterImage = tipsLayout.findViewById(R.id.tip3_footer_image);
        tipButtonLayout = tipsLayout.findViewById(R.id.btn_lyt_tip);
        tipsImageView = tipsLayout.findViewById(R.id.tips_image_view);
        tipsActionText = tipsLayout.findViewById(R.id.tips_close);

        Button firstTipGotitButton = tipsLayout.findViewById(R.id.first_tip_got_it_btn);
        Button secondTipGotitButton = tipsLayout.findViewById(R.id.second_tip_got_it_btn);
        Button thirdTipGotitButton = tipsLayout.findViewById(R.id.third_tip_got_it_btn);
        firstTipGotitButton.setOnClickListener(this);
        secondTipGotitButton.setOnClickListener(this);
        thirdTipGotitButton.setOnClickListener(this);

        firstTipIndicator = tipsLayout.findViewById(R.id.first_tip_indicator);
        secondTipIndicator = tipsLayout.findViewById(R.id.second_tip_indicator);
        thirdTipIndicator = tipsLayout.findViewById(R.id.third_tip_indicator);

        tip2AmountText = tipsLayout.findViewById(R.id.tip2_image_with_bg);

        tip1Animation = tipsLayout.findViewById(R.id.animation_view_tip1);
        tip2Animation = tipsLayout.findViewById(R.id.animation_view_tip2);
        tip3Animation = tipsLayout.findViewById(R.id.animation_view_tip3);

        // The overlay goes straight into the window through WindowManager, not into the content
        // view. So it must be taken down with windowManager.removeView, which happens in the
        // default branch of showTipStep and in onDestroy. FLAG_NOT_FOCUSABLE keeps key events, including back,
        // going to the activity.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                2,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        windowManager.addView(tipsLayout, params);
        tipsImageView.setVisibility(View.VISIBLE);
        tipsActionText.setOnClickListener(this);
        // From here until the overlay is removed, onBackPressed ignores back.
        tipsOverlayShown = true;
        if (populatePumpInfo && !UiUtils.isPaypalOnlyVariant()) {
            tipStep = 2;
        }
        showTipStep(tipStep);
        PreferenceStore.getInstance(this).putBoolean("IS_TIPS_SCREEN_SHOWN", true);
    }

    @Override
    protected void onDestroy() {
        // Removes a still-attached overlay before the activity goes away, because a view added
        // through the window manager is not removed along with the activity's content.
        if (tipsOverlayShown && windowManager != null && tipsLayout != null) {
            windowManager.removeView(tipsLayout);
            tipsOverlayShown = false;
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Sydalio strings stand in for the resource strings on
        // this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
