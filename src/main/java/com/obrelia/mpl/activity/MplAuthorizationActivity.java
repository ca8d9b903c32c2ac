package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.pump.PreAuthRequest;
import com.obrelia.mpl.model.pump.PreAuthResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.DeviceFingerprint;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;

import pl.droidsonroids.gif.GifImageView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

/*
 * This class creates the screen that will handle the fueling authorizing process
 */
public class MplAuthorizationActivity extends MplCoreActivity implements View.OnClickListener {
    /** The reference to the selected pump number */
    private MplTextView pumpNumberText;
    /** The reference to display the longer-description about the screen */
    private MplTextView authorisingText;
    /** The reference to display message saying "please wait..." in authorized state */
    private TextView authorisingPleaseWaitText;
    /** The reference to display sub-description about the screen */
    private TextView authorisingSubDescText;
    /** The reference to the gif loader */
    private GifImageView loaderGif;
    /** A timer to check that the pre-auth request is completed under 4 mins, otherwise an error is shown */
    private CountDownTimer fuelingTimer;
    /** The text to display the station's name */
    private MplTextView headerText = null;
    /** A handler that runs on the UI thread */
    private Handler handler = new Handler();
    /** A pending instance to hold the counting time to display to the user */
    private int remainingSeconds = 100;
    /** The pending task that displays the authorized state */
    private Runnable pendingAuthorizeTask;
    /** Determines if the screen was opened from the pay inside flow */
    private boolean fromPayInside;
    /** Holds the site data loaded in the background */
    private String siteConfig;
    /** The pending pre-auth call, cancelled when the screen is destroyed */
    private Call<PreAuthResponse> preAuthCall;


    /** The authorisation that the fueling counter follows: amount, pump timeout and transaction id */
    private final Bundle authorisation = new Bundle();

    /**
     * A runnable task that navigates to the fueling screen
     */
    private final Runnable navigateToFuelingTask = new Runnable() {
        @Override
        public void run() {

            // Opens the fueling counter with the authorisation. onClick removes this task from the
            // handler so a pending run cannot follow the user back home.
            final Intent navigateToFuelingScreen = new Intent(MplAuthorizationActivity.this, MplFuelingCounterActivity.class);
            navigateToFuelingScreen.putExtras(authorisation);
            startActivity(navigateToFuelingScreen);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }
    };
    /**
     * Upon creation we set the layout file to display and do the other initial steps
     * @param savedInstanceState A bundle can be pass in from a previously saved instance
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        /** initializing activity */
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews and before the extras are applied, because both
        // write into views found in it.
        setContentView(R.layout.activity_authorization_lyt);

        /** binding the views to the activity */
        bindViews();

        /** capture the Extra the parent activity may have pass to this method */
        final Bundle extras = getIntent().getExtras();

        // Extras are optional. A missing key leaves the view text unchanged and fromPayInside at
        // false.
        if (extras != null) {
            /** extract the Pump Number the user selected for fueling */
            if(extras.containsKey("PUMP_NUMBER")) {
                Sydalio.setText(pumpNumberText, extras.getString("PUMP_NUMBER"));
            }
            /** extract the Station Name the user selected for fueling */
            if(extras.containsKey("station_name")) {
                Sydalio.setText(headerText, UiUtils.formatSiteName(extras.getString("station_name")));
            }
            /** from Payinside feature */
            if (extras.containsKey("IS_FROM_PAYINSIDE")) {
                fromPayInside = extras.getBoolean("IS_FROM_PAYINSIDE");
            }
        }
        // The pay inside flow skips pre-auth reporting and site loading, and only schedules the
        // next screen.
        if(fromPayInside) {
            /** if from payinside schedule the screen */
            scheduleFuelingScreen();
        } else {
            /** change the label to the station name */
            if (FirstFuelApplication.getSelectedSite() != null) {
                // In this branch the selected site name and the stored pump number replace any
                // header and pump text set from the extras.
                Sydalio.setText(headerText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
            }
            /** sending the pre-auth request to the service */
            final String selectedPumpNumber = PreferenceStore.getInstance(this).getString("PUMP_NUMBER");
            Sydalio.setText(pumpNumberText, selectedPumpNumber);
            sendPreAuthRequest(selectedPumpNumber);

            /** loading the site data in the background */
            loadSiteInBackground();

        }

        /** initialize a countdown timer to wait for the pre-auth response.
         * If no response in 4 mins, an error dialog prompts the user
         */
        fuelingTimer = new CountDownTimer(240000, 1000) {
            // The timer runs 240000 ms with 1000 ms ticks, which is 4 minutes, and it runs in both
            // flows. The cast binds before the division: at l = 239500, (int) l is 239500 and
            // remainingSeconds is 239.
            @Override
            public void onTick(final long l) {
                /** store the remaining seconds */
                remainingSeconds = (int) l / 1000;
            }

            @Override
            public void onFinish() {
                // This runs only after the full 4 minutes. The timed-out flag is set on the
                // application before the dialog appears, and dismissing the dialog closes this
                // screen.
                FirstFuelApplication.getInstance().setRequestTimedOut(true);
                final String message = Sydalio.getStringNoDefaultValue(MplAuthorizationActivity.this, R.string.qr_time_out);
                final String title = Sydalio.getStringNoDefaultValue(MplAuthorizationActivity.this, R.string.request_timeout);
                showErrorDialog(message, title);
            }
        }.start();
    }

