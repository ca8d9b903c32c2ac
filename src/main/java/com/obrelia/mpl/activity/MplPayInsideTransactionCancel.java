/*
 * Shows the pay-inside header with a Done action and closes with a slide-down animation when Done
 * is tapped; the cashier screen opens it when its timer runs out. It extends AppCompatActivity
 * directly rather than the core activity the other screens use, but still wraps its context
 * through Sydalio.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

public class MplPayInsideTransactionCancel extends AppCompatActivity implements View.OnClickListener{

    private TextView messageText,doneButton;

    @Override
    public void onClick(View v){
        switch (v.getId()) {

            // This is the only id handled, and tapping it simply closes the screen.
            case R.id.header_right_txt:
                finish();
                overridePendingTransition(R.anim.no_anim,R.anim.push_down);
        }
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_inside_cancel);

        // Header theming matches the cashier screen: transparent-header brands get a clear header
        // background, while tutorial themes only set the status bar colour.
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(UiUtils.isTutorialStatusBarTheme()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }

        messageText = (TextView)findViewById(R.id.header_text);

        doneButton =   findViewById(R.id.header_right_txt);

        Sydalio.setText(doneButton,R.string.payment_done_btn);

        doneButton.setOnClickListener(this);

        // The done action is made visible explicitly in the header's right slot.
        doneButton.setVisibility(View.VISIBLE);

        Sydalio.setText(messageText,R.string.pay_inside_txt);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
