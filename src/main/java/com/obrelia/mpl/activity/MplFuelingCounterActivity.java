/*
 * Shows a waiting screen with a countdown after a pump is chosen, until the pump starts fuelling
 * or the user cancels. onCreate reads the intent extras (pump, station, pre-auth amount,
 * transaction id, timeout) and starts a 90-second countdown. In the normal flow it starts backend
 * polling, and onTransactionStatus either moves to the now-fuelling screen or closes on
 * cancellation. In the pay-inside flow it skips polling and moves on by itself after two seconds.
 * The countdown timer and the two Handler tasks are shared state, and they are cancelled in
 * onClick, stopTimers and onDestroy so that none of them fires after the screen has left.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.pump.Item;
import com.obrelia.mpl.model.pump.SelectedResource;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MplFuelingCounterActivity extends MplCoreActivity implements View.OnClickListener, FirstFuelApplication.TransactionStatusListener {

    private CountDownTimer timer;
    private RelativeLayout headerLayout;
    private TextView headerText;
    private TextView cancelButton;
    private ProgressBar progressBar;
    private TextView pumpNumberText;
    private TextView instructionText, preAuthInfoText;
    private RelativeLayout carWashDetailsLayout;
    private TextView carWashText;

    /**
     * Holds the progress bar's maximum while onCreate runs; after that the countdown's onTick
     * reuses it to hold the remaining seconds.
     */
    private int progressMax = 100;

    /**
     * Transaction id from the "globalTx" extra; it stays null if that extra is absent. Both the
     * cancel request and the pump-timeout payload use it.
     */
    private String globalTx;
    /**
     * These keys and values build the JSON body sent by buildCancelRequest.
     */
    private final String keyStatus = "status";
    private final String valueTransactionCancel = "TRANSACTION_CANCEL";
    private final String keyGlobalTransactionId = "globalTransactionId";
    private final String keyRequestStatus = "requestStatus";
    private final String keyRequestData = "requestData";
    private final String valueCancelTxn = "canceltxn";
    private String preAuthAmount;

    /**
     * Set only when a parseable "PumpTimeOut" extra arrives, so cancelPumpTimeout must handle both
     * being null.
     */
    private Runnable pumpTimeoutTask;
    private Handler pumpTimeoutHandler;

    /**
     * Set only in the pay-inside flow by scheduleNavigation.
     */
    private Runnable navigationTask;
    private Handler navigationHandler;
    private boolean isFromPayInside;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fueling_counter_lyt);
        initViews();
        initPumpSession();

        // Default in milliseconds; only the non-pay-inside branch below uses it, as the progress
        // bar maximum.
        int pumpTimeOut = 50000;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("IS_FROM_PAYINSIDE")) {
                isFromPayInside = bundle.getBoolean("IS_FROM_PAYINSIDE");
            }
            if (bundle.containsKey("PreAuthAmount")) {
                preAuthAmount = bundle.getString("PreAuthAmount");
                // Formats the instruction straight away; in the pay-inside flow it is overwritten
                // below with the default pre-auth amount.
                showProceedInstruction(preAuthAmount);
            }
            if (bundle.containsKey("globalTx")) {
                globalTx = bundle.getString("globalTx");
            }
            if (bundle.containsKey("PumpTimeOut")) {
                String pumpTimeDuration = bundle.getString("PumpTimeOut");
                try {
                    // The extra is in seconds, so "60" becomes a 60000 ms delay. A non-numeric
                    // value is only logged and leaves no timeout scheduled.
                    pumpTimeOut = Integer.parseInt(pumpTimeDuration);
                    schedulePumpTimeout(pumpTimeOut * 1000);
                } catch (NumberFormatException e) {
                    Logger2.logError("Exception", e.getMessage(), e);
                }
            }
            if (bundle.containsKey("PUMP_NUMBER")) {
                Sydalio.setText(pumpNumberText, bundle.getString("PUMP_NUMBER"));
            }
            if (bundle.containsKey("station_name")) {
                Sydalio.setText(headerText, UiUtils.formatSiteName(bundle.getString("station_name")));
            }

        }

        // Pay-inside always shows the car-wash row, with a quick-wash label, whether or not a
        // resource is selected further down.
        if (isFromPayInside) {
            carWashDetailsLayout.setVisibility(View.VISIBLE);
            showProceedInstruction(Sydalio.getStringNoDefaultValue(this,R.string.default_pre_auth_amount));
            Sydalio.setText(carWashText,Sydalio.getStringNoDefaultValue(this,R.string.quick_wash_txt));
            scheduleNavigation();
            progressMax = 2000;
            progressBar.setMax(progressMax);
        } else {
            // The stored pump number replaces any PUMP_NUMBER extra set above.
            String pumId = PreferenceStore.getInstance(this).getString("PUMP_NUMBER");
            Sydalio.setText(pumpNumberText, pumId);
            progressMax = pumpTimeOut;
            progressBar.setMax(progressMax);
            // The backend reports when the pump starts fuelling (onTransactionStatus).
            FirstFuelApplication.getInstance().startPolling();
        }
        // Whatever maximum a branch above set, the bar ends up on a 0–90 scale that matches the
        // 90-second countdown in whole seconds.
        progressBar.setMax(90);
        timer = new CountDownTimer(90000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 45300 ms left gives 45; the bar shrinks
                // by one step per tick.
                progressMax = (int) millisUntilFinished / 1000;
                progressBar.setProgress(progressMax);
            }

            @Override
            public void onFinish() {
                cancelButton.setVisibility(View.INVISIBLE);
                // For these flavors a timeout only sets the application flag and shows no dialog;
                // the cancel button is hidden in either case.
                if (UiUtils.isSilentTimeoutFlavor() || (UiUtils.isPriceHiddenFlavor())) {
                    FirstFuelApplication.getInstance().setPumpTimedOut(true);
                } else {
                    showTimeoutDialog(Sydalio.getStringNoDefaultValue(MplFuelingCounterActivity.this, R.string.transaction_time_out_msg1), Sydalio.getStringNoDefaultValue(MplFuelingCounterActivity.this, R.string.transaction_time_out_msg1_title));
                }
            }
        };
        timer.start();

        // When a selected resource exists, its first item's name replaces the car-wash label,
        // including the quick-wash label set for pay-inside.
        SelectedResource selectedResource = FirstFuelApplication.getInstance().getSelectedResource();
        if (selectedResource != null) {
            carWashDetailsLayout.setVisibility(View.VISIBLE);
            if (selectedResource.getItemList() != null && selectedResource.getItemList().getItem() != null) {
                List<Item> itemList = selectedResource.getItemList().getItem();
                if (!itemList.isEmpty()) {
                    Sydalio.setText(carWashText, itemList.get(0).getItemName());
                }
            }
        } else {
            // The row stays visible for pay-inside even when no resource is selected.
            if (!isFromPayInside) {
                carWashDetailsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // These callbacks reference this activity and must not fire after it is destroyed.
        cancelPumpTimeout();
        // Both are null outside the pay-inside flow, so the check avoids a NullPointerException.
        if (navigationHandler != null && navigationTask != null) {
            navigationHandler.removeCallbacks(navigationTask);
        }
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate, so the selected site's name takes the place of any "station_name"
        // extra in the header.
        if (FirstFuelApplication.getSelectedSite() != null) {
            Sydalio.setText(headerText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
        }
    }

    /**
     * Left empty, so the back key does nothing; the cancel button and the transaction status are
     * the only ways off this screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_left_txt:
                UiUtils.hideKeyboard(MplFuelingCounterActivity.this, cancelButton);
                new AnalyticsTracker().init(MplFuelingCounterActivity.this);
                new AnalyticsTracker().trackCancel(MplFuelingCounterActivity.class.getSimpleName(), true);

                if (timer != null) {
                    timer.cancel();
                }

                // Disabled so that repeated taps cannot send several cancel requests.
                cancelButton.setEnabled(false);
                // Pay-inside drops its pending navigation and leaves without a server request.
                // Otherwise the cancel request is sent as usual.
                if (isFromPayInside && navigationHandler != null && navigationTask != null) {
                    navigationHandler.removeCallbacks(navigationTask);
                    finish();
                }else{
                    // The screen stays open after sending; it closes when onTransactionStatus
                    // receives TRANSACTION_CANCELED.
                    FirstFuelApplication.getInstance().sendFuelingPayload(buildCancelRequest());
                }
                // Runs on both branches, so a pending pump-timeout payload is not sent after a
                // cancel.
                cancelPumpTimeout();
                break;
            default:
                break;
        }
    }

    private String formatAmount(String amount){
        // amount must not be null, because stripCurrencySymbols calls replace on it.
        amount =  stripCurrencySymbols(amount);
        // Compares the placement setting with the post-type string, ignoring case. A match appends
        // the currency code; otherwise it is prefixed, so "12.50" with code "$" becomes "$12.50".
        if(Sydalio.getStringNoDefaultValue(this,R.string.currency_symbol_placement).equalsIgnoreCase(Sydalio.getStringNoDefaultValue(MplFuelingCounterActivity.this,R.string.post_type))){
            // The euro sign is appended with no space ("12.50€"), while any other code gets a
            // space, for example "12.50 kr".
            if(Sydalio.getStringNoDefaultValue(this,R.string.currency_code).equalsIgnoreCase("€")){
                amount  += Sydalio.getStringNoDefaultValue(this,R.string.currency_code);
            }else {
                amount += " " + Sydalio.getStringNoDefaultValue(MplFuelingCounterActivity.this, R.string.currency_code);
            }
        }else{
            amount = Sydalio.getStringNoDefaultValue(this,R.string.currency_code)+amount;
        }
        return amount;
    }

    private void initPumpSession() {
        new AnalyticsTracker().init(getApplicationContext());
        // The fuelling-start event is tracked only when a site is selected, since it needs the
        // site's location id.
        if (FirstFuelApplication.getSelectedSite() != null) {
            String pumId = PreferenceStore.getInstance(this).getString("PUMP_NUMBER");
            new AnalyticsTracker().trackFuelingStart(pumId, FirstFuelApplication.getSelectedSite().getLocationId(), true);
        }
    }

    // Pay-inside flow: moves on to the now-fueling screen after two seconds.
    private void scheduleNavigation() {
        navigationHandler = new Handler();
        navigationTask = new Runnable() {
            @Override
            public void run() {
                finish();
                // The now-fuelling screen receives fixed pump and station values plus the
                // pay-inside flag, and no transaction id.
                Intent nowFuelingActivity = new Intent(MplFuelingCounterActivity.this, MplNowFuelingActivity.class);
                nowFuelingActivity.putExtra("PUMP_NUMBER", "1");
                nowFuelingActivity.putExtra("station_name", "Sample Station");
                nowFuelingActivity.putExtra("IS_FROM_PAYINSIDE", isFromPayInside);
                startActivity(nowFuelingActivity);
                // The timer is cancelled here as well, so its onFinish dialog cannot appear once
                // the screen has moved on.
                if (timer != null) {
                    timer.cancel();
                }
                finish();
            }
        };
        navigationHandler.postDelayed(navigationTask, 2000);

    }

    private void initViews() {
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(MplFuelingCounterActivity.this, R.color.tutorial_status_bar_color);
            headerLayout = findViewById(R.id.header_lyt);
            if (headerLayout != null) {
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
            }
        } else if (UiUtils.isSilentTimeoutFlavor() || (UiUtils.isPriceHiddenFlavor())) {
            UiUtils.setStatusBarColor(MplFuelingCounterActivity.this, R.color.tutorial_status_bar_color);
        }
        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
        analyticsTracker.init(getApplicationContext());
        headerText = findViewById(R.id.header_text);
        RelativeLayout.LayoutParams headertext_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are raw pixels, and they are applied only for the
        // transparent-header brand.
        headertext_lp.setMargins(200, 22, 0, 0);
        if (UiUtils.isTransparentHeaderBrand()) {
            headerText.setLayoutParams(headertext_lp);
        }
        cancelButton = findViewById(R.id.header_left_txt);
        progressBar = findViewById(R.id.fueling_counter_progressview_layout);
        pumpNumberText = findViewById(R.id.fueling_counter_pumpno_text);
        instructionText = findViewById(R.id.fueling_counter_fuellinginstruction_text);
        carWashDetailsLayout = findViewById(R.id.fueling_counter_carwashdetails_layout);
        carWashText = findViewById(R.id.fueling_counter_carwash_text);
        preAuthInfoText = findViewById(R.id.preauth_info_text);
        cancelButton.setVisibility(View.VISIBLE);
        Sydalio.setText(cancelButton, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
        cancelButton.setTextColor(ContextCompat.getColor(MplFuelingCounterActivity.this, R.color.colorLink));
        cancelButton.setOnClickListener(this);
        if (UiUtils.isPriceHiddenFlavor()) {
            // INVISIBLE hides the price text but keeps its space in the layout.
            findViewById(R.id.fueling_counter_fuelingprice_text).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.fueling_counter_fuelingprice_text).setVisibility(View.VISIBLE);
        }
    }

    /**
     * pumpTimeOut is in milliseconds. When the delay ends, the task hides cancel, marks the pump
     * as timed out and sends the fueling payload built for globalTx.
     */
    private void schedulePumpTimeout(int pumpTimeOut) {
        pumpTimeoutHandler = new Handler();
        pumpTimeoutTask = new Runnable() {
            @Override
            public void run() {
                cancelButton.setVisibility(View.INVISIBLE);
                FirstFuelApplication.getInstance().setPumpTimedOut(true);
                JSONObject requestData = FirstFuelApplication.getInstance().buildFuelingPayload(globalTx);
                FirstFuelApplication.getInstance().sendFuelingPayload(requestData.toString());
            }
        };
        pumpTimeoutHandler.postDelayed(pumpTimeoutTask, pumpTimeOut);
    }

    private String buildCancelRequest() {
        // Produces
        // {"requestStatus":"canceltxn","requestData":{"globalTransactionId":…,"status":"TRANSACTION_CANCEL"}}.
        // With org.json, putting a null globalTx removes that key.
        JSONObject request = new JSONObject();
        try {
            request.put(keyRequestStatus, valueCancelTxn);
            JSONObject requestData = new JSONObject();
            requestData.put(keyGlobalTransactionId, globalTx);
            requestData.put(keyStatus, valueTransactionCancel);
            request.put(keyRequestData, requestData);
        } catch (JSONException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
        return request.toString();
    }


    private void showProceedInstruction(String amount) {
        // Demo mode shows a fixed subtitle and ignores the amount.
        if(AppConstants.isDemoMode){
            Sydalio.setText(instructionText, R.string.start_fuel_subtitle4);
        }else {
            // The proceed_pump_text string is expected to have one placeholder, which takes the
            // formatted amount.
            Sydalio.setText(instructionText, String.format(Sydalio.getStringNoDefaultValue(this, R.string.proceed_pump_text),formatAmount(amount)));
        }
    }

    private String stripCurrencySymbols(String amount) {
        // Removes every occurrence of each symbol anywhere in the string, so "kr25" and "25kr"
        // both become "25".
        amount = amount.replace("$", "").replace("£", "").replace("kr", "").replace("€", "");
        return amount;
    }

    /**
     * Once the pump fuels, the countdown is over: now-fuelling follows the transaction. Once the
     * pump has taken the cancel, the counter leaves, as in demo mode.
     */
    @Override
    public void onTransactionStatus(JsonObject status) {
        // Expects a "status" member, and for a started status a "globalTransactionId" as well. Any
        // other status value is ignored and leaves the countdown running.
        if ("STARTED_FUELING".equalsIgnoreCase(status.get("status").getAsString())) {
            // The timers are stopped before leaving, so neither the timeout payload nor the dialog
            // fires during the transition.
            stopTimers();
            Intent nowFuelingIntent = new Intent(this, MplNowFuelingActivity.class);
            nowFuelingIntent.putExtra("globalTransactionId", status.get("globalTransactionId").getAsString());
            startActivity(nowFuelingIntent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            finish();
        } else if ("TRANSACTION_CANCELED".equalsIgnoreCase(status.get("status").getAsString())) {
            // Polling stops only in this branch; the started branch hands over to the now-fuelling
            // screen without stopping it.
            FirstFuelApplication.getInstance().stopPolling();
            finish();
        }
    }

    public void cancelPumpTimeout() {
        // Has no effect if no timeout was ever scheduled, so it can be called from onClick,
        // stopTimers and onDestroy in any order.
        if (pumpTimeoutHandler != null && pumpTimeoutTask != null) {
            pumpTimeoutHandler.removeCallbacks(pumpTimeoutTask);
        }
    }

    /**
     * Stops the pump-timeout task and the countdown, but not the pay-inside navigation task.
     */
    public void stopTimers() {
        cancelPumpTimeout();
        if (timer != null) {
            timer.cancel();
        }
    }

    private void showTimeoutDialog(String message, String headerTitle) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // Non-cancelable, so only the OK button closes the dialog, and it also finishes the
        // activity.
        alertBuilder.setMessage(message).setCancelable(false);
        // A null or empty title leaves the dialog with only the message.
        if (!TextUtils.isEmpty(headerTitle))
            alertBuilder.setTitle(headerTitle);
        alertBuilder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        alertBuilder.show();

    }

}
