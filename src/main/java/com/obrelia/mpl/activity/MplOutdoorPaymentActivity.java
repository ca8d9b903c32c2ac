package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;

/**
 * Shown when the station the user is at takes no mobile payment: it names the station (extra
 * "station_name") and tells the user to pay at the pump. Done closes it.
 */
public class MplOutdoorPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outdoor_payment);
        TextView headerText = findViewById(R.id.header_text);
        String stationName = getIntent().getStringExtra("station_name");
        if (stationName != null) {
            Sydalio.setText(headerText, UiUtils.formatSiteName(stationName));
        }
        findViewById(R.id.outdoor_payment_done_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
