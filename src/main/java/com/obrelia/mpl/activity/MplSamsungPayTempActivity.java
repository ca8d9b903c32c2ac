/*
 * Steps through five full-screen instruction images, one per tap on the image, and closes with
 * RESULT_OK after the last one.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplSamsungPayTempActivity extends MplCoreActivity implements View.OnClickListener {

    private ImageView pageImage;
    /**
     * Index of the image being shown; 0 is the first of the five.
     */
    private int pageIndex = 0;

    /**
     * Indexes 0 to 4 each select one image. Index 5 finishes with RESULT_OK, and a larger index
     * matches no case and does nothing.
     */
    private void showPage(int index) {
        switch (index) {
            case 0:
                pageImage.setImageResource(R.drawable.samsung_pay_page1);
                break;
            case 1:
                pageImage.setImageResource(R.drawable.samsung_pay_page2);
                break;
            case 2:
                pageImage.setImageResource(R.drawable.samsung_pay_page3);
                break;
            case 3:
                pageImage.setImageResource(R.drawable.samsung_pay_page4);
                break;
            case 4:
                pageImage.setImageResource(R.drawable.samsung_pay_page5);
                break;
            case 5:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Resets the page after the default back handling has already run.
        pageIndex = 0;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samsung_pay_lyt);
        pageImage = (ImageView) findViewById(R.id.samsung_pay_img);
        pageImage.setOnClickListener(this);
        showPage(pageIndex);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.samsung_pay_img) {
            // Each tap on the image advances one page, so the fifth tap finishes the screen.
            pageIndex++;
            showPage(pageIndex);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
