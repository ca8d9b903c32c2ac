/*
 * Shows a transaction complete screen with a done button in the header. Creating the screen sets
 * the application's gift card transaction completed flag. Tapping done returns RESULT_OK with a
 * true GiftCard extra, the key that the fund update screen's request 120 handler checks before
 * reloading cards, and then closes.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;

public class MplGiftCardTxnCompleteActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView headerText, doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_gift_card_txn_complete);
        initViews();
        // The flag is set as soon as the screen is created, not when done is tapped.
        FirstFuelApplication.getInstance().setGiftCardTxnCompleted(true);
    }

    private void initViews() {
        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(),R.string.Transaction_Complete_txt));
        doneButton =  findViewById(R.id.header_right_txt);
        Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(this,R.string.payment_done_btn));
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent data=new Intent();
        data.putExtra("GiftCard",true);
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
