/*
 * Shows one car wash code with its site, its expiry or used state, and lets the user change its
 * used state or open the site on a map. onCreate finds the views, then readExtras fills washCodes
 * and/or receipt from JSON intent extras and sets which header buttons show, then updateViews
 * renders what is present. When both a wash code and a receipt are present, the receipt values
 * overwrite the wash code values. Marking a code sends an update request through ApiClient and
 * finishes with RESULT_OK when the body reports status "200". Tapping the site details opens
 * MplStaticMapActivity, using coordinates from the wash code, the receipt, or a station looked up
 * through MapController.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.StationDataListener;
import com.obrelia.mpl.listeners.StationListListener;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.carwash.Address;
import com.obrelia.mpl.model.carwash.UpdateWashCodeRequest;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.fuelfinder.Station;
import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.model.receipt.Receipt;
import com.obrelia.mpl.storagehelper.FirstFuelDatabaseHelper;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplTextView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.MapController;

/**
 * Activity to display the details of the washcode
 */
public class MplQuickWashActivity extends MplCoreActivity implements
        View.OnClickListener , StationDataListener, StationListListener {

    private static final String TAG = MplQuickWashActivity.class.getSimpleName();
    private MplTextView expireText;
    private MplTextView numberText;
    private MplTextView validFirstfuelText;
    private MplTextView driveCarText;
    private ImageButton headerBackButton;
    private Button markButton;
    private ImageButton headerRightButton;
    private TextView markUnusedButton;
    private RelativeLayout carWashDetailsLayout;
    private TextView faqView;
    private TextView siteNameText;
    private TextView siteAddressText;
    /**
     * True when the WASH_CODE_STATUS extra says the code is active. It decides which JSON model
     * readExtras parses and whether updateViews shows the expiry layout or the used/expired
     * layout.
     */
    private boolean washCodeActive;
    /**
     * Chooses the header buttons in readExtras and the exit animation in onBackPressed.
     */
    private boolean fromDashboard;
    /**
     * Combined with fromDashboard to show the close button instead of back. It also picks the
     * push-down animation after a successful update.
     */
    private boolean singleActiveCarWash;
    /**
     * Set only by readExtras and left null when no WASH_CODE_DETAILS extra arrives. In that case
     * both mark buttons show the feature_under_work message instead of calling the server.
     */
    public WashCodes washCodes;
    private MplTextView headerText = null;
    /**
     * Parsed from RECEIPT_DETAILS. When present, updateViews draws it after the wash code, so its
     * texts win.
     */
    private Receipt receipt;
    /**
     * Built in onCreate with this activity as context and the shared database helper. It answers
     * station lookups for the map.
     */
    private MapController stationRepository;
    private Context context;
    /**
     * Saved by showStationLocation so that onStationDetailsReceived can look up the same station
     * after a fetch.
     */
    private String stationId;
    /**
     * When true, readExtras forces the back arrow and hides both mark buttons.
     */
    private boolean fromFuellingFlow;
    private ImageView barcodeView;

    /**
     * Ignores the list passed in and reads the station again from the repository by the saved
     * stationId. If the station is still absent, no map opens, but the progress dialog is hidden
     * either way.
     */
    @Override
    public void onStationDetailsReceived(List<StationList> result) {
        UiUtils.hideProgress();
        Station station = stationRepository.getStation(stationId);
        if (station != null) {
            openStaticMap(station.getLocation().getLat(), station.getLocation().getLng());
        }
    }

    @Override
    public void onDistanceDataReceived(List<StationList> mStations) {

    }

    @Override
    public void onStationListReceived(@NonNull List<StationList> mStations) {

    }

    /**
     * Takes only the first station's location. A null or empty list just hides the progress
     * dialog.
     */
    @Override
    public void onStationdetailsReceivedFromCarWashFlow(StationDetails result) {
        UiUtils.hideProgress();
        List<Station> stationList = result.getResponseData();
        if (stationList != null && stationList.size() > 0) {
            Station station = stationList.get(0);
            openStaticMap(station.getLocation().getLat(), station.getLocation().getLng());
        }

    }

    @Override
    public void onRequestFailure() {

    }

    /**
     * This method is invoked when activity is created
     *
     * @param savedInstanceState Default Bundle for activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_wash_lyt);
        context = this;
        // The same helper instance is handed to MapController for its station lookups.
        FirstFuelDatabaseHelper dbHelper = FirstFuelDatabaseHelper.getInstance(this);
        stationRepository = new MapController(context, dbHelper);
        // Order matters: readExtras changes visibility of views that initViews looks up, and
        // updateViews reads the washCodes and receipt that readExtras fills.
        initViews();
        readExtras();
        updateViews();
    }

    /**
     * This method is invoked when activity is resumed
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * This method reads the values send intent
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // WASH_CODE_STATUS is read before WASH_CODE_DETAILS because it picks the class used
            // for parsing. If it is missing, washCodeActive stays false and the JSON is parsed as
            // a used or expired code.
            if (extras.containsKey("WASH_CODE_STATUS")) {
                washCodeActive = extras.getBoolean("WASH_CODE_STATUS");

            }
            if (extras.containsKey("WASH_CODE_DETAILS")) {
                String json = extras.getString("WASH_CODE_DETAILS");
                if (washCodeActive) {
                    washCodes = JsonUtils.fromJson(json, WashCodes.class);
                } else {
                    // Inactive codes arrive in the WashCodesUsedOrExpired shape and are copied
                    // field by field into a WashCodes, so the rest of the activity deals with one
                    // type.
                    WashCodesUsedOrExpired tempWashCodes = JsonUtils.fromJson(json, WashCodesUsedOrExpired.class);
                    washCodes = new WashCodes();
                    washCodes.setDaysToExpire(tempWashCodes.getDaysToExpire());
                    washCodes.setSiteId(tempWashCodes.getSiteId());
                    washCodes.setSiteName(tempWashCodes.getSiteName());
                    washCodes.setUsed(tempWashCodes.isUsed());
                    washCodes.setVoucherId(tempWashCodes.getVoucherId());
                    washCodes.setWashCodeExpireDate(tempWashCodes.getWashCodeExpireDate());
                    washCodes.setWashCodeMessage(tempWashCodes.getWashCodeMessage());
                    washCodes.setWashCode(tempWashCodes.getWashCode());
                    washCodes.setWashCodeUsedDate(tempWashCodes.getWashCodeUsedDate());
                    // An Address is attached in every case, empty when the source had none.
                    // updateViews then sees a non-null address with an empty first line and shows
                    // the FAQ link instead of site details.
                    Address washAddress = new Address();
                    if (tempWashCodes.getAddress() != null) {
                        washAddress.setAddress1(tempWashCodes.getAddress().getAddress1());
                        washAddress.setCityOrTown(tempWashCodes.getAddress().getCityOrTown());
                        washAddress.setCountry(tempWashCodes.getAddress().getCountry());
                        washAddress.setZip(tempWashCodes.getAddress().getZip());
                        washAddress.setEmail(tempWashCodes.getAddress().getEmail());
                        washAddress.setPhone(tempWashCodes.getAddress().getPhone());
                        washAddress.setFax(tempWashCodes.getAddress().getFax());
                    }
                    washCodes.setAddress(washAddress);
                }
            }
            if (extras.containsKey("FROM_DASHBOARD")) {
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            }

            if (extras.containsKey("FROM_FUELLING_FLOW")) {
                fromFuellingFlow = extras.getBoolean("FROM_FUELLING_FLOW");
            }
            if (extras.containsKey("RECEIPT_DETAILS")) {
                String json = extras.getString("RECEIPT_DETAILS");
                receipt = JsonUtils.fromJson(json, Receipt.class);
            }
            if (extras.containsKey("SINGLE_ACTIVE_CARWASH")) {
                singleActiveCarWash = extras.getBoolean("SINGLE_ACTIVE_CARWASH");
            }
            // From the dashboard with a single active wash, only the close button shows. Every
            // other combination shows the back arrow.
            if (fromDashboard) {
                if (singleActiveCarWash) {
                    headerRightButton.setVisibility(View.VISIBLE);
                    headerBackButton.setVisibility(View.GONE);
                } else {
                    headerBackButton.setVisibility(View.VISIBLE);
                    headerRightButton.setVisibility(View.GONE);
                }

            } else {
                headerBackButton.setVisibility(View.VISIBLE);
                headerRightButton.setVisibility(View.GONE);
            }
            // The fuelling flow overrides the choice above and also hides both mark buttons, so
            // the code cannot be changed from there.
            if (fromFuellingFlow) {
                headerBackButton.setVisibility(View.VISIBLE);
                headerRightButton.setVisibility(View.GONE);
                markUnusedButton.setVisibility(View.GONE);
                markButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * This method initializes the views
     */
    private void initViews() {
        // Transparent-header brands get the tutorial status bar colour and a transparent header
        // background. Other builds get the same status bar colour only on Lollipop or later.
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(MplQuickWashActivity.this, R.color.tutorial_status_bar_color);
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.header_lyt);
            if (relativeLayout != null) {
                int color = Color.TRANSPARENT;
                relativeLayout.setBackgroundColor(color);
            }
        } else if (UiUtils.isLollipopOrAbove()) {
            UiUtils.setStatusBarColor(MplQuickWashActivity.this, R.color.tutorial_status_bar_color);
        }
        headerText = (MplTextView) findViewById(R.id.header_text);
        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        expireText = (MplTextView) findViewById(R.id.quick_wash_expire);
        numberText = (MplTextView) findViewById(R.id.quick_wash_number);
        validFirstfuelText = (MplTextView) findViewById(R.id.valid_firstfuel);
        driveCarText = (MplTextView) findViewById(R.id.just_driveCar_txt);
        markButton = (Button) findViewById(R.id.quickWash_mark_button);
        markButton.setOnClickListener(this);
        headerRightButton = (ImageButton) findViewById(R.id.header_right_btn);
        markUnusedButton = (TextView) findViewById(R.id.quickWash_markAs_unused_btn);
        markUnusedButton.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        carWashDetailsLayout = (RelativeLayout) findViewById(R.id.carWashDetails);
        headerRightButton.setOnClickListener(this);
        // Tapping the whole site details block opens the map through onClick.
        carWashDetailsLayout.setOnClickListener(this);
        faqView = (TextView) findViewById(R.id.car_wash_faq);
        faqView.setOnClickListener(this);
        siteNameText = (TextView) findViewById(R.id.quick_wash_siteName);
        siteAddressText = (TextView) findViewById(R.id.quick_wash_siteAddress);
        barcodeView = (ImageView) findViewById(R.id.ics_barcode);
        // The right header button uses the close icon; onClick finishes with a push-down animation
        // when it is tapped.
        headerRightButton.setImageResource(R.drawable.ic_close);

    }

    /**
     * Sends the update request for the current code, using the user id and auth token from
     * PreferenceStore. The call is built before the network check so it can be passed to
     * showProgress.
     */
    private void markWashCodeUsed() {
        String username = PreferenceStore.getInstance(this).getString("USER_ID");
        String token = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");

        // washCodes must be non-null here; onClick checks this before every call.
        Call<BaseResponse> call = ApiClient.getService(AppConstants.formatAuthToken(token))
                .updateWashCode(buildUpdateRequest(), RequestParams.washCodeUpdateParams(username, washCodes.getSiteId()));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(MplQuickWashActivity.this, call, true);
            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    // A cancelled call returns before touching the progress dialog or the screen.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    // A successful reply with a body goes to handleUpdateResponse. Anything else
                    // shows the server error and logs the HTTP code and message to analytics.
                    if (response.isSuccessful() && response.body() != null) {
                        handleUpdateResponse(response);
                    } else {
                       UiUtils.handleErrorResponse(MplQuickWashActivity.this, response);
                        new AnalyticsTracker().init(MplQuickWashActivity.this);
                        new AnalyticsTracker().logApiError(MplQuickWashActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplQuickWashActivity.this);
                    // Transport failures have no HTTP code, so an empty string is logged in its
                    // place.
                    new AnalyticsTracker().logApiError(MplQuickWashActivity.class.getSimpleName(), "", t.getMessage(), true);
                   UiUtils.reportError(MplQuickWashActivity.this, t.getMessage(), "QuickWashScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplQuickWashActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Flips the current used flag: a code with isUsed true is sent with used=false, and an unused
     * one with used=true. This lets one request serve both mark buttons.
     */
    private UpdateWashCodeRequest buildUpdateRequest() {
        UpdateWashCodeRequest request = new UpdateWashCodeRequest();
        request.setUsed(!washCodes.isUsed());
        request.setVoucherId(washCodes.getVoucherId());
        return request;
    }
    /**
     * Chooses the exit animation by origin: slide right when not opened from the dashboard, push
     * down when it was.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!fromDashboard) {
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }

    }
    /**
     * @param view the component from the UI which will be clicked
     */
    @Override
    public void onClick(View view) {
        // Both mark buttons call markWashCodeUsed, which sends the opposite of the stored used
        // flag. Without wash code data, a feature-under-work message is shown instead.
        if (view.getId() == R.id.quickWash_markAs_unused_btn) {
            if (this.washCodes != null)
                markWashCodeUsed();
            else
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.feature_under_work));

        } else if (view.getId() == R.id.quickWash_mark_button) {
            if (this.washCodes != null) {
                // The first time a code is marked used on this install, the request is sent only
                // from the confirmation dialog's listener. Once the preference is set, taps send
                // the request at once.
                if (!PreferenceStore.getInstance(this).getBoolean("WASHCODE_USED_FIRSTTIME")) {
                    UiUtils.showConfirmDialog(this, Sydalio.getStringNoDefaultValue(this, R.string.carwash_first_time_alert_txt),
                            Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_marked_used_code_txt), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    markWashCodeUsed();
                                }
                            });
                } else {
                    markWashCodeUsed();
                }
                // The preference is written as soon as the tap is handled, so the dialog is shown
                // at most once across launches.
                PreferenceStore.getInstance(this).putBoolean("WASHCODE_USED_FIRSTTIME", true);
            } else
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.feature_under_work));
        } else if (view.getId() == R.id.carWashDetails || view.getId() == R.id.carWashDetails_expire) {

            // Coordinates are taken first from the wash code, then from the receipt's latitude and
            // longitude strings, and finally from a station lookup by the receipt's site id. With
            // none of these available, the tap does nothing.
            if (washCodes != null && washCodes.getLatitude() != null && washCodes.getLongitude() != null) {
                openStaticMap(Double.parseDouble(washCodes.getLatitude()), Double.parseDouble(washCodes.getLongitude()));
            } else if (receipt != null) {
                if (!TextUtils.isEmpty(receipt.getLatitude()) && !TextUtils.isEmpty(receipt.getLongitude()))
                    openStaticMap(Double.parseDouble(receipt.getLatitude()), Double.parseDouble(receipt.getLongitude()));
                else {
                    if (receipt.getSiteId() != null) {
                        showStationLocation(receipt.getSiteId());
                    }
                }
            }
        } else if (view.getId() == R.id.header_back_btn) {
            // Back arrow: slide-out exit, the same as the non-dashboard back press.
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else if (view.getId() == R.id.header_right_btn) {
            // Close button: push-down exit, the same as the dashboard back press.
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        } else if (view.getId() == R.id.car_wash_faq) {
            startActivity(new Intent(this, MplFAQCategoryActivity.class));
        }
    }
    /**
     * This method updates the views on the UI
     */

    private void updateViews() {
        // Draws the wash code first. A receipt, if present, is drawn afterwards and overwrites the
        // number, site, address, header and expiry texts.
        if (washCodes != null) {
            Sydalio.setText(numberText, washCodes.getWashCode());
            Sydalio.setText(siteNameText, washCodes.getSiteName());
            Address address = washCodes.getAddress();
            if (address != null) {
                String finalAddress = address.getAddress1();
                // The wash code address is shown only when its first line exists. City and zip are
                // appended only when both are present, giving first line + ADDRESS_SEPARATOR +
                // "Town, 12345".
                if (!TextUtils.isEmpty(finalAddress)) {
                    if (!TextUtils.isEmpty(address.getCityOrTown()) && !TextUtils.isEmpty(address.getZip()))
                        finalAddress += AppConstants.ADDRESS_SEPARATOR + address.getCityOrTown() + ", " + address.getZip();
                    Sydalio.setText(siteAddressText, finalAddress);

                    // The line3 divider and the details block are shown together and hide the FAQ
                    // link. Without a street, the reverse happens and a generic location message
                    // is shown.
                    findViewById(R.id.line3).setVisibility(View.VISIBLE);
                    carWashDetailsLayout.setVisibility(View.VISIBLE);
                    faqView.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.line3).setVisibility(View.GONE);
                    carWashDetailsLayout.setVisibility(View.GONE);
                    Sydalio.setText(validFirstfuelText, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate3));
                    faqView.setVisibility(View.VISIBLE);
                }
            } else {
                findViewById(R.id.line3).setVisibility(View.GONE);
                carWashDetailsLayout.setVisibility(View.GONE);
                Sydalio.setText(validFirstfuelText, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate3));
                faqView.setVisibility(View.VISIBLE);
            }

            Sydalio.setText(headerText, washCodes.getWashCodeMessage());
            if (washCodeActive) {
                numberText.setTextColor(ContextCompat.getColor(this, R.color.info_100));
                driveCarText.setVisibility(View.VISIBLE);
                // daysToExpire is a string: "1" and any value other than "0" both show the expiry
                // date with each '.' changed to '/'. "0" shows the expires-today text.
                if (washCodes.getDaysToExpire() != null && washCodes.getDaysToExpire().equalsIgnoreCase("1")) {
                    Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_expiresin_txt) + " " + washCodes.getWashCodeExpireDate().replace('.', '/'));
                } else if (washCodes.getDaysToExpire() != null && washCodes.getDaysToExpire().equalsIgnoreCase("0")) {
                    Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.this_carwash_expires_today));
                } else {
                    Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_expiresin_txt) + " " + washCodes.getWashCodeExpireDate().replace('.', '/'));
                }
                // A known site name is formatted into the validate1 string; otherwise the generic
                // validate3 message is used.
                if (washCodes.getSiteName() != null) {
                    Sydalio.setText(validFirstfuelText, String.format(Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate1), washCodes.getSiteName()));
                } else {
                    Sydalio.setText(validFirstfuelText, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate3));
                }
            } else {
                // Inactive codes hide the mark button. INVISIBLE on the two text views keeps their
                // space in the layout.
                markButton.setVisibility(View.GONE);
                driveCarText.setVisibility(View.INVISIBLE);
                validFirstfuelText.setVisibility(View.INVISIBLE);
                numberText.setTextColor(ContextCompat.getColor(this, R.color.pay_confirm_car_wash_txt));
                // A daysToExpire containing EXPIRED_MARKER means expired, shown with the expiry
                // date in the primary colour. Any other value is treated as used and shows the
                // used date in black.
                if (!washCodes.getDaysToExpire().contains(AppConstants.EXPIRED_MARKER)) {
                    Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_used_on_txt) + " " + washCodes.getWashCodeUsedDate());
                    expireText.setTextColor(ContextCompat.getColor(this, R.color.black));
                } else {
                    findViewById(R.id.line3).setVisibility(View.GONE);
                    Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_expired_on) + " " + washCodes.getWashCodeExpireDate().replace('.', '/'));
                    expireText.setTextColor(ContextCompat.getColor(this, R.color.primaryColor));
                }
            }
        } else {
            // Without wash code data, the FAQ layout is shown; a receipt below may still bring the
            // details block back.
            findViewById(R.id.line3).setVisibility(View.GONE);
            carWashDetailsLayout.setVisibility(View.GONE);
            Sydalio.setText(validFirstfuelText, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate3));
            faqView.setVisibility(View.VISIBLE);
        }
        // Receipt codes always use the active-style layout, showing the drive-in text and an
        // expiry line.
        if (receipt != null) {
            Sydalio.setText(numberText, receipt.getCarWashCode());
            Sydalio.setText(siteNameText, receipt.getSiteName());
            com.obrelia.mpl.model.receipt.Address address = receipt.getAddress();
            if (address != null) {
                String finalAddress = address.getAddress1();
                // Unlike the wash code path, city and zip are kept when the first line is empty.
                // With a first line "1 Main St", this gives "1 Main St" + ADDRESS_SEPARATOR +
                // "Town, 12345"; without one it gives "Town, 12345" alone.
                if (!TextUtils.isEmpty(address.getCityOrTown()) && !TextUtils.isEmpty(address.getZip()))
                    finalAddress = (TextUtils.isEmpty(finalAddress) ? "" : finalAddress + AppConstants.ADDRESS_SEPARATOR) + address.getCityOrTown() + ", " + address.getZip();
                Sydalio.setText(siteAddressText, finalAddress);
                // The details block is shown whenever the receipt has an address object, even if
                // none of its fields are filled.
                findViewById(R.id.line3).setVisibility(View.VISIBLE);
                carWashDetailsLayout.setVisibility(View.VISIBLE);
                faqView.setVisibility(View.GONE);
            }
            Sydalio.setText(headerText, receipt.getCarWashProductName());
            numberText.setTextColor(ContextCompat.getColor(this, R.color.security_subtitle));
            driveCarText.setVisibility(View.VISIBLE);
            // Same expiry rules as the wash code: "0" shows expires-today, and every other value
            // shows the expiry date with dots changed to slashes.
            if (receipt.getDaysToExpire() != null && receipt.getDaysToExpire().equalsIgnoreCase("1")) {
                Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_expiresin_txt) + " " + receipt.getCarWashExpiryDate().replace('.', '/'));
            } else if (receipt.getDaysToExpire() != null && receipt.getDaysToExpire().equalsIgnoreCase("0")) {
                Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.this_carwash_expires_today));
            } else {
                Sydalio.setText(expireText, Sydalio.getStringNoDefaultValue(this, R.string.code_expiresin_txt) + " " + receipt.getCarWashExpiryDate().replace('.', '/'));
            }
            expireText.setTextColor(ContextCompat.getColor(this, R.color.black));
            if (receipt.getSiteName() != null && !TextUtils.isEmpty(receipt.getSiteName())) {
                Sydalio.setText(validFirstfuelText, String.format(Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate1), receipt.getSiteName()));
            } else {
                Sydalio.setText(validFirstfuelText, Sydalio.getStringNoDefaultValue(this, R.string.quick_wash_location_validate3));
            }
        }
    }

    /**
     * Opens the map at once when the repository already has the station. Otherwise it shows
     * progress and waits for the fetch callback.
     */
    private void showStationLocation(String stationId) {
        try {
            this.stationId = stationId;
            Station station = stationRepository.getStation(stationId);
            if (station != null) {
                openStaticMap(station.getLocation().getLat(), station.getLocation().getLng());

            } else {
                // station not cached yet: fetch it, the result arrives in onStationDetailsReceived
                UiUtils.showProgress(context);
                stationRepository.fetchStationDetails(stationId);
            }
        } catch (Exception e) {
            Logger2.logError("Exception", e.getMessage(), e);
            // Any exception during the lookup still opens the map, just without coordinates.
            openStaticMap(null, null);
        }
    }

    /**
     * The station name comes from the wash code when present, otherwise from the receipt.
     * Coordinates are added only when both are non-null, under the keys "lat" and "lag".
     */
    private void openStaticMap(Double lat, Double lng) {
        Intent intent = new Intent(MplQuickWashActivity.this, MplStaticMapActivity.class);
        if (washCodes != null) {
            intent.putExtra("station_name", washCodes.getSiteName());
        } else if (receipt != null) {
            intent.putExtra("station_name", receipt.getSiteName());
        }
        if (lat != null && lng != null) {
            intent.putExtra("lat", lat);
            intent.putExtra("lag", lng);
        }
        intent.putExtra("is_mobile_pay_enabled", true);
        startActivity(intent);
        overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with Sydalio so strings on this screen resolve through it.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Only a body statusCode of "200" (case-insensitive string compare) finishes the screen with
     * RESULT_OK. Any other status leaves the screen open without a message.
     */
    private void handleUpdateResponse(Response<BaseResponse> response) {

        BaseResponse baseResponse = response.body();
        if (baseResponse.getStatusCode() != null &&
                baseResponse.getStatusCode().equalsIgnoreCase("200")) {

            setResult(RESULT_OK);
            finish();
            // Only the single-active-wash case gets the push-down exit; otherwise the platform's
            // default finish transition applies.
            if (singleActiveCarWash) {
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        }
    }
}
