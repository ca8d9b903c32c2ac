/*
 * Maintenance screen that keeps probing the backend until it answers, then sends the user on to
 * MplBaseActivity. A delayed check is queued in onCreate, and most failed checks queue another one
 * 30 seconds later on retryHandler. Each onResume also arms a connectivity receiver 30 seconds
 * later, which runs the same check whenever a network becomes active. A successful
 * customer-details response refreshes the application-wide state before leaving, and a 401 status
 * hands over to the session-expired dialog. A logged-out user, or a device with no network, is
 * sent straight on. onPause drops the pending registration and unregisters the receiver, and
 * onDestroy clears every queued callback.
 */
package com.obrelia.mpl.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplServerDownActivity extends MplCoreActivity implements View.OnClickListener
{
    private TextView headerText;
    /**
     * Shared by the retry loop and the delayed receiver registration. The two are told apart by
     * token: the registration is posted with connectivityFilter as its token, and the retries are
     * posted with none.
     */
    private Handler retryHandler = new Handler();
    private Button continueButton;
    private IntentFilter connectivityFilter;

    /**
     * Posted without a token, so the token-based removal in onPause leaves it queued. Only
     * onDestroy cancels it, which means checks keep running while the screen is paused.
     */
    private Runnable retryRunnable = new Runnable()
    {
        public void run()
        {
            checkServerStatus();
        }
    };
    /**
     * Back press is ignored on this screen.
     */
    @Override
    public void onBackPressed()
    {

    }

    /**
     * Event handling for on click event
     */
    @Override
    public void onClick(View v) {
        // Skips the wait and opens MplBaseActivity at once, without checking the server.
        if (v.getId() == R.id.location_continue_btn) {
            Intent intent = new Intent(MplServerDownActivity.this, MplBaseActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Initialises the views and schedules the server status check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_downtime);
        setupViews();
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The Wi-Fi state action is added alongside the general connectivity action, so either
        // kind of network change reaches the receiver once it is registered.
        connectivityFilter.addAction("android.net.wifi.STATE_CHANGE");
        // The first check runs 30 seconds after creation, whether or not a network change happens
        // first.
        retryHandler.postDelayed(retryRunnable, 30000);
        continueButton  = (Button)findViewById(R.id.location_continue_btn);
        continueButton.setOnClickListener(this);
    }

    /**
     * Wraps the base context for Sydalio localization.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Unregisters the connectivity receiver.
     */
    @Override
    protected void onPause()
    {

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // e.g. when pausing within 30 s of onResume, before the delayed registration ran; that
        // case is only logged, and the registration still queued is dropped (onResume queues it
        // again).
        retryHandler.removeCallbacksAndMessages(connectivityFilter);
        if(connectivityReceiver != null)
        {
            try {
                unregisterReceiver(connectivityReceiver);
            }
            catch (IllegalArgumentException e){
                Logger2.logError("Exception", e.getMessage(), e);
            }
        }

        super.onPause();
    }

    /**
     * Registers the connectivity receiver after a delay.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // The header text is set again on each resume, as well as once in setupViews.
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.maintenance_title));

        // Using connectivityFilter as the token lets onPause remove exactly this pending
        // registration without touching the retry runnable. For example, a resume at uptime 100000
        // ms registers the receiver at 130000 ms, unless the screen is paused first.
        retryHandler.postAtTime(new Runnable() {
            @Override
            public void run()
            {
                registerReceiver(connectivityReceiver, connectivityFilter);
            }
        }, connectivityFilter, SystemClock.uptimeMillis() + 30000);
    }


    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Drops the queued check and receiver registration, which would otherwise open another
     * MplBaseActivity after this screen has gone.
     */
    @Override
    protected void onDestroy()
    {
        retryHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo gives null when no network is active; such broadcasts are
            // ignored, and the timed retry or the next change triggers the check instead.
            NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
            if(networkInfo != null)
            {
                checkServerStatus();
            }
        }
    };

    private void checkServerStatus() {
        // Check for Logged in User
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");

        // Get Auth token from preference store
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");

        // A stored user id equal to the text "null" counts as logged out. That case skips the
        // server check and goes straight to MplBaseActivity.
        if (!"null".equals(userId)) {

            // The stored auth token is passed through AppConstants.formatAuthToken before the
            // client is built, and the request asks for this user's customer details.
            Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(authToken))
                    .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(userId));

            // The call is only enqueued when a network is available; without one the user is sent
            // on to MplBaseActivity rather than kept waiting.
            if (UiUtils.isNetworkAvailable((Context) this)) {

                call.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        // Success needs both a 2xx status and a parsed body. The body is then
                        // stored on the application, and the offline, session-expired and
                        // logout-required flags are cleared before moving on.
                        if (response.body() != null && response.isSuccessful()) {
                            FirstFuelApplication.getInstance().setOfflineMode(false);
                            final CommonResponse commonResponse = response.body();
                            FirstFuelApplication.getInstance().setCommonResponse(commonResponse);
                            FirstFuelApplication.getInstance().setSessionExpired(false);
                            FirstFuelApplication.getInstance().setLogoutRequired(false);
                            Intent intent = new Intent(MplServerDownActivity.this,MplBaseActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            CommonResponse mErrorResponse;
                            try {
                                // The error body is parsed as a CommonResponse. Its statusCode
                                // text, not the HTTP code, decides the 401 case.
                                mErrorResponse = JsonUtils.fromJson(response.errorBody().string(), CommonResponse.class);
                                if (mErrorResponse != null && !TextUtils.isEmpty(mErrorResponse.getStatusCode()) && mErrorResponse.getStatusCode().equals("401")) {
                                    FirstFuelApplication.getInstance().setSessionExpired(true);
                                    FirstFuelApplication.getInstance().showSessionExpired(MplServerDownActivity.this, mErrorResponse.getMessage());
                                } else {
                                    // Any other error status queues the next attempt in 30
                                    // seconds. The 401 branch queues none and leaves the
                                    // session-expired dialog in charge.
                                    retryHandler.postDelayed(retryRunnable, 30000);
                                }

                            } catch (IOException exception) {
                                // When reading the error body throws, the exception is only logged
                                // and this response queues no retry, so further checks then depend
                                // on the connectivity receiver.
                                Logger2.logError("Exception", exception.getMessage(), exception);
                            }

                            new AnalyticsTracker().init(MplServerDownActivity.this);
                            // The API error is reported with the HTTP code as text, in both the
                            // 401 and the retry case.
                            new AnalyticsTracker().logApiError(MplServerDownActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t)
                    {
                        // Transport failures, where no HTTP response arrived, always queue another
                        // check 30 seconds later.
                        retryHandler.postDelayed(retryRunnable, 30000);

                        new AnalyticsTracker().init(MplServerDownActivity.this);
                        new AnalyticsTracker().logApiError(MplServerDownActivity.class.getSimpleName(), "", t.getMessage(), true);
                    }
                });
            } else {
                Intent intent = new Intent(MplServerDownActivity.this,MplBaseActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else{

            Intent intent = new Intent(MplServerDownActivity.this,MplBaseActivity.class);
            startActivity(intent);
            finish();
        }

}

    /**
     * Method to initialise views
     */
    private void setupViews()
    {
        headerText = (TextView) findViewById(R.id.header_text);
        Sydalio.setText(headerText,Sydalio.getStringNoDefaultValue(getResources(), R.string.maintenance_title));

        // Lollipop and above get the tinted status bar plus a transparent header layout; Nexus 5X
        // or KitKat devices below that get only the status bar colour.
        if (UiUtils.isLollipopOrAbove())
        {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLyt = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLyt != null) {
                headerLyt.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        else if (UiUtils.isNexus5X() || UiUtils.isKitKat())
        {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }

        if(UiUtils.isKitKat()) {
            try {
                if (continueButton != null) {
                    continueButton.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



    }
}
