/*
 * Shows the no-stations-found screen with two ways out. "Try again" reopens
 * MplLocationIdentifyActivity and passes along any proximity site id it received. The header right
 * button goes to MplBaseActivity. Both paths finish this screen.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;

public class MplNoStationsFound extends AppCompatActivity implements View.OnClickListener {

    private TextView headerRightText;

    private Button tryAgainButton;

    /**
     * Copied from the launching intent in onCreate; it stays null when the extra is missing.
     */
    private String proximitySiteId;

    private void bindViews() {
        tryAgainButton = findViewById(R.id.try_again_btn);
        tryAgainButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.try_again_btn) {
            Intent intent = new Intent(this, MplLocationIdentifyActivity.class);
            // The extra is forwarded only when present, so the location screen sees the same
            // missing extra this screen received.
            if(proximitySiteId != null){
                intent.putExtra("proximity_site_id", proximitySiteId);
            }
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.header_right_txt) {
            startActivity(new Intent(this, MplBaseActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_station_found);

        headerRightText = findViewById(R.id.header_right_txt);
        headerRightText.setVisibility(View.VISIBLE);
        headerRightText.setOnClickListener(this);
        // The header right button is labelled with the payment_done_btn string and leads to
        // MplBaseActivity.
        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_done_btn));
        headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

        bindViews();

        Intent intent = getIntent();
        // Read after the listeners are set up; a click cannot arrive before onCreate returns, so
        // the id is ready when either button is used.
        proximitySiteId = intent.getStringExtra("proximity_site_id");
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
