/*
 * Confirms that a payment method was added and decides where the user goes next. onCreate reads
 * origin flags from the intent extras, sets up the header and continue button, then picks the
 * texts from the alternative-payment and loyalty-card state. Tapping continue opens the club-card
 * screen, the pre-authorisation amount screen, or neither. In every case it marks
 * pre-authorisation as required and finishes. Back presses are ignored, so the continue button is
 * the only way forward.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

public class MplPayPalSuccessfullyActivity extends MplCoreActivity implements View.OnClickListener {

    private TextView greetingText, helpText;
    private MplButton continueButton;
    private MplTextView headerText = null;
    /**
     * Origin flags taken from the intent extras; each one stays false when its key is missing.
     */
    private boolean fromDashboard;
    private boolean fromOffersScreen;
    private boolean fromAccountScreen;
    private boolean firstCard;
    private boolean fromPayPal;


    /**
     * Runs only for the PayPal origin. It is called while the extras are read, just after
     * fromPayPal is set.
     */
    private void trackPayPalAdded(){
        if(fromPayPal){
            new AnalyticsTracker().init(this);
            new AnalyticsTracker().setEnabled(true);
        }
    }

    private void setupHeader() {
        if (UiUtils.isTransparentHeaderBrand()) {
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLayout != null)
                headerLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        else if(UiUtils.isTutorialStatusBarTheme()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }

        headerText = (MplTextView) findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.lid_add_payment_btn));
        continueButton= findViewById(R.id.paypal_get_started);
        continueButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        Intent intent;

        // AddDeutschlandCardActivity opens only when all of these hold: the tutorial theme or
        // alternative payment is on, club cards are supported, firstCard is true, and no loyalty
        // card is added. Every other case takes this branch.
        if ((!(UiUtils.isTutorialStatusBarTheme() || UiUtils.isAlternativePaymentEnabled())) || !Config.isClubCardSupported() || !firstCard||FirstFuelApplication.getInstance().isLoyaltyAdded()) {
            // If the pre-auth screen was already shown, or the user came from offers or the
            // account screen, no new screen opens.
            if (PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")||fromOffersScreen||fromAccountScreen) {
                if (UiUtils.isTutorialStatusBarTheme() && (fromAccountScreen || fromOffersScreen || fromDashboard)) {
                    // A result is set only under the tutorial theme with a known origin; otherwise
                    // the caller gets the default result.
                    setResult(RESULT_OK);


                    // Records in a shared static flag that the payment was added from the offers
                    // screen.
                    if (fromOffersScreen)
                        AppConstants.paymentAddedFromOffers = true;
                }
            } else {
                // On this path the user sets a pre-authorisation amount next, and FROM_DASHBOARD
                // is passed on.
                intent = new Intent(MplPayPalSuccessfullyActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        } else {
            intent = new Intent(MplPayPalSuccessfullyActivity.this, AddDeutschlandCardActivity.class);
            intent.putExtra("First_card", true);
            intent.putExtra("FROM_DASHBOARD", fromDashboard);

            // The transition depends on the origin: a fade when not coming from the dashboard, a
            // slide otherwise. It is set here, before startActivity.
            if(!fromDashboard)
                overridePendingTransition(R.anim.fade_in_main,R.anim.fade_out_main);
            else
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            startActivity(intent);
        }
        // Every branch reaches this point: pre-auth is flagged as required and the screen closes,
        // even when no new screen was opened.
        FirstFuelApplication.getInstance().setPreAuthRequired(true);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_complete_lyt);

        greetingText =  findViewById(R.id.dashboard_greeting_msg);
        helpText =  findViewById(R.id.dashboard_help_msg_social);

        // getExtras() is null when the intent carries no extras, and then every flag stays false.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            if (extras.containsKey("FROM_DASHBOARD")) {
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            }
            if (extras.containsKey("First_card")) {
                firstCard = extras.getBoolean("First_card");
            }

            if(extras.containsKey("from_account_screen")){
                fromAccountScreen = extras.getBoolean("from_account_screen");
            }

            if(extras.containsKey("FROM_OFFERS_SCREEN")){
                fromOffersScreen = extras.getBoolean("FROM_OFFERS_SCREEN");
            }

            if(extras.containsKey("FROM_PAYPAL")){
                fromPayPal = extras.getBoolean("FROM_PAYPAL");
                trackPayPalAdded();
            }

        }


        // Must run before the text branches below, because it assigns headerText and
        // continueButton, which those branches set.
        setupHeader();

        // Card-added texts show when neither alternative-payment flag is on, a loyalty card is added,
        // and the screen was not opened for PayPal. APM texts show whenever an alternative-payment
        // flag is on. Otherwise the layout texts stay as they are.
        if((!(UiUtils.isAlternativePaymentEnabled() || AppConstants.alternativePaymentFlow) && FirstFuelApplication.getInstance().isLoyaltyAdded()) && !fromPayPal){
            Sydalio.setText(greetingText, Sydalio.getStringNoDefaultValue(this, R.string.card_added_txt));
            Sydalio.setText(helpText, Sydalio.getStringNoDefaultValue(this, R.string.card_added_sub_text));
            Sydalio.setText(headerText,Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_setup_txt));
            Sydalio.setText(continueButton,Sydalio.getStringNoDefaultValue(this, R.string.dc_added_success_btn));
        }else if (UiUtils.isAlternativePaymentEnabled() || AppConstants.alternativePaymentFlow) {
            Sydalio.setText(greetingText, Sydalio.getStringNoDefaultValue(this, R.string.APM_Title));
            Sydalio.setText(helpText, Sydalio.getStringNoDefaultValue(this, R.string.APM_Subtitle3));

            Sydalio.setText(headerText,Sydalio.getStringNoDefaultValue(getResources(), R.string.lid_add_payment_btn));
            Sydalio.setText(continueButton,Sydalio.getStringNoDefaultValue(this, R.string.continue_btn));
        }

    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    /**
     * Back presses are ignored, so the screen is left only through the continue button.
     */
    @Override
    public void onBackPressed(){};

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
