/*
 * Steps through a fixed series of instruction images, one per tap on the image, and closes with
 * RESULT_OK after the last. onClick counts taps and showPayStep maps the count to a drawable, so
 * the tap count is the only state.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplAAndroidPayTempActivity extends Activity implements View.OnClickListener{

    private int clickCount = 0;
    private ImageView androidPayImage = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = Sydalio.wrap(newBase);
        super.attachBaseContext(newContext);
    }

    /**
     * Tap n shows android_pay_(n+1) for n from 1 to 7, so the third tap shows android_pay_4; the
     * eighth tap reports RESULT_OK and finishes, and any later count falls to the default and does
     * nothing.
     */
    private void showPayStep(int step) {
        switch (step) {
            case 1: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_2);
            }
            break;
            case 2: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_3);
            }
            break;
            case 3: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_4);
            }
            break;
            case 4: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_5);
            }
            break;
            case 5: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_6);
            }
            break;
            case 6: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_7);
            }
            break;
            case 7: {
                androidPayImage.setBackgroundResource(R.drawable.android_pay_8);
            }
            break;
            case 8: {
                setResult(Activity.RESULT_OK);
                finish();
            }
            break;

            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // The count only grows and is never reset, so steps are shown in order and none can be
        // revisited.
        clickCount++;
        showPayStep(clickCount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_android_pay_lyt);
        androidPayImage = (ImageView) findViewById(R.id.android_pay_img_src);
        androidPayImage.setOnClickListener(this);
    }

}
