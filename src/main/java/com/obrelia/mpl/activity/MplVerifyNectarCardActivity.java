/*
 * Drives the card verification step of several flows. Without the SUCCESS extra it shows a prompt,
 * a Verify Now button that hands off to TrumpLoginActivity, and usually a Skip header action. With
 * SUCCESS it shows the verified text, plays a success animation and, after fixed delays, calls
 * finishVerify to route onward. onCreate binds views, then reads launch flags from the extras,
 * then builds the header and status from those flags, so the order matters. Routing combines those
 * flags with PreferenceStore booleans that persist across screens and with shared state on
 * FirstFuelApplication: the cached CommonResponse, the dashboard-refresh flag and the loyalty-step
 * flag.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

public class MplVerifyNectarCardActivity extends com.obrelia.mpl.activity.MplCoreActivity implements View.OnClickListener {

    private ImageButton headerBackButton;
    private TextView headerText, headerRightText,headerLeftText, nectarCopyText;
    /**
     * Launch-context flags filled by readIntentExtras. Each one stays false when its key is absent
     * from the extras.
     */
    private boolean fromAccountScreen, firstCard, fromOffersScreen, fuelPaymentSummary;
    private Button verifyNowButton;
    private TextView topVerifyStatusText, verifyDetailsText;
    private ImageView verifyCheckImage;
    private boolean fromDashboard, srcTransCompleted, viewsReady;
    private ImageView successTickImage, successCarImage;
    private RelativeLayout successTickLayout;
    private LottieAnimationView successAnimation;


    /**
     * Picks one of four header layouts in this order of precedence: opened from the account
     * screen, then the persisted from_registration_flow preference, then fromDashboard, then the
     * default. The account branch hides both header texts and shows the back button labelled as
     * cancel. The other three show the right text as Skip unless the intent has SUCCESS.
     */
    private void setupHeader() {
        Sydalio.setText(headerText, UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(), R.string.nectar_title_txt)));
        if (fromAccountScreen) {
           new AnalyticsTracker().init(getApplicationContext());
            headerLeftText.setVisibility(View.INVISIBLE);
            headerRightText.setVisibility(View.INVISIBLE);
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
            // In this branch the right text gets the cancel label and link colour while staying
            // invisible, and only the back button is shown.
            headerRightText.setTextColor(ContextCompat.getColor(
                    this, R.color.colorLink));
            headerBackButton.setVisibility(View.VISIBLE);
            headerBackButton.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));

            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackScreenState(MplVerifyNectarCardActivity.class.getSimpleName(), true);
        } else if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            // On success the right text keeps its layout visibility here. updateVerifyStatus then
            // sets it to GONE.
            if (!getIntent().getBooleanExtra("SUCCESS", false)) {
                headerRightText.setVisibility(View.VISIBLE);
            }
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            // Custom brands keep the right text colour from the layout instead of the link colour.
            if (!UiUtils.isCustomBrand()) {
                headerRightText.setTextColor(ContextCompat.getColor(
                        this, R.color.colorLink));
            }
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.INVISIBLE);
        } else if (fromDashboard) {
            new AnalyticsTracker().init(getApplicationContext());
            if (!getIntent().getBooleanExtra("SUCCESS", false)) {
                headerRightText.setVisibility(View.VISIBLE);
            }
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            if (!UiUtils.isCustomBrand()) {
                headerRightText.setTextColor(ContextCompat.getColor(
                        this, R.color.colorLink));
            }
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.INVISIBLE);
        } else {
            if (!getIntent().getBooleanExtra("SUCCESS", false)) {
                headerRightText.setVisibility(View.VISIBLE);
            }
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            if (!UiUtils.isCustomBrand()) {
                headerRightText.setTextColor(ContextCompat.getColor(
                        this, R.color.colorLink));
            }
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.INVISIBLE);
            new AnalyticsTracker().init(getApplicationContext());
        }
    }

    /**
     * Must run before setupHeader and updateVerifyStatus, which branch on these flags. The
     * skip_paypal_inter_screen key is what sets fromAccountScreen.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("skip_paypal_inter_screen"))
                fromAccountScreen = bundle.getBoolean("skip_paypal_inter_screen", false);
            if (bundle.containsKey("FROM_DASHBOARD"))
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            if (bundle.containsKey("First_card"))
                firstCard = bundle.getBoolean("First_card");
            if (bundle.containsKey("src_trans_cmpl"))
                srcTransCompleted = bundle.getBoolean("src_trans_cmpl");
            if (bundle.containsKey("FROM_OFFERS_SCREEN"))
                fromOffersScreen = bundle.getBoolean("FROM_OFFERS_SCREEN");
            if (bundle.containsKey("fuel_payment_summery"))
                fuelPaymentSummary = bundle.getBoolean("fuel_payment_summery");
        }
    }

    /**
     * Runs once the success animation has finished playing. From the dashboard it restarts
     * MplBaseActivity. If the pre-auth screen has not been shown yet it defers to
     * navigateAfterVerify. Otherwise it returns RESULT_OK with the push-down exit.
     */
    private void finishVerify() {
        new AnalyticsTracker().init(getApplicationContext());
        UiUtils.hideKeyboard((Context) MplVerifyNectarCardActivity.this, (View) headerRightText);
        UiUtils.hideKeyboard(this);
        Logger2.log("VERIFY CARD", (Object) ("finishVerify: " + fromDashboard + "  " + !PreferenceStore.getInstance(MplVerifyNectarCardActivity.this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")));
        if (fromDashboard) {
            // Drops the cached CommonResponse unless AppConstants.keepCommonResponse is set. The
            // refresh flag ends true on this path either way because of the next line.
            if (!AppConstants.keepCommonResponse) {
                FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
            }
            FirstFuelApplication.getInstance().setDashboardRefresh(true);
            startActivity(new Intent(MplVerifyNectarCardActivity.this, MplBaseActivity.class));
            // finishAffinity closes this activity and the ones below it in the task that share its
            // affinity, so the freshly started MplBaseActivity takes their place.
            finishAffinity();
        } else if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            navigateAfterVerify();
        } else {
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    /**
     * Shared by Skip and by finishVerify. It first marks the loyalty step as completed on the
     * application, then chooses the next screen.
     */
    private void navigateAfterVerify() {
        FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        // For a first card the pre-auth screen opens when pre-auth is disabled or has not been
        // shown yet. Only when pre-auth is enabled and was already shown does the flow refresh the
        // dashboard and finish, returning RESULT_OK only from the dashboard.
        if (firstCard) {
            if (UiUtils.isPreAuthEnabled() && !PreferenceStore.getInstance(MplVerifyNectarCardActivity.this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                Intent intent = new Intent(MplVerifyNectarCardActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
                finish();
            } else if (!UiUtils.isPreAuthEnabled()) {
                Intent intent = new Intent(MplVerifyNectarCardActivity.this, MplSetPreAuthAmountActivity.class);
                intent.putExtra("First_card", true);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                startActivity(intent);
                FirstFuelApplication.getInstance().setDashboardRefresh(false);
                finish();
            } else {
                if(fromDashboard) {
                    FirstFuelApplication.getInstance().setDashboardRefresh(true);
                    setResult(RESULT_OK);
                    finish();
                }else{
                    FirstFuelApplication.getInstance().setDashboardRefresh(true);
                    finish();
                }
            }
        } else if (PreferenceStore.getInstance(this).getBoolean("IS_FROM_PAY_DETAIL_CLUBCARD")) {
            // Resets the preference so that only this one verification returns straight to the
            // payment-detail caller.
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CLUBCARD", false);
            setResult(RESULT_OK);
            finish();
        } else if (fromDashboard && !PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            Intent mplPreAuthPaymentActivity = new Intent(MplVerifyNectarCardActivity.this, MplSetPreAuthAmountActivity.class);
            mplPreAuthPaymentActivity.putExtra("FROM_DASHBOARD", fromDashboard);
            startActivity(mplPreAuthPaymentActivity);
            finish();
        } else {
            if(fromDashboard) {
                FirstFuelApplication.getInstance().setDashboardRefresh(true);
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the right header is visible and reads "Skip" in any letter case,
        // leaving Skip or Verify Now as the only ways out. Otherwise it flags a dashboard refresh
        // and goes back normally.
        if (!(headerRightText.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(headerRightText.getText()) && headerRightText.getText().toString().equalsIgnoreCase("Skip"))){
            FirstFuelApplication.getInstance().setDashboardRefresh(true);
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Skip goes straight to navigateAfterVerify and bypasses the dashboard restart in
        // finishVerify.
        if (v.getId() == R.id.header_right_txt) {
            navigateAfterVerify();
            new AnalyticsTracker().trackSkip(true);
        } else if (v.getId() == R.id.verify_now_btn) {
            // Forwards every launch flag to the login screen along with SUCCESS true and
            // verify_now_button true. The request code is 100 from the account screen and 124
            // otherwise. This activity then finishes immediately.
            if (UiUtils.isNetworkAvailable((Context) this)) {
                new AnalyticsTracker().trackVerifyNow(true);
                Intent intent = new Intent(MplVerifyNectarCardActivity.this, TrumpLoginActivity.class);
                intent.putExtra("LINKED_IN_LOGIN_FLOW", false);
                intent.putExtra("First_card", firstCard);
                intent.putExtra("FROM_DASHBOARD", fromDashboard);
                intent.putExtra("verify_now_button", true);
                intent.putExtra("from_account_screen", fromAccountScreen);
                intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
                intent.putExtra("fuel_payment_summery", fuelPaymentSummary);
                intent.putExtra("SUCCESS", true);
                if(fromAccountScreen) {
                    startActivityForResult(intent, 100);
                }else{
                    startActivityForResult(intent,124);
                }
                finish();
            } else {
                // When offline, the screen stays open and only shows the network prompt.
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_verify_nectar_card);
        initViews();
        readIntentExtras();
        setupHeader();
        updateVerifyStatus();
        new AnalyticsTracker().init(this);
    }

    private void initViews() {
        successAnimation = findViewById(R.id.success_animation);
        successTickLayout = findViewById(R.id.success_tick_layout);
        successCarImage = findViewById(R.id.success_car_image);
        successTickImage = findViewById(R.id.success_tick_image);
        topVerifyStatusText = findViewById(R.id.top_verify_status_text);
        verifyDetailsText = findViewById(R.id.verify_details_text);
        verifyCheckImage = findViewById(R.id.verify_check_img);
        verifyNowButton = findViewById(R.id.verify_now_btn);
        nectarCopyText = findViewById(R.id.nectar_copy_txt2_in_tesco_screen);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        headerText = findViewById(R.id.header_text);
        headerRightText = findViewById(R.id.header_right_txt);
        headerLeftText = findViewById(R.id.header_left_txt);
        headerLeftText.setOnClickListener(this);
        headerRightText.setOnClickListener(this);
        viewsReady = true;
        verifyNowButton.setOnClickListener(this);
    }

    /**
     * Switches the screen between the verified state and the prompt state based on the SUCCESS
     * extra. It needs views bound and the launch flags already read.
     */
    private void updateVerifyStatus(){
        if (getIntent().getBooleanExtra("SUCCESS", false)) {
            // Starts both entry animations right away: the tick uses the popup rotate animation
            // and the car slides in from the left.
            Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.popup_rotate_invisible);
            successTickImage.startAnimation(fadeInAnimation);

            Animation slideInLeftAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_left);
            successCarImage.startAnimation(slideInLeftAnimation);

            headerRightText.setVisibility(View.GONE);

            successTickLayout.setVisibility(View.GONE);
            topVerifyStatusText.setVisibility(View.VISIBLE);
            verifyDetailsText.setVisibility(View.VISIBLE);
            verifyCheckImage.setVisibility(View.GONE);
            Sydalio.setText(topVerifyStatusText, Sydalio.getStringNoDefaultValue(this, R.string.verify_card_varified_card_successflly));
            // Subtitle 1 is shown when the user arrived through Verify Now, subtitle 2 otherwise.
            // Each is formatted with an empty argument.
            if (getIntent().getBooleanExtra("verify_now_button", false)) {
                Sydalio.setText(verifyDetailsText, Sydalio.getString(R.string.cardverified_subtitle1, ""));
            } else {
                Sydalio.setText(verifyDetailsText, Sydalio.getString(R.string.cardverified_subtitle2, ""));
            }
            verifyCheckImage.setImageResource(R.drawable.paypal_complete);
            verifyNowButton.setVisibility(View.GONE);

            // Hidden here and made visible only when the first delayed runnable starts playing it.
            successAnimation.setVisibility(View.GONE);

            // Play the success animation, then finish the verification flow
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    successAnimation.playAnimation();
                    successAnimation.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finishVerify();
                        }
                    }, 1550);
                }
            }, 700);

        } else {
            successAnimation.setVisibility(View.GONE);
            // From the account screen the Skip text stays hidden and the back button is the exit.
            if (!fromAccountScreen) {
                headerRightText.setVisibility(View.VISIBLE);
            }

            successTickLayout.setVisibility(View.GONE);
            topVerifyStatusText.setVisibility(View.VISIBLE);
            verifyDetailsText.setVisibility(View.VISIBLE);
            verifyCheckImage.setVisibility(View.VISIBLE);
            Sydalio.setText(topVerifyStatusText, Sydalio.getStringNoDefaultValue(this, R.string.verify_card_text));
            Sydalio.setText(verifyDetailsText, Sydalio.getStringNoDefaultValue(this, R.string.verify_card_your_card_has_been_added));
            verifyNowButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the base context so Sydalio resolves the localized strings.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
