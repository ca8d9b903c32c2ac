/*
 * Waits for the cashier's token for a pay-inside transaction. onCreate sets active, then starts
 * the application's status polling and a 240-second timer. The application reports results through
 * onTransactionStatus. A status carrying a tokenId stops polling and, if the screen is still
 * active, replaces it with the cashier screen that shows that token as a QR code; a cancelled
 * status stops polling and opens the failure screen. The timeout, the header back button and
 * onDestroy each clear active, so a token that arrives late no longer opens the cashier screen.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.UiUtils;

import pl.droidsonroids.gif.GifImageView;

public class MplPayInsideQRCodeActivity extends MplCoreActivity implements View.OnClickListener, FirstFuelApplication.TransactionStatusListener {

    private ImageButton backButton;

    private RelativeLayout qrLayout;

    private TextView headerText;

    private GifImageView loaderView;

    /**
     * Seconds left, refreshed on each tick; the starting value of 100 holds only until the first
     * tick.
     */
    private int remainingSeconds = 100;

    private CountDownTimer countDownTimer = null;

    /**
     * Gate for openCashierScreen. It is true from onCreate until the timeout, the header back
     * button or onDestroy clears it.
     */
    private boolean active = false;

    private Handler handler;
    private Runnable timeoutRunnable;

    @Override
    public void onClick(View v){
        switch (v.getId()) {

            case R.id.header_back_btn:

                // The pending timeout callback is removed only when the shared flag says such a
                // handler is in use and both fields are set.
                if(AppConstants.timeoutHandlerActive) {
                    if (handler != null && timeoutRunnable != null)
                        handler.removeCallbacks(timeoutRunnable);
                }

                // Cleared before the dialog appears, so a token that arrives while it is open does
                // not open the cashier screen.
                active = false;

                AlertDialog.Builder builder  = new AlertDialog.Builder(this,R.style.alertDialogTheme);

                builder.setMessage(Sydalio.getStringNoDefaultValue(this,R.string.time_out));

                // Non-cancelable. OK finishes the screen, and onDestroy then stops polling and
                // cancels the timer.
                builder.setCancelable(false);

                builder.setTitle(R.string.request_timeout);

                builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this,R.string.ok_btn),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.no_anim,R.anim.push_down);
                    }
                });
                builder.show();
                break;
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_inside_qrcode_lyt);

        if (UiUtils.isDarkStatusBar()) {
            UiUtils.setStatusBarColor(this, R.color.authorization_screenstatus_bar_clr);
        }

        backButton = (ImageButton) findViewById(R.id.header_back_btn);

        backButton.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(this);

        qrLayout = (RelativeLayout) findViewById(R.id.generate_qrcode_lyt);

        loaderView = (GifImageView) findViewById(R.id.pay_inside_authorization_gif_loader_web_view);

        headerText = (TextView) findViewById(R.id.header_text);

        headerText.setTextColor(ContextCompat.getColor(this, R.color.info_80));

        Sydalio.setText(headerText,R.string.pay_inside_txt);

        active = true;

        // Polling starts only after active is set, because a tokenId answer is dropped while
        // active is false.
        FirstFuelApplication.getInstance().startPolling();

        // The request times out after four minutes.
        countDownTimer = new CountDownTimer(240*1000, 1000) {

            public void onTick(long millisUntilFinished) {

                // The cast happens before the division, so 239500 ms left gives 239.
                remainingSeconds = (int) millisUntilFinished/ 1000;

            }

            public void onFinish() {

                // Steps run in order: mark the session timed out, block the cashier screen, stop
                // polling, then show the non-cancelable dialog whose OK finishes the screen.
                FirstFuelApplication.getInstance().setSessionTimedOut(true);

                active = false;
                FirstFuelApplication.getInstance().stopPolling();

                MplPayInsideQRCodeActivity.this.showTimeoutDialog(Sydalio.getStringNoDefaultValue(MplPayInsideQRCodeActivity.this,R.string.qr_time_out),
                        Sydalio.getStringNoDefaultValue(MplPayInsideQRCodeActivity.this,R.string.transaction_time_out_msg1_title));

            }
        }.start();

    }

    @Override
    protected void onDestroy(){

        // super runs first; the flag, polling and timer are cleared afterwards.
        super.onDestroy();

        active = false;

        FirstFuelApplication.getInstance().stopPolling();

        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }



    public void openCashierScreen(String tokenId){

        // Does nothing once the screen is inactive. Finishing first lets the cashier screen
        // replace this one, and tokenId travels as the extra that screen reads.
        if(active) {
            finish();
            Intent intent = new Intent(MplPayInsideQRCodeActivity.this, MplPayInsideCashierActivity.class);
            intent.putExtra("tokenId", tokenId);
            startActivity(intent);
        }
    }

    /**
     * The polling's answers: the cashier's token opens the cashier screen, a cancelled
     * transaction the failure page; the polling stops with either.
     */
    @Override
    public void onTransactionStatus(JsonObject status) {
        // The status check ignores case. A status with neither a tokenId nor a cancelled status
        // changes nothing, and polling goes on.
        if (status.has("tokenId")) {
            FirstFuelApplication.getInstance().stopPolling();
            openCashierScreen(status.get("tokenId").getAsString());
        } else if ("TRANSACTION_CANCELED".equalsIgnoreCase(status.get("status").getAsString())) {
            FirstFuelApplication.getInstance().stopPolling();
            openTransactionFailure();
        }
    }

    public void openTransactionFailure(){
        Intent intent = new Intent(MplPayInsideQRCodeActivity.this, MplTransactionFailureActivity.class);
        startActivity(intent);
        // Unlike the cashier screen's method of the same name, this one finishes itself after
        // starting the failure screen.
        finish();
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }

    @Override
    public void onBackPressed(){
    }

    private void showTimeoutDialog(String message, String title){
        AlertDialog.Builder builder  = new AlertDialog.Builder(this,R.style.alertDialogTheme);
        builder.setMessage(message).setCancelable(false);
        // TextUtils.isEmpty also returns true for null, so the title is optional.
        if (!TextUtils.isEmpty(title))
            builder.setTitle(title);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this,R.string.ok_btn),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only finishes the screen; onDestroy does the cleanup.
                finish();
            }
        });
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
