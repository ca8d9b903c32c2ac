package com.obrelia.mplframework.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sydalio.android.$InternalALPlugin;
import com.obrelia.mpl.activity.MplCoreActivity;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.giropay.view.MplSetupGiroPayPaymentActivity;

/**
 * The choice of the payment method to add: a payment card or giropay. The card screen is named by
 * its class name: it is built after this one (it needs the 3-D Secure SDK).
 */
public class MplAddPaymentMethodActivity extends MplCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_payment_method);
        findViewById(R.id.add_payment_card).setOnClickListener(v -> startActivity(
                new Intent().setClassName(this, "com.obrelia.mplframework.activity.MplAddPaymentCardActivity")));
        findViewById(R.id.add_giro_pay).setOnClickListener(v -> {
            startActivity(new Intent(this, MplSetupGiroPayPaymentActivity.class));
            finish();
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext($InternalALPlugin.wrap(newBase));
    }
}
