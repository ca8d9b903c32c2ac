/*
 * Lets the user pick a pre-authorisation amount or skip, then routes them onward. Tapping the
 * amount label opens AccountPickerDialogFragment, whose choice comes back through
 * onDefaultMethodChange. That starts a two-call chain: the first call fetches a session token, and
 * the second sends the chosen amount with that token. On success the stored amount and the label
 * are updated, and a dialog appears whose button calls proceedToNextScreen, which the skip link
 * also calls directly. Launch extras, read once in onCreate, decide which screen comes next, and
 * the progress indicator shown before the first call stays up until one of the chain's end
 * branches hides it.
 */
package com.obrelia.mpl.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.requests.UserNameUpdateRequest;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

/**
 * Back does nothing on this screen, so the only ways out are the skip link and the dialog that
 * follows a successful update.
 */
public class MplSetPreAuthAmountActivity extends MplCoreActivity implements View.OnClickListener,
        AccountPickerDialogFragment.IDefaultPaymentListener {

    /**
     * Tappable label with id set_amount; it opens the amount picker and later shows the chosen
     * amount.
     */
    private TextView headerView;
    /**
     * Set from FROM_DASHBOARD. It gates the location-based routing in proceedToNextScreen and is
     * also passed to the picker and to analytics.
     */
    private boolean fromDashboard;

    /**
     * Station parsed from the site_data JSON extra; it stays null when that extra is absent.
     */
    private StationList stationList;
    /**
     * Site id from proximity_site_id; proceedToNextScreen treats a null or empty value as no
     * nearby site.
     */
    private String proximitySiteId = null;
    private String siteName;

    /**
     * Whether the caller reported being inside a geofence; it is false when the extra is missing.
     */
    private boolean insideGeofence;
    /**
     * The header_right_txt view, used as the skip link.
     */
    private TextView setAmountView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_preauth_lyt);
        // setupViews reads no extras. The routing fields filled in by readIntentExtras are only
        // needed later, on a click or a server reply.
        setupViews();
        readIntentExtras();
    }

    /**
     * Each field is set only when its key is present, so a missing key leaves the defaults: false
     * for both flags and null for the strings and the station.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if(bundle.containsKey("FROM_DASHBOARD")) {
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            }
            if (bundle.containsKey("proximity_site_id")) {
                proximitySiteId = bundle.getString("proximity_site_id");
            }
            if (bundle.containsKey("site_data")) {
                stationList = JsonUtils.fromJson(bundle.getString("site_data"),
                        StationList.class);
            }
            // siteName comes only from the parsed station, so it stays null without site_data.
            if (null != stationList) {
                siteName = stationList.getSiteName();
            }
            if(bundle.containsKey("inside_geofence")) {
                insideGeofence = bundle.getBoolean("inside_geofence");
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Picks the next screen from the pump-selection constant, the launch extras and stored flags.
     * Outside the pump-selection flow, only a dashboard launch with a verified email gets the
     * location-based chain below; every other case goes to the base screen.
     */
    private void proceedToNextScreen() {
        // Marked before any branch, so the screen is recorded as seen whichever target is chosen.
        PreferenceStore.getInstance(this).
                putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
        Intent intent;
        if(AppConstants.PUMP_SELECTION_FLOW) {
            goToBaseScreen();
        } else {
            if (fromDashboard && PreferenceStore.getInstance(this).getBoolean("EMAIL_VERIFIED")) {
                // First check: the location screen has not been shown and no geo location is
                // saved, so the location activity opens.
                if (!PreferenceStore.getInstance(this).getBoolean("IS_LOCATION_SHOWN") &&
                        !PreferenceStore.getInstance(this).
                                getBoolean("IS_GEO_LOCATION_SET")) {
                    if (AppConstants.PUMP_SELECTION_FLOW) {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplPumpSelectionActivity.class);
                    } else {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplLocationActivity.class);
                    }
                } else if (TextUtils.isEmpty(proximitySiteId) && stationList != null &&
                        !stationList.getHasMobilePay() && !insideGeofence) {
                    // Second check: no proximity site, a known station without mobile pay, and the
                    // user is outside the geofence. With QR scanning disabled this goes to the
                    // no-stations screen, otherwise to the QR scanner; both are flagged
                    // unable_to_locate.
                    if (UiUtils.isQrScanDisabled()) {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplNoStationsFound.class);
                        intent.putExtra("unable_to_locate", true);
                    } else {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplQRCodeScanActivity.class);
                        intent.putExtra("unable_to_locate", true);
                    }
                } else if (PreferenceStore.getInstance(this).
                        getBoolean("IS_GEO_LOCATION_SET")) {
                    // With a saved geo location, the identify screen is used unless the station is
                    // known, lacks mobile pay and the user is inside the geofence. For example, a
                    // null station or a mobile-pay station both land here.
                    if (stationList == null || stationList.getHasMobilePay() || !insideGeofence) {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplLocationIdentifyActivity.class);
                        // The site id is forwarded only for a mobile-pay station with a non-empty
                        // id.
                        if (null != stationList && stationList.getHasMobilePay() &&
                                !TextUtils.isEmpty(proximitySiteId)) {
                            intent.putExtra("proximity_site_id",
                                    proximitySiteId);
                        }

                    } else {
                        // Reached only for a known station without mobile pay while inside the
                        // geofence, so siteName comes from that station.
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplOutdoorPaymentActivity.class);
                        //Station name for the outdoor payment screen
                        intent.putExtra("station_name",
                                siteName);
                        // Logs the visit with the proximity site id, which may be null here.
                        recordSiteVisit(proximitySiteId);
                    }
                } else if (PreferenceStore.getInstance(this).
                        getBoolean("IS_QR_CODE_SET")) {
                    // With a saved QR code, the no-stations screen still gets unable_to_locate,
                    // but the scanner opens without it.
                    if (UiUtils.isQrScanDisabled()) {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplNoStationsFound.class);
                        intent.putExtra("unable_to_locate", true);
                    } else {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplQRCodeScanActivity.class);

                    }
                } else {
                    // Fallback when none of the stored flags match; it routes the same way as the
                    // second check.
                    if (UiUtils.isQrScanDisabled()) {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplNoStationsFound.class);
                        intent.putExtra("unable_to_locate", true);
                    } else {
                        intent = new Intent(MplSetPreAuthAmountActivity.this,
                                MplQRCodeScanActivity.class);
                        intent.putExtra("unable_to_locate", true);
                    }

                }
                // This screen is finished so back cannot return to it. The slide animation is set
                // after startActivity and finish so that it applies to this switch.
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_right,
                        R.anim.slide_out_left);
            } else {
                goToBaseScreen();
            }
        }
    }

    /**
     * Opens MplBaseActivity with a fade and finishes this screen. It also sets the shown flag, so
     * every caller records it.
     */
    private void goToBaseScreen() {
        Intent intent = new Intent(MplSetPreAuthAmountActivity.this,
                MplBaseActivity.class);
        startActivity(intent);
        PreferenceStore.getInstance(this).
                putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        finish();
    }

    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    public void onClick(View view) {
        // Opens the amount picker, seeded with the stored PREAUTH value or, when none is stored,
        // the default amount resource.
        if (view.getId() == R.id.set_amount) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            String defaultPreAuthAmount = PreferenceStore.getInstance(this).getStringOrDefault(
                    "PREAUTH",
                    Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount));
            AccountPickerDialogFragment accountListDialogFragment =
                    new AccountPickerDialogFragment("PREAUTH",
                            defaultPreAuthAmount, true);
            Bundle args = new Bundle();
            args.putString("source_screen",
                    MplSetPreAuthAmountActivity.class.getSimpleName());
            // other_source_screen carries fromDashboard into the picker's arguments.
            if(fromDashboard) {
                args.putBoolean("other_source_screen", true);
            } else {
                args.putBoolean("other_source_screen", false);
            }
            accountListDialogFragment.setArguments(args);
            // With this activity as listener, the picker's choice arrives in
            // onDefaultMethodChange.
            accountListDialogFragment.setListener(this);
            accountListDialogFragment.show(fragmentTransaction, "account_picker");
            PreferenceStore.getInstance(this).
                    putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getApplicationContext());
        }
        // Skip link: hides the keyboard and routes onward without sending any amount.
        if (view.getId() == R.id.header_right_txt) {
            UiUtils.hideKeyboard(this, setAmountView);
            PreferenceStore.getInstance(this)
                    .putBoolean("IS_PRE_AUTH_SCREEN_SHOWN", true);
            proceedToNextScreen();
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getApplicationContext());

        }
    }

    /**
     * Called by the picker, and only a change whose last argument equals PREAUTH ignoring case is
     * handled. The amount is the preauth_range resource times the one-based position, so a range
     * of 25 at position 3 sends 100. A non-numeric resource throws NumberFormatException, which is
     * logged, and nothing is sent.
     */
    @Override
    public void onDefaultMethodChange(int position, String changeFrom,
                                      String preAuthAmount) {
        if (preAuthAmount.equalsIgnoreCase("PREAUTH")) {
            try {
                submitPreAuthAmount(false, (Integer.valueOf(Sydalio.getStringNoDefaultValue(this, R.string.preauth_range)) *
                        (position + 1)));
            } catch (NumberFormatException e) {
                Logger2.log("Exception", e.getMessage());

            }
        }
    }

    /**
     * Applies the variant's status bar and header look, labels the skip link and wires both click
     * targets to onClick.
     */
    private void setupViews() {
        if(UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout relativeLayout = findViewById(R.id.header_lyt);
            if(null!=relativeLayout)
                relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        } else if(UiUtils.isDcVariant() || UiUtils.isSiteTrackingVariant()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }
        setAmountView = findViewById(R.id.header_right_txt);
        setAmountView.setVisibility(View.VISIBLE);
        // The skip label comes from one of two string resources, chosen by isDcVariant.
        Sydalio.setText(setAmountView,
                UiUtils.isDcVariant() ? Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_skip_button), "") :
                        Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text), ""));
        setAmountView.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        setAmountView.setOnClickListener(this);
        headerView = findViewById(R.id.set_amount);
        headerView.setOnClickListener(this);
        // Only the isDcVariant brand shows the amount label in capitals.
        if(UiUtils.isDcVariant())
            headerView.setAllCaps(true);
    }

    /**
     * Second call of the chain: sends the amount with the session token from the first response.
     * The progress shown in submitPreAuthAmount is hidden on every outcome here, including when
     * there is no network.
     */
    private void sendPreAuthUpdate(final CommonResponse response, final boolean isPreAuth, final int preauthAmount) {
        final String userName = PreferenceStore.getInstance(this).
                getString("USER_ID");
        final String authToken = PreferenceStore.getInstance(this).
                getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The token is read from the response data without a null check; callers reach this point
        // only after a 200 status code in the first body.
        final UserNameUpdateRequest userNameUpdateRequest = buildUserNameUpdateRequest(response.getResponseData().
                getSessionToken(), isPreAuth, preauthAmount);
        // The call is built before the network check but is only enqueued when a network is
        // available.
        Call<CommonResponse> updateUserNameCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).
                updateUserDetails(userNameUpdateRequest, RequestParams.buildCustomerDetailsRequest(userName));
        if (UiUtils.isNetworkAvailable(this)) {
            updateUserNameCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(@NonNull Call<CommonResponse> call,
                                       @NonNull Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    // Success needs both a 2xx HTTP status and a body; the body's own status code
                    // is then checked in handlePreAuthResponse.
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        handlePreAuthResponse(commonResponse, preauthAmount);

                    } else {
                        // Any other HTTP outcome goes to the shared error handler and is logged
                        // with its code and message.
                        UiUtils.handleErrorResponse(MplSetPreAuthAmountActivity.this, response);
                        new AnalyticsTracker().init(MplSetPreAuthAmountActivity.this);
                        new AnalyticsTracker().
                                logApiError(MplSetPreAuthAmountActivity.class.getSimpleName(),
                                        response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonResponse> call,
                                      @NonNull Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplSetPreAuthAmountActivity.this);
                    // Transport failures have no HTTP code, so an empty code is logged with the
                    // exception message.
                    new AnalyticsTracker().
                            logApiError(MplSetPreAuthAmountActivity.class.getSimpleName(),
                                    "", t.getMessage(), true);
                    UiUtils.reportError(MplSetPreAuthAmountActivity.this, t.getMessage(),
                            "PreAuthAmountScreen");
                }
            });
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(this,
                    Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    // Logs the site visit on the variants that track it
    private void recordSiteVisit(String siteName) {
        // The visit is logged against the stored USER_ID with the given site id; other variants
        // log nothing.
        if(UiUtils.isSiteTrackingVariant() || UiUtils.isDcVariant()) {
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().logSiteVisit(PreferenceStore.getInstance(this).
                    getString("USER_ID"), siteName,true);
        }
    }

    /**
     * Puts the currency code after the amount when the placement resource matches post_type,
     * otherwise before it. With amount 50 and code ABC this gives 50 ABC, or 50abc on the
     * lowercase-currency variant, or ABC50.
     */
    private String formatAmountWithCurrency(String preAuthAmount) {
        if(Sydalio.getStringNoDefaultValue(this, R.string.currency_symbol_placement).
                equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.post_type))) {
            return UiUtils.isLowercaseCurrencyVariant() ? preAuthAmount  + Sydalio.getStringNoDefaultValue(this, R.string.currency_code).
                    toLowerCase() :preAuthAmount + " " + Sydalio.getStringNoDefaultValue(this, R.string.currency_code);
        } else {
            return Sydalio.getStringNoDefaultValue(this, R.string.currency_code) + preAuthAmount;
        }
    }

    /**
     * First call of the chain: requests a session token for the stored user and passes the reply
     * to handleUpdateResponse. Without a network only a message is shown; no progress indicator
     * was shown, so none is hidden.
     */
    private void submitPreAuthAmount(final boolean isModifyOnly, int preauthAmount) {
        final String userName = PreferenceStore.getInstance(this).
                getString("USER_ID");
        final String authToken = PreferenceStore.getInstance(this).
                getString("LOGGED_IN_USER_AUTH_TOKEN");
        Call<CommonResponse> updatePettyCashLimitCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).
                getSessionToken(RequestParams.sessionTokenParams(userName));
        if (UiUtils.isNetworkAvailable(this)) {
            // Progress is shown here and stays up across both calls; the later end branches hide
            // it.
            UiUtils.showProgress(this);
            updatePettyCashLimitCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(@NonNull Call<CommonResponse> call,
                                       @NonNull Response<CommonResponse> response) {
                    // Any response with a body moves on, whatever its HTTP status, because
                    // handleUpdateResponse checks the body's status code; a missing body is
                    // treated as an error.
                    if (response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        handleUpdateResponse(commonResponse, isModifyOnly, preauthAmount);
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplSetPreAuthAmountActivity.this, response);
                        new AnalyticsTracker().init(MplSetPreAuthAmountActivity.this);
                        new AnalyticsTracker().
                                logApiError(MplSetPreAuthAmountActivity.class.getSimpleName(),
                                        response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<CommonResponse> call,
                                      @NonNull Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplSetPreAuthAmountActivity.this);
                    new AnalyticsTracker().logApiError(MplSetPreAuthAmountActivity.class.getSimpleName(),
                            "", t.getMessage(), true);
                    UiUtils.reportError(MplSetPreAuthAmountActivity.this, t.getMessage(),
                            "PreAuthAmountScreen");
                }
            });
        } else {
            UiUtils.showMessage(this,
                    Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Continues to sendPreAuthUpdate only when the body's status code is exactly 200; otherwise it
     * hides progress and shows the server message.
     */
    private void handleUpdateResponse(CommonResponse commonResponse, boolean isModifyOnly,
                                      int preauthAmount) {
        if (commonResponse.getStatusCode() != null && commonResponse.getStatusCode().
                equals("200")) {
            sendPreAuthUpdate(commonResponse, isModifyOnly, preauthAmount);
        } else {
            UiUtils.hideProgress();
            UiUtils.showMessage(MplSetPreAuthAmountActivity.this, commonResponse.getMessage());
        }
    }

    /**
     * Final step of the chain. On a 200 status code the server message is shown in a dialog that
     * leads onward; any other code shows the message and stays on this screen.
     */
    private void handlePreAuthResponse(CommonResponse commonResponse, int preauthAmount) {
        if (commonResponse.getStatusCode() != null
                && commonResponse.getStatusCode().equalsIgnoreCase("200")) {
            showAlert(commonResponse.getMessage());
            // A zero amount skips the local update, matching buildUserNameUpdateRequest, which
            // leaves the amount out when it is zero.
            if(preauthAmount!=0) {
                // Stored as the currency code directly followed by the amount, for example ABC50,
                // whatever the placement setting; the label uses formatAmountWithCurrency instead.
                PreferenceStore.getInstance(this).
                        putString("PREAUTH", Sydalio.getStringNoDefaultValue(this,
                                R.string.currency_code) + String.valueOf(preauthAmount));
                Sydalio.setText(headerView, Sydalio.getStringNoDefaultValue(this, R.string.max_amt_btn2) +
                        " "+ formatAmountWithCurrency(String.valueOf(preauthAmount)));
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().logPreAuthAmount(formatAmountWithCurrency(String.valueOf(preauthAmount)), true,fromDashboard);
            }
        } else {
            UiUtils.showMessage(MplSetPreAuthAmountActivity.this, commonResponse.getMessage());
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, whose button moves on through proceedToNextScreen.
     * An empty message shows no dialog, so the screen stays until the user skips.
     */
    private void showAlert(String message) {
        if (!TextUtils.isEmpty(message)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this, R.style.alertDialogTheme);
            alertDialogBuilder.setMessage(message).
                    setCancelable(false);
            // The button reads OK on the site-tracking variant, the upper-cased got-it string on
            // the isDcVariant or lowercase-currency variants, and OK otherwise.
            alertDialogBuilder.setPositiveButton(
                    UiUtils.isSiteTrackingVariant() ? Sydalio.
                            getStringNoDefaultValue(this, R.string.global_ok_btn_txt)
                            : (UiUtils.isDcVariant() || UiUtils.isLowercaseCurrencyVariant()) ? Sydalio.getStringNoDefaultValue(this, R.string.got_it_btn)
                            .toUpperCase()
                            : Sydalio.getStringNoDefaultValue(
                            this, R.string.global_ok_btn_txt),
                    new DialogInterface.
                            OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            proceedToNextScreen();
                        }
                    });
            alertDialogBuilder.show();
        }
    }

    /**
     * Builds the update body. The session token is always set; the first-registration flag is set
     * only when from_registration_flow is stored as true, and the amount only when it is non-zero.
     */
    private UserNameUpdateRequest buildUserNameUpdateRequest(String token,
                 boolean isModifyOnly, int preauthAmount) {
        UserNameUpdateRequest request = new UserNameUpdateRequest();
        request.setSessionToken(token);
        if (PreferenceStore.getInstance(this).
                getBoolean("from_registration_flow")) {
            request.setFirstTimeRegistration(true);
        }
        if(preauthAmount!=0) {
            request.setPreAuthAmount(String.valueOf(preauthAmount));
        }
        return request;
    }

}
