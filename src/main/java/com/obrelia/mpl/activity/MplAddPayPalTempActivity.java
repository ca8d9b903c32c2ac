/*
 * Shows a two-page sequence of images, moves forward one page on each tap on the image, and
 * returns RESULT_OK after the second page. pageIndex starts at 0 and onCreate shows page 0. Each
 * tap increments pageIndex and then calls showPage with the new value.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplAddPayPalTempActivity extends MplCoreActivity implements View.OnClickListener {

    private ImageView pageImage;
    private int pageIndex = 0;

    @Override
    protected void attachBaseContext(final Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Index 0 or 1 selects that page's image, index 2 sets RESULT_OK and finishes, and any other
     * index does nothing.
     */
    private void showPage(int index) {

        switch (index) {
            case 0:
                pageImage.setImageResource(R.drawable.paypal_page1);
                break;
            case 1:
                pageImage.setImageResource(R.drawable.paypal_page2);
                break;
            case 2:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        pageIndex = 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.samsung_pay_img) {
            // Pre-increment: the first tap shows index 1 (the second page), and the second tap
            // reaches index 2 and finishes.
            showPage(++pageIndex);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samsung_pay_lyt);
        pageImage = findViewById(R.id.samsung_pay_img);
        pageImage.setOnClickListener(this);
        showPage(pageIndex);
    }

}
