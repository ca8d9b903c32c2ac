/*
 * Shows a one-time announcement screen, records that it has been seen, and routes the user from
 * its two buttons. The layout is chosen from a market check and the AppConstants.nectarEnabled
 * flag, and the alternative layout also reports an analytics view. The neutral button only
 * dismisses the screen. The positive button either finishes with RESULT_OK or leads to card entry,
 * passing through PIN setup first when the config requires a PIN that is not yet set.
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

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

public class MplWhatsNewActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView neutralButton;
    private Button positiveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The plain layout is used only when both the market check and the enabled flag are false;
        // either one alone selects the alternative layout.
        if ( !UiUtils.isNectarMarket() && !AppConstants.nectarEnabled) {
            setContentView(R.layout.whats_new_3ds);
        } else {
            setContentView(R.layout.whats_new_nectar_lyt);
            new AnalyticsTracker().trackWhatsNewNectarShown(true);
        }

        initViews();
    }

    private void initViews() {
        // The stored flag is cleared as soon as the screen is built, so the announcement counts as
        // seen even if the user leaves without pressing a button.
        PreferenceStore.getInstance(this).putBoolean("whats_new", false);
        neutralButton = (TextView) findViewById(R.id.neutral_func_btn);
        positiveButton = (Button) findViewById(R.id.positive_func_btn);

        neutralButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
    }

    /**
     * Starts PIN entry with the whatsnew extra and with continue set to isNavtoPayment, which the
     * only caller here passes as false; source_screen carries another activity's simple name, not
     * this one's. finish afterwards removes this screen from the back stack.
     */
    private void launchPinEntry(boolean isNavtoPayment) {
        Intent intent = new Intent(this, MplPinEntryActivity.class);
        intent.putExtra("FROM_DASHBOARD", true);
        intent.putExtra("source_screen", MplAddPaypalActivity.class.getSimpleName());
        intent.putExtra("continue", isNavtoPayment);
        intent.putExtra("whatsnew",true);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.neutral_func_btn) {
            UiUtils.hideKeyboard(this, neutralButton);
            UiUtils.hideKeyboard(this, neutralButton);
            UiUtils.hideKeyboard(this, neutralButton);
            // Dismissal sets both application flags as well as the stored preference;
            // setWhatsNewDismissed is set only on this path.
            FirstFuelApplication.getInstance().setWhatsNewDismissed(true);
            FirstFuelApplication.getInstance().setShowWhatsNew(false);
            PreferenceStore.getInstance(this).putBoolean("whats_new", false);
            finish();

        } else if (view.getId() == R.id.positive_func_btn) {
            // This branch needs both checks true, while onCreate shows the alternative layout when
            // either holds; with only one true, the alternative layout appears but the positive
            // button takes the card-entry path below.
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                new AnalyticsTracker().trackWhatsNewNectarAccepted(true);
                AppConstants.whatsNewAccepted = true;
                UiUtils.hideKeyboard(this, neutralButton);
                UiUtils.hideKeyboard(this, neutralButton);
                UiUtils.hideKeyboard(this, neutralButton);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                FirstFuelApplication.getInstance().setShowWhatsNew(false);
                PreferenceStore.getInstance(this).putBoolean("whats_new", false);
                // RESULT_OK tells a caller that started this screen for a result that the positive
                // button was pressed; the static whatsNewAccepted flag records the same for code
                // that reads it later.
                setResult(RESULT_OK);
                finish();

            } else {
                AppConstants.whatsNewAccepted = true;
                UiUtils.hideKeyboard(this, positiveButton);
                FirstFuelApplication.getInstance().setShowWhatsNew(false);
                PreferenceStore.getInstance(this).putBoolean("whats_new", false);
                // When the config requires a secure PIN and none is set, PIN entry comes first;
                // otherwise card entry opens directly with from_account_screen and whatsnew set.
                if (Config.isSecurePinRequired() && !FirstFuelApplication.getInstance().isPinSet())
                    launchPinEntry(false);
                else {
                    Intent intent = new Intent(this, MplAddPaymentCardActivity.class);
                    intent.putExtra("from_account_screen", true);
                    intent.putExtra("whatsnew",true);
                    startActivity(intent);
                    finish();

                }
            }

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