    /**
     * Display an alert prompting the user with an error message
     * @param message is to display the main error message
     * @param title is to display the title of the error message
     */
    private void showErrorDialog(final String message, final String title){
        final AlertDialog.Builder builder= new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // The dialog cannot be cancelled by back or an outside tap, so OK, which finishes the
        // activity, is the only way out.
        builder.setMessage(message)
                .setCancelable(false);
        // An empty or null title leaves the dialog without a title.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        // button
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Cancels the timer if this activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from raising the timeout flag and dialog after the screen is
        // gone.
        if (fuelingTimer != null) {
            fuelingTimer.cancel();
        }
        if (preAuthCall != null) {
            preAuthCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Method to handle when the app goes to the background
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onAppResumed runs on every return to this screen.
        FirstFuelApplication.getInstance().onAppResumed();
    }

    /** schedules the next screen for the pay inside flow */
    private void scheduleFuelingScreen() {
        // After 2000 ms (2 s) this screen closes and the fueling counter opens for the pay inside
        // flow, carrying fromPayInside forward.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
                Intent pumpSelectionIntent = new Intent(MplAuthorizationActivity.this, MplFuelingCounterActivity.class);
                pumpSelectionIntent.putExtra("PUMP_NUMBER", getIntent().getStringExtra("PUMP_NUMBER"));
                pumpSelectionIntent.putExtra("station_name", getIntent().getStringExtra("station_name"));
                pumpSelectionIntent.putExtra("IS_FROM_PAYINSIDE", fromPayInside);
                startActivity(pumpSelectionIntent);
                finish();
            }
        }, 2000);
    }

    /** loads the site data on a background thread and hands it to the application */
    private void loadSiteInBackground() {
        // The data read runs off the UI thread. processSiteConfig runs whether or not data was
        // read, while setSiteConfig runs only when it was.
        Thread tread = new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] databytes = DeviceFingerprint.collect(getApplication());
                if (databytes != null) {
                    siteConfig = new String(databytes);
                    FirstFuelApplication.getInstance().setSiteConfig(siteConfig);
                    FirstFuelApplication.getInstance().processSiteConfig();

                } else {
                    FirstFuelApplication.getInstance().processSiteConfig();
                }
            }
        });
        tread.start();
    }

    /*
     * This method is called from within the OnCreate to bind the declared views to the .xml layout
     */
    private void bindViews(){

        /** changing status bar color */
        UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);

        /** binding the header text */
        headerText =((MplTextView)findViewById(R.id.header_text));
        /** binding the view to the pump number */
        pumpNumberText = ((MplTextView)findViewById(R.id.authorization_selected_pump_number));

        /** binding the view to the descriptive message */
        authorisingText = ((MplTextView)findViewById(R.id.authorising_text));

        /** binding the view to the loader gif */
        loaderGif = (GifImageView)findViewById(R.id.authorization_gif_loader_web_view);

        // Exactly one loader is shown per brand. Direct, quick and express brands get the location
        // animation with the GIF hidden, animated-loader brands get the GIF, and all others get
        // the pay-outside loader.
        if (UiUtils.isDirectFuelingBrand() || UiUtils.isQuickFuelingBrand() || UiUtils.isExpressFuelingBrand()) {
            findViewById(R.id.location_loader_anim).setVisibility(View.VISIBLE);
            loaderGif.setVisibility(View.GONE);
        } else if (UiUtils.isAnimatedLoaderBrand()) {
            loaderGif.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.pay_outside_location_loader).setVisibility(View.VISIBLE);
        }
        // Both texts start visible. The authorized state later hides the sub-description.
        authorisingPleaseWaitText = (TextView)findViewById(R.id.authorising_please_wait_text);
        authorisingSubDescText = (TextView)findViewById(R.id.authorising_sub_desc_text);
        authorisingPleaseWaitText.setVisibility(View.VISIBLE);
        authorisingSubDescText.setVisibility(View.VISIBLE);
        Sydalio.setText(authorisingText, Sydalio.getStringNoDefaultValue(this, R.string.authorizing_loader_below_txt));
        // getDimension already returns pixels, so the size is set in px to avoid scaling it a
        // second time as sp.
        authorisingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20sp));
    }
    @Override
    public void onClick(View v) {

        // Removing the navigation task first keeps it from opening the fueling screen after home
        // is started.
        handler.removeCallbacks(navigateToFuelingTask);
        //Redirected to Home Page
        startActivity(new Intent (this, MplBaseActivity.class));
        finish();
    }

    /**
     * Back is ignored on this screen. The user leaves through the dialog, onClick or the flow.
     */
    @Override
    public void onBackPressed() {
    }

    /*
     * This method reports the pump selection to analytics
     */
    private void reportPumpSelection(){
        /** gets the instance of the analytics tracker only when this method is called */
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(this.getApplicationContext());

        /** get the location Id to report */
        String locationId = "";
        // Pump selection is tracked only when a site is selected. A missing location id is sent as
        // an empty string.
        if(FirstFuelApplication.getSelectedSite() != null){
            locationId = FirstFuelApplication.getSelectedSite().getLocationId();

            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackPumpSelection(PreferenceStore.getInstance(this).getString("PUMP_NUMBER"), TextUtils.isEmpty(locationId) ? "" : locationId, true);
        }
    }

    /**
     * Finishing after the start keeps this screen off the back stack behind the failure screen.
     */
    public void openTransactionFailure(){
        final Intent transactionIntent = new Intent(MplAuthorizationActivity.this, MplTransactionFailureActivity.class);
        startActivity(transactionIntent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        finish();
    }

    /**
     * Reports the selected station, pump and pre-auth amount
     */
    private void sendPreAuthRequest(String selectedPumpNumber) {
        /** gets the instance of the analytics tracker only when this method is called */
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(this.getApplicationContext());

        /** get the location Id to report */
        String locationId = "";
        // Station and pump are tracked only when a site is selected.
        if (FirstFuelApplication.getSelectedSite() != null) {
            locationId = FirstFuelApplication.getSelectedSite().getLocationId();

            analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackStationPump(TextUtils.isEmpty(locationId) ? "" : locationId, selectedPumpNumber, true);

        }

        final String preAuthAmount = FirstFuelApplication.getInstance().getPreAuthAmount();

        analyticsTracker = new AnalyticsTracker();
        String finalPreAuthAmount;
        // The amount is chosen in this order: the application's pre-auth amount, then the stored
        // "PREAUTH" value, then the localized default string.
        if (TextUtils.isEmpty(preAuthAmount)) {

            String defaultAmountStr = Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount);

            finalPreAuthAmount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", defaultAmountStr);
        } else {
            finalPreAuthAmount = preAuthAmount;
        }
        // Analytics first: station and pump, then the amount with the payment type.
        analyticsTracker.trackPreAuthAmount(finalPreAuthAmount, FirstFuelApplication.getInstance().getPaymentType(), true);

        // Then the request: the backend authorises the pump for the amount on the chosen card (its
        // default card when none was chosen), or declines the payment.
        PreAuthRequest request = new PreAuthRequest();
        request.setLocationId(locationId);
        request.setPumpNumber(selectedPumpNumber);
        request.setPreAuthAmount(finalPreAuthAmount.replace("$", "").replace("\u00a3", "").replace("kr", "").replace("\u20ac", "").trim());
        if (FirstFuelApplication.getInstance().getSelectedCard() != null) {
            request.setCardId(FirstFuelApplication.getInstance().getSelectedCard().getCardId());
        }
        PreferenceStore prefs = PreferenceStore.getInstance(this);
        Call<PreAuthResponse> call = ApiClient.getService(AppConstants.formatAuthToken(prefs.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .authorisePump(request, RequestParams.buildPreAuthRequest(prefs.getString("USER_ID")));
        preAuthCall = call;
        call.enqueue(new Callback<PreAuthResponse>() {
            @Override
            public void onResponse(Call<PreAuthResponse> call, Response<PreAuthResponse> response) {
                PreAuthResponse answer = response.body();
                if (!response.isSuccessful() || answer == null) {
                    UiUtils.handleErrorResponse(MplAuthorizationActivity.this, response);
                } else if ("200".equals(answer.getStatusCode()) && answer.getResponseData() != null) {
                    // Authorised in time: the timeout dialog must not follow.
                    fuelingTimer.cancel();
                    PreAuthResponse.Authorisation authorisation = answer.getResponseData();
                    showAuthorizedAmount(authorisation.getPreAuthAmount(), authorisation.getPumpTimeOut(), authorisation.getGlobalTransactionId());
                } else {
                    fuelingTimer.cancel();
                    openTransactionFailure();
                }
            }

            @Override
            public void onFailure(Call<PreAuthResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                UiUtils.reportError(MplAuthorizationActivity.this, t.getMessage(), "AuthorizationScreen");
            }
        });
    }

    /** Displays the authorized state, or moves on to the fueling screen */
    public void showAuthorizedAmount(final String preAuthAmount, final String pumpSelectedTime, final String lastGlobalTransactionId) {

        // check if pre-auth amount is valid
        if (TextUtils.isEmpty(preAuthAmount)) {
            // do not display the next screen
            FirstFuelApplication.getInstance().setRequestTimedOut(false);
        } else {
            // An empty or null amount only clears the timed-out flag and leaves the screen as is.
            // Otherwise the update is posted to the handler, created with the activity on the UI
            // thread, so views are touched there whichever thread calls this. cancelPendingDisplay
            // can drop the update before it runs.
            pendingAuthorizeTask = new Runnable() {
                @Override
                public void run() {
                    authorisation.putString("PreAuthAmount", preAuthAmount);
                    authorisation.putString("PumpTimeOut", pumpSelectedTime);
                    authorisation.putString("globalTx", lastGlobalTransactionId);
                    try {
                        // Direct, quick and express brands skip the authorized state and go
                        // straight to the fueling counter with the amount, pump timeout and
                        // transaction id.
                        if (UiUtils.isDirectFuelingBrand() || UiUtils.isQuickFuelingBrand() || UiUtils.isExpressFuelingBrand()) {
                            /** we dont need to show this screen instead we need to redirect into the
                             * next screen */
                            reportPumpSelection();
                            final Intent fuelingScreen = new Intent(MplAuthorizationActivity.this, MplFuelingCounterActivity.class);
                            fuelingScreen.putExtras(authorisation);
                            fuelingScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(fuelingScreen);
                            finish();
                            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                        } else {
                            Sydalio.setText(authorisingPleaseWaitText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_authorized_));
                            authorisingSubDescText.setVisibility(View.INVISIBLE);
                            // The amount appears wherever the localized proceed string places its
                            // format argument.
                            Sydalio.setText(authorisingText, String.format(Sydalio.getStringNoDefaultValue(MplAuthorizationActivity.this, R.string.proceed_fuel_pump_txt), preAuthAmount));
                            // The authorised state shows for a moment, then the fueling counter.
                            handler.postDelayed(navigateToFuelingTask, 2000);
                        }
                    } catch (final Exception e) {
                        // Any exception in either branch falls back to showing the authorized
                        // state with the amount.
                        Sydalio.setText(authorisingPleaseWaitText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_authorized_));
                        authorisingSubDescText.setVisibility(View.INVISIBLE);
                        Sydalio.setText(authorisingText, String.format(Sydalio.getStringNoDefaultValue(MplAuthorizationActivity.this, R.string.proceed_fuel_pump_txt), preAuthAmount));
                    }
                }
            };
            handler.post(this.pendingAuthorizeTask);
        }
    }


    public void cancelPendingDisplay() {
        // Only a task that has not yet run is removed. Calling this before showAuthorizedAmount
        // does nothing.
        if(pendingAuthorizeTask != null)
            handler.removeCallbacks(pendingAuthorizeTask);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply localized strings for this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
