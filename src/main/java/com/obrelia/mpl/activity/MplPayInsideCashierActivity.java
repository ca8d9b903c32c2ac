/*
 * Shows the pay-inside cashier screen. It turns the token passed by the previous screen into a
 * 512×512 QR code and gives the user five minutes to present it. onCreate reads the "tokenId"
 * extra and starts a one-second CountDownTimer that drives the progress bar. It also encodes the
 * QR code on a background thread and posts the bitmap back through runOnUiThread. When the timer
 * runs out, the session is flagged as timed out and the cancel screen replaces this one. The
 * header cancel action stops the timer and, after an OK dialog, closes the screen; onDestroy
 * cancels the timer so its callbacks end with the activity.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

public class MplPayInsideCashierActivity extends MplCoreActivity implements View.OnClickListener{

    private TextView cancelButton, headerText;

    /**
     * Static, so the last shown dialog is held at class level and shared by every instance of this
     * activity.
     */
    private static AlertDialog cancelDialog = null;

    private String tokenId;

    private ProgressBar progressBar;

    /**
     * Self-reference the QR thread uses to reach runOnUiThread; it is set in onCreate before that
     * thread starts.
     */
    private MplPayInsideCashierActivity cashierActivity = null;

    private ImageView qrCodeImage = null;

    private CountDownTimer countDownTimer = null;

    /**
     * Starts as a millisecond count (300000) and is reset to that value in onCreate. After each
     * tick it holds whole seconds left instead, which is the unit the progress bar uses.
     */
    int remainingSeconds  =  5*60*1000;


    @Override
    public void onClick(View v){
        switch (v.getId()) {

            case R.id.header_left_txt:
                // The countdown is stopped first so the timeout cannot swap in the cancel screen
                // while the confirmation dialog is open.
                if(countDownTimer!=null){
                    countDownTimer.cancel();
                }

                AlertDialog.Builder builder  = new AlertDialog.Builder(this,R.style.alertDialogTheme);

                builder.setMessage(Sydalio.getStringNoDefaultValue(this,R.string.transaction_cancelled));

                // Non-cancelable, so OK is the only way out, and OK finishes the screen.
                builder.setCancelable(false);

                builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this,R.string.ok_btn),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        overridePendingTransition(R.anim.no_anim, R.anim.push_down);

                    }
                });
                cancelDialog = builder.show();

                // The dialog's button only exists once show() has returned, so its colour is set
                // afterwards.
                cancelDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.alert_button_color));

                break;



        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.pay_inside_cashier_lyt);

        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(UiUtils.isTutorialStatusBarTheme()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }

          cashierActivity = this;

        progressBar = findViewById(R.id.cashier_counter_progressview);

        qrCodeImage = (ImageView)findViewById(R.id.qrcode);

        // Without extras, tokenId stays null; createQrBitmap then returns null and the image is
        // left empty.
        Bundle getIntent = getIntent().getExtras();
        if (getIntent != null) {
            tokenId = getIntent.getString("tokenId");


        }

        cancelButton = findViewById(R.id.header_left_txt);

        Sydalio.setText(cancelButton,Sydalio.getStringNoDefaultValue(this,R.string.global_cancel_btn_txt));
        cancelButton.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        // The cancel action is wired up but starts hidden, and while hidden it cannot be tapped.
        cancelButton.setVisibility(View.INVISIBLE);
        cancelButton.setOnClickListener(this);

        headerText = (TextView) findViewById(R.id.header_text);

        Sydalio.setText(headerText,R.string.pay_inside_txt);

        // A max of 300 matches the 300-second countdown, so the bar drains from about full to
        // empty as the seconds drop.
        progressBar.setMax(300);

        remainingSeconds = 300000;

         countDownTimer = new CountDownTimer(remainingSeconds, 1000) {

            public void onTick(long millisUntilFinished) {

                // The cast happens before the division: 299000 ms left gives 299, the progress
                // value for that tick.
                remainingSeconds = (int) millisUntilFinished/ 1000;

                progressBar.setProgress(remainingSeconds);

            }

            public void onFinish() {

                // The app-wide session is marked timed out before the cancel screen opens and this
                // one finishes.
                FirstFuelApplication.getInstance().setSessionTimedOut(true);
                Intent sessionScreen = new Intent(MplPayInsideCashierActivity.this,MplPayInsideTransactionCancel.class);
                startActivity(sessionScreen);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);

            }
        }.start();


        // QR encoding runs off the main thread. Only setImageBitmap is posted back, because views
        // must be touched on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A null result is still posted and clears the image; an exception is
                    // swallowed and skips the post, so the image stays unset.
                    final Bitmap bmp = createQrBitmap( tokenId, BarcodeFormat.QR_CODE, 512, 512);

                    cashierActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            qrCodeImage.setImageBitmap(bmp);
                        }
                    });
                }catch (Exception ex){}
            }
        }).start();

    }

    /**
     * Back presses are ignored, so the screen ends only through the cancel dialog or the timeout.
     */
    @Override
    public void onBackPressed(){};

    @Override
    protected void onDestroy(){

        if(countDownTimer!=null){
            countDownTimer.cancel();
        }

        super.onDestroy();

    }

    /**
     * Opens the failure screen with a fade but, unlike the timeout path, leaves this activity
     * running.
     */
    public void openTransactionFailure(){
        Intent intent = new Intent(MplPayInsideCashierActivity.this, MplTransactionFailureActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
    }

    //Generate QR code with the tokenId
    private Bitmap createQrBitmap(String value, BarcodeFormat format, int width, int height) throws WriterException {

        // A null token has nothing to encode, so the caller gets null.
        if(value==null)
            return null;

        BitMatrix bitMatrix;
        try {
            // Input the writer rejects with IllegalArgumentException also yields null; a
            // WriterException propagates to the caller.
            bitMatrix = new MultiFormatWriter().encode(value, format, width, height, null);
        } catch (IllegalArgumentException iae) {

            return null;
        }

        int bitMatrixWidth = bitMatrix.getWidth();

        int bitMatrixHeight = bitMatrix.getHeight();

        int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];

        // Pixels are filled row by row: (x, y) lands at y*width + x, so x=3 on row 2 of a 512-wide
        // matrix is index 1027.
        for (int y = 0; y < bitMatrixHeight; y++) {
            int offset = y * bitMatrixWidth;

            for (int x = 0; x < bitMatrixWidth; x++) {

                // Set modules take the black colour resource; all others get -1, every bit set,
                // which in ARGB_8888 is opaque white.
                pixels[offset + x] = bitMatrix.get(x, y) ? getResources().getColor(R.color.black):
                        -1;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

        // The stride equals the width because the array has no padding between rows.
        bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);

        return bitmap;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through the Sydalio library before the activity uses it, as
        // the other screens here also do.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
