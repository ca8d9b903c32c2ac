/*
 * Shows a looping fueling animation while the application polls for the transaction's status, and
 * moves on to the payment confirmation once a completed status with a receipt arrives. Outside the
 * pay-inside flow, onCreate finds the views, reads the intent extras into the header, pump number
 * and a delayed payload save, and starts polling. In the pay-inside flow it uses a different
 * layout and skips all of that. In both flows an authorization countdown runs: it shows a timeout
 * dialog for pay-inside, and otherwise shows a popup and stops polling after one more timer span.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplCustomVideoView;

import org.json.JSONObject;

/**
 * This class shows the now-fueling animation, as a video or as a GIF in a web view.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class MplNowFuelingActivity extends MplCoreActivity implements MediaPlayer.OnPreparedListener, View.OnScrollChangeListener, View.OnTouchListener, FirstFuelApplication.TransactionStatusListener {
    private MplCustomVideoView videoView;
    private WebView gifWebView;
    private TextView firstPopUp;
    private ViewGroup commonHeader;
    private RelativeLayout videoViewLayout;
    private LinearLayout dummyLayout;
    private final boolean isEnabled = false;
    private String transactionId;
    private int counter = 0;
    private TextView pumpNumberView;
    private CountDownTimer timeoutTimer;
    private Runnable pollingTimeoutTask;

    private TextView headerText;
    private boolean fromPayInside;
    /**
     * Reference screen width for the GIF's initial scale in getScalePercent.
     */
    private double designWidth = 1200d;

    /**
     * This handler schedules the fueling payload to be sent after the fuel timeout
     */
    private Handler handler = new Handler();
    /**
     * Reads transactionId when it runs, not when it is posted, so the ID may arrive from the
     * extras after scheduleSave has been called. With no ID nothing is sent.
     */
    private final Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(transactionId)) {
                final JSONObject payload = FirstFuelApplication.getInstance().buildFuelingPayload(transactionId);
                FirstFuelApplication.getInstance().sendFuelingPayload(payload.toString());
            }
        }
    };

    /**
     * Turns the screen width into a percentage of designWidth, truncated by intValue: 1080 px
     * gives 1080 / 1200 = 0.9, so 90; 1000 px gives 83; 1440 px gives 120.
     */
    private int getScalePercent() {
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int scale = window.getDefaultDisplay().getWidth();
        Double val = 0d;
        val = (new Double(scale) / new Double(designWidth));
        val = val * 100d;
        return val.intValue();
    }

    @Override
    protected void onDestroy() {

        // Cancelling the countdown and removing the queued polling-timeout task keeps either of
        // them from running against this finished activity.
        if (timeoutTimer != null) timeoutTimer.cancel();
        if (pollingTimeoutTask != null) FirstFuelApplication.getInstance().challengeHandler.removeCallbacks(pollingTimeoutTask);
        super.onDestroy();

    }

    /**
     * This function is use to read extras
     */
    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("IS_FROM_PAYINSIDE")) {
                fromPayInside = bundle.getBoolean("IS_FROM_PAYINSIDE");
            }
            if (bundle.containsKey("PUMP_NUMBER")) {
                Sydalio.setText(pumpNumberView, bundle.getString("PUMP_NUMBER"));
            }
            if (bundle.containsKey("station_name")) {
                Sydalio.setText(headerText, UiUtils.formatSiteName(bundle.getString("station_name")));
            }
            if (bundle.containsKey("fuel_time_out")) {
                String timeout = bundle.getString("fuel_time_out");
                try {
                    // The extra is in seconds: "30" becomes 30000 ms. A value that does not parse
                    // is only logged, and no save is scheduled.
                    int duration = Integer.parseInt(timeout) * 1000;
                    scheduleSave(duration);
                } catch (NumberFormatException e) {
                    Logger2.log("Exception", (Object) e.getMessage());
                }
            }
            if (bundle.containsKey("globalTransactionId")) {
                transactionId = bundle.getString("globalTransactionId");
            }
            // This check sits inside the bundle test, so with no extras the header and pump number
            // stay unset. Outside pay-inside, the selected site's name and the stored pump number
            // overwrite whatever the extras set just above.
            if (!fromPayInside) {
                if (FirstFuelApplication.getSelectedSite() != null) {
                    Sydalio.setText(headerText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
                }


                Sydalio.setText(pumpNumberView, PreferenceStore.getInstance(MplNowFuelingActivity.this).getString("PUMP_NUMBER"));

            }


        }
    }


    /**
     * This function is use to initialize views
     */
    private void initViews() {
        // Must run before readExtras, which writes into headerText and pumpNumberView found here.
        headerText = (TextView) findViewById(R.id.header_text);
        firstPopUp = (TextView) findViewById(R.id.first_pop_up);

        if (UiUtils.isTablet()) {

            UiUtils.setStatusBarColor(MplNowFuelingActivity.this, R.color.tutorial_status_bar_color);

            RelativeLayout relLay = findViewById(R.id.header_lyt);
            if (relLay != null) {
                relLay.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            if (UiUtils.isNightMode() || UiUtils.isFoldDevice()) {
                UiUtils.setStatusBarColor(MplNowFuelingActivity.this, R.color.tutorial_status_bar_color);
            }
        }
        commonHeader = (ViewGroup) findViewById(R.id.common_header);
        pumpNumberView = (TextView) findViewById(R.id.fueling_pump_number);
        dummyLayout = findViewById(R.id.llDummy);


        videoViewLayout = (RelativeLayout) findViewById(R.id.videoViewLyt);
        videoView = (MplCustomVideoView) findViewById(R.id.video_view);
        gifWebView = (WebView) findViewById(R.id.gifWebView);

        // The GIF in a web view is used in landscape, night mode, on fold devices, or for the fuel
        // product type. Every other case plays the bundled video.
        if (UiUtils.isLandscape() || UiUtils.isNightMode() || UiUtils.isFoldDevice() || (FirstFuelApplication.getInstance().getSdkConfig().getProductType() == AppConstants.fuelProductType)) {
            gifWebView.setVisibility(View.VISIBLE);
            configureWebView(gifWebView);
        } else {
            videoView.setVisibility(View.VISIBLE);
            playVideo();
        }


        if (commonHeader != null) {
            commonHeader.setBackground(ContextCompat.getDrawable(commonHeader.getContext(), R.drawable.transparent_bg));
        }


    }


    private void playVideo() {
        try {
            Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.now_fuelling);
            // Passing null removes the playback controls, so the user cannot pause or seek.
            videoView.setMediaController(null);
            videoView.setVideoURI(video);
            videoView.requestFocus();
            videoView.start();
            videoView.setOnPreparedListener(this);


            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                }
            });


            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener. The video is not replaced by the GIF here; only dummyLayout is
            // hidden.
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    dummyLayout.setVisibility(View.GONE);
                    return true;
                }
            });

        } catch (Exception ex) {
            // A failure while setting up the video falls back to the GIF web view.
            showErrorState(ex);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the non-pay-inside branch calls initViews. Views such as firstPopUp and dummyLayout
        // are therefore found only there, and only that branch's callbacks use them.
        if (AppConstants.isPayInside) {
            setContentView(R.layout.activity_payinside_fuelling);
            if (UiUtils.isTablet()) {
                UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);
            }
        } else {
            setContentView(R.layout.activity_now_fueling_lyt);
        }

        new AnalyticsTracker().init(getApplicationContext());

        // Pump selection is tracked only when the selected site, its location ID and the stored
        // pump number are all present.
        if (FirstFuelApplication.getSelectedSite() != null && FirstFuelApplication.getSelectedSite().getLocationId() != null && PreferenceStore.getInstance(MplNowFuelingActivity.this).getString("PUMP_NUMBER") != null) {
            new AnalyticsTracker().trackPumpSelected(PreferenceStore.getInstance(MplNowFuelingActivity.this).getString("PUMP_NUMBER"), FirstFuelApplication.getSelectedSite().getLocationId(), true);
        }

        if (!AppConstants.isPayInside) {
            initViews();
            readExtras();
            // Shown until the backend reports the transaction complete (onTransactionStatus).
            FirstFuelApplication.getInstance().startPolling();
        }

        // Ticks every second, but onTick does nothing; only onFinish matters, after
        // Config.getAuthorizationTimer() ms.
        timeoutTimer = new CountDownTimer(Config.getAuthorizationTimer(), 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (AppConstants.isPayInside) {
                    showTimeoutDialog(Sydalio.getStringNoDefaultValue(MplNowFuelingActivity.this, R.string.pay_inside_timeout), Sydalio.getStringNoDefaultValue(MplNowFuelingActivity.this, R.string.request_timeout));
                } else {
                    showFirstPopUp();
                    FirstFuelApplication.getInstance().resetAuthorization();
                    // The task is kept in pollingTimeoutTask so onDestroy can remove it. Polling
                    // thus stops two timer spans after creation: with a 60000 ms timer, the popup
                    // shows at 60 s and polling stops at 120 s.
                    FirstFuelApplication.getInstance().challengeHandler.postDelayed(pollingTimeoutTask = new Runnable() {
                        @Override
                        public void run() {
                            FirstFuelApplication.getInstance().stopPolling();
                            // Clearing every pending callback and message on pollingHandler drops
                            // any poll that was already queued.
                            if (FirstFuelApplication.getInstance().pollingHandler != null)
                                FirstFuelApplication.getInstance().pollingHandler.removeCallbacksAndMessages(null);

                            UiUtils.showToast(MplNowFuelingActivity.this, Sydalio.getStringNoDefaultValue(MplNowFuelingActivity.this, R.string.new_time_out));

                        }
                    }, Config.getAuthorizationTimer());
                }
            }
        }.start();

    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if (!AppConstants.isPayInside) {
            // Loops the animation until the activity leaves. dummyLayout stays visible until 200
            // ms after the video is prepared.
            mp.setLooping(true);
            dummyLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dummyLayout.setVisibility(View.GONE);

                }
            }, 200);
        }
    }

    @Override
    public void onScrollChange(View scrollView, int x, int y, int oldx, int oldy) {

        // Pins the GIF web view at its origin whenever it scrolls.
        gifWebView.scrollTo(0, 0);
    }


    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Stopping the activity drops the delayed payload send. A send scheduled in readExtras
            // happens only if the activity is still started when the timeout elapses, and it is
            // not scheduled again on return.
            cancelSaveTask();
        } catch (Exception e) {
            Logger2.log("Fuelling", e);
        }

    }

    /**
     * Empty, so the back button is ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Consuming ACTION_MOVE stops drags while taps and other actions pass through.
        // configureWebView later installs another listener that replaces this one.
        if(event.getAction() == MotionEvent.ACTION_MOVE)
            return true;

        return false;
    }

    /**
     * Once the transaction is complete with its receipt, the payment confirmation shows it.
     */
    @Override
    public void onTransactionStatus(JsonObject status) {
        // The status object must contain a "status" member. A completed status without a receipt
        // or without totalTransactionAmount leaves the screen and polling as they are.
        JsonObject receipt = status.getAsJsonObject("receipt");
        if ("TRANSACTION_COMPLETE_SUCCESS".equalsIgnoreCase(status.get("status").getAsString())
                && receipt != null && receipt.has("totalTransactionAmount")) {
            FirstFuelApplication.getInstance().stopPolling();
            Intent confirmationIntent = new Intent(this, MplPaymentConfirmationActivity.class);
            confirmationIntent.putExtra("receipt", receipt.toString());
            confirmationIntent.putExtra("globalTransactionId", status.get("globalTransactionId").getAsString());
            startActivity(confirmationIntent);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
            // Finishing removes this screen from the back stack, so the confirmation screen cannot
            // return to it.
            finish();
        }
    }

    /**
     * Cancels the delayed payload save
     */
    public void cancelSaveTask() {
        if (handler != null) handler.removeCallbacks(saveTask);
    }

    /**
     * Called from initViews and from showErrorState, which can configure the same view again.
     */
    private void configureWebView(WebView mWebView) {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // A transparent background and zero padding let the GIF sit directly on the layout.
        mWebView.setBackgroundColor(0x00000000);
        mWebView.setPadding(0, 0, 0, 0);
        mWebView.setInitialScale(getScalePercent());
        mWebView.setClickable(false);
        mWebView.setEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollContainer(false);


        mWebView.setOnTouchListener(this);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setOnScrollChangeListener(this);
        mWebView.loadUrl("file:///android_asset/gif_speed_100_3.gif");
        mWebView.setScrollContainer(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // This replaces the listener set above and returns true for every event, so every touch on
        // the GIF is consumed.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    private void scheduleSave(int duration) {
        // Posts saveTask once per call; cancelSaveTask removes every pending copy.
        handler.postDelayed(saveTask, duration);
    }


    public void showFirstPopUp() {
        firstPopUp.setVisibility(View.VISIBLE);

    }

    /**
     * Replaces the video area with the GIF after logging the exception.
     */
    private void showErrorState(Exception ex) {
        Logger2.logError("Exception", ex.getMessage(), ex);
        dummyLayout.setVisibility(View.GONE);
        videoViewLayout.setVisibility(View.GONE);
        gifWebView.setVisibility(View.VISIBLE);
        configureWebView(gifWebView);
    }

    private void showTimeoutDialog(String title, String message) {
        String buttonOk = Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt);
        UiUtils.showMessage(MplNowFuelingActivity.this, message, title, buttonOk);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
