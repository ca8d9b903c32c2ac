/*
 * Shows an onboarding screen that invites the user to link a loyalty card, with Cancel, Skip, "get
 * started" and external-website actions. onCreate binds the views, reads the entry flags from the
 * intent, then sets up the header from those flags and stored preferences. "Get started" launches
 * MplNectarCardActivity or MplAddLoyaltyGermany for result under request code 124, passing the
 * entry flags on. onActivityResult closes this screen with RESULT_OK when that child succeeds.
 * Skip goes through finishAfterCardAdded, which either returns a result to the caller or moves on
 * to the pre-auth or base screen, depending on the entry flags and preferences.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;

@SuppressWarnings("PMD")
public class AddDeutschlandCardActivity extends MplCoreActivity implements View.OnClickListener {

    private Button getStartedButton;
    /**
     * These entry flags are set only in readIntentExtras; each stays false when its key is missing
     * from the intent.
     */
    private boolean firstCard;
    private boolean fromDashboard;
    private boolean fuelPaymentSummery;
    private boolean skipPaypalInterScreen;
    private boolean fromQrCodeScreen;
    private boolean fromPumpScreen;
    private ImageView logoImage;
    private TextView headerText;
    private TextView subText;
    private TextView headerLeftText;
    private TextView headerRightText;
    private TextView fullReceiptTotalCost;
    private TextView listItemTextChild;
    private ImageButton headerBackButton;
    private TextView dcDontHaveText;
    private boolean isFromFuellingFlow;
    private boolean fromOffersScreen;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_deutschland_card_lyt);
        // Must run first: readIntentExtras may set text on getStartedButton and updateHeaderViews
        // writes to the header views, so either one running earlier would dereference null fields.
        bindViews();
        readIntentExtras();
        // Runs after the extras are read because the header layout depends on
        // skipPaypalInterScreen and fromDashboard.
        updateHeaderViews();
    }


    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("skip_paypal_inter_screen")) {
                skipPaypalInterScreen = bundle.getBoolean("skip_paypal_inter_screen", false);
            }
            if (bundle.containsKey("fuel_payment_summery")) {
                fuelPaymentSummery = bundle.getBoolean("fuel_payment_summery", false);
            }

            if (bundle.containsKey("First_card")) {
                firstCard = bundle.getBoolean("First_card");
            }

            if (bundle.containsKey("FROM_DASHBOARD")) {
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            }

            if (bundle.containsKey("FROM_PUMP_SCREEN")) {
                fromPumpScreen = bundle.getBoolean("FROM_PUMP_SCREEN");
            }

            if (bundle.containsKey("FROM_QRCODE_SCREEN")) {
                fromQrCodeScreen = bundle.getBoolean("FROM_QRCODE_SCREEN");
            }

            // This key is checked after skip_paypal_inter_screen, so when both are present its
            // value wins. The button is relabelled whenever the key exists, even if its value is
            // false.
            if (bundle.containsKey("from_account_screen")) {
                skipPaypalInterScreen = bundle.getBoolean("from_account_screen", false);
                Sydalio.setText(getStartedButton, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.login_to_deustland), ""));
            }

            if (bundle.containsKey("IS_FROM_FUELLING_FLOW")) {
                isFromFuellingFlow = bundle.getBoolean("IS_FROM_FUELLING_FLOW", false);
            }

            if (bundle.containsKey("FROM_OFFERS_SCREEN")) {
                fromOffersScreen = bundle.getBoolean("FROM_OFFERS_SCREEN", false);
            }
		}
    }

    private void bindViews() {
        // The status bar is recoloured only when one of these build checks holds; otherwise the
        // theme colour stays.
        if (UiUtils.hasCustomStatusBar() || UiUtils.isDcVariant()) {
            UiUtils.setStatusBarColor(AddDeutschlandCardActivity.this, R.color.app_bkg_color);
        }
        logoImage = findViewById(R.id.logo);
        subText = findViewById(R.id.sub_txt);
        fullReceiptTotalCost = findViewById(R.id.full_receipt_toal_cost);
        listItemTextChild = findViewById(R.id.list_item_text_child);
        headerBackButton = findViewById(R.id.header_back_btn);
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        headerText = findViewById(R.id.header_text);
        headerRightText = findViewById(R.id.header_right_txt);
        headerLeftText = findViewById(R.id.header_left_txt);
        getStartedButton = findViewById(R.id.get_started_btn);
        dcDontHaveText = findViewById(R.id.dc_dont_have);
        // All five clickable views share this activity as listener, and onClick dispatches on the
        // view id.
        dcDontHaveText.setOnClickListener(this);
        headerRightText.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
        getStartedButton.setOnClickListener(this);
    }

    private void updateHeaderViews() {
        // Nectar branding needs only one of these two checks, while onClick's choice of which card
        // screen to open needs both.
        if (UiUtils.isNectarMarket() || AppConstants.nectarEnabled) {
            logoImage.setImageDrawable(getResources().getDrawable(R.drawable.nectat_icon_medium));
            Sydalio.setText(listItemTextChild, Sydalio.getString(R.string.loyltyonboarding_subtitle3, ""));
            Sydalio.setText(subText, Sydalio.getString(R.string.loyltyonboarding_subtitle4, ""));
            Sydalio.setText(dcDontHaveText, Sydalio.getString(R.string.loyltyonboarding_subtitle5, ""));
            Sydalio.setText(headerText, Sydalio.getString(R.string.nectar_title_txt, ""));
            Sydalio.setText(fullReceiptTotalCost, Sydalio.getString(R.string.loyltyonboarding_Subtitle2, ""));
        } else {
            Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.add_loyalty_title));
        }
        // There are three header layouts: skip-paypal entry shows Cancel on the left; a stored
        // registration-flow state shows Skip on the right; otherwise fromDashboard decides.
        if (skipPaypalInterScreen) {
            headerLeftText.setVisibility(View.VISIBLE);
            Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
            headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

            headerRightText.setVisibility(View.GONE);
            Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));

            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

        } else if (!(PreferenceStore.getInstance(this).getBoolean("IS_ADD_CLUBCARD_FIRST_TIME")) && PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            // Reached when from_registration_flow is stored true and IS_ADD_CLUBCARD_FIRST_TIME is
            // not. Skip on the right leads to finishAfterCardAdded through onClick.
            headerRightText.setVisibility(View.VISIBLE);
            if (UiUtils.isDcVariant()) {
                Sydalio.setText(headerRightText, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_skip_button), ""));
            } else {
                Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
            }
            headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
            headerLeftText.setVisibility(View.GONE);
        } else {
            // From the dashboard, a build-level check picks between a left Cancel and a right
            // Skip.
            if (fromDashboard) {
                if (UiUtils.showsCancelFromDashboard()) {
                    headerRightText.setVisibility(View.GONE);
                    headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                    headerLeftText.setVisibility(View.VISIBLE);
                    Sydalio.setText(headerLeftText, R.string.global_cancel_btn_txt);
                } else {
                    headerRightText.setVisibility(View.VISIBLE);
                    if (UiUtils.isDcVariant()) {
                        Sydalio.setText(headerRightText, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_skip_button), ""));
                    } else {
                        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
                    }
                    headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                    headerRightText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));
                    headerLeftText.setVisibility(View.GONE);
                }
            } else {
                // Outside the dashboard only the left Cancel remains and the back button is
                // hidden, so Cancel or system Back are the only ways out.
                headerLeftText.setVisibility(View.VISIBLE);
                Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
                headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                headerLeftText.setContentDescription(Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
                headerRightText.setVisibility(View.GONE);
                headerBackButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 124 is the request code used by both startLoyaltyGermany and startNectarCard; success
        // from either child closes this screen with OK.
        if (resultCode == RESULT_OK && requestCode == 124) {
            setResult(RESULT_OK);
            finish();
        }
        // The screen stays open on cancel, but RESULT_CANCELED is already set, so a later finish
        // reports cancel unless another setResult replaces it.
        if (resultCode == RESULT_CANCELED && requestCode == 124) {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        // Three outcomes: not the first card means cancel with a slide-down animation; first card
        // from the dashboard means OK; first card outside the dashboard does nothing, so Back is
        // consumed and the screen stays.
        if (!firstCard) {
            setResult(RESULT_CANCELED);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        } else if (fromDashboard) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The left text and the back button share the cancel path through onBackPressed; only the
        // left text logs the cancel event.
        if (v.getId() == R.id.header_left_txt || v.getId() == R.id.header_back_btn) {
            if (v.getId() == R.id.header_left_txt) {
                UiUtils.animatePress((View) headerLeftText);
                new AnalyticsTracker().init(this);
                new AnalyticsTracker().logCancelClicked(AddDeutschlandCardActivity.class.getSimpleName(), true);
            } else {
                UiUtils.animatePress(headerBackButton);
            }
            new AnalyticsTracker().setCancelled(true);
            onBackPressed();
        } else if (v.getId() == R.id.header_right_txt) {
            //If user clicks the skip button
            UiUtils.animatePress((View) headerRightText);
            UiUtils.hideKeyboard(AddDeutschlandCardActivity.this);
            // finishAfterCardAdded may call finish, but finish does not stop this method, so the
            // analytics calls below still run.
            finishAfterCardAdded(false);

            new AnalyticsTracker().setSkipped(true);
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().logSkipClicked(AddDeutschlandCardActivity.class.getSimpleName(), true);
        } else if (v.getId() == R.id.get_started_btn) {
            new AnalyticsTracker().logGetStartedClicked(true);
            // The Nectar path finishes this screen right after launching. The German path keeps it
            // open so onActivityResult can close it on success, unless fromOffersScreen finishes
            // it below.
            if (UiUtils.isNectarMarket() && AppConstants.nectarEnabled) {
                new AnalyticsTracker().setNectarSelected(true);
                startNectarCard(AddDeutschlandCardActivity.this, firstCard, fromDashboard, skipPaypalInterScreen, fuelPaymentSummery, fromOffersScreen);
                finish();
            } else {
                startLoyaltyGermany(this, firstCard, fromDashboard, skipPaypalInterScreen, fuelPaymentSummery, fromOffersScreen);
            }
            if (fromOffersScreen) {
                finish();
            }
        }

        // This is a separate if rather than else-if, but only dc_dont_have matches it. It opens an
        // external page with ACTION_VIEW, and the URL is chosen by the same two-flag test as the
        // card launch.
        if (v.getId() == R.id.dc_dont_have) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            if ((UiUtils.isNectarMarket() && AppConstants.nectarEnabled)) {
                i.setData(Uri.parse(Sydalio.getStringNoDefaultValue(this, R.string.nectar_website_url)));
            } else {
                i.setData(Uri.parse(Sydalio.getStringNoDefaultValue(this, R.string.loyalty_web_view)));
            }
            startActivity(i);
        }
    }

    /**
     * The context parameter only builds the Intent; the launch always goes through this activity's
     * startActivityForResult. skipPaypalInterScreen is sent under the "from_account_screen" key.
     */
    public void startLoyaltyGermany(Context context, boolean firstCard, boolean fromDashboard, boolean skipPaypalInterScreen, boolean fuelPaymentSummery, boolean fromOffers) {
        Intent in = new Intent(context, MplAddLoyaltyGermany.class);
        in.putExtra("First_card", firstCard);
        in.putExtra("FROM_DASHBOARD", fromDashboard);
        in.putExtra("from_account_screen", skipPaypalInterScreen);
        in.putExtra("fuel_payment_summery", fuelPaymentSummery);
        in.putExtra("FROM_OFFERS_SCREEN", fromOffers);
        startActivityForResult(in, 124);
    }

    /**
     * Uses the same extras and request code as startLoyaltyGermany; only the target activity
     * differs.
     */
    public void startNectarCard(Context context, boolean firstCard, boolean fromDashboard, boolean skipPaypalInterScreen, boolean fuelPaymentSummery, boolean fromOffers) {
        Intent in = new Intent(context, MplNectarCardActivity.class);
        in.putExtra("First_card", firstCard);
        in.putExtra("FROM_DASHBOARD", fromDashboard);
        in.putExtra("from_account_screen", skipPaypalInterScreen);
        in.putExtra("fuel_payment_summery", fuelPaymentSummery);
        in.putExtra("FROM_OFFERS_SCREEN", fromOffers);
        startActivityForResult(in, 124);
    }

    /**
     * Finishes the current activity and moves on to the next screen of the flow.
     *
     * @param isPaypalClubcardAdded - <code>true</code> if a card was added. <code>false</code> otherwise.
     */
    private void finishAfterCardAdded(boolean isPaypalClubcardAdded) {
        // Marks the app-wide loyalty step as done before any navigation choice is made.
        FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        if (firstCard) {
            FirstFuelApplication.getInstance().setLoyaltyStepCompleted(true);
        }
        // One-shot flag: it is cleared as it is consumed, so a later visit takes the normal route.
        if (PreferenceStore.getInstance(this).getBoolean("IS_FROM_PAY_DETAIL_CLUBCARD")) {
            PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CLUBCARD", false);
            setResult(RESULT_OK);
            finish();
        } else {
            // When entered from the pump or QR screen, the caller simply gets RESULT_OK. Otherwise
            // the flow continues, unless skip-paypal or payment-summary entry sends back
            // RESULT_CANCELED.
            if (!fromPumpScreen && !fromQrCodeScreen) {
                FirstFuelApplication.getInstance().setLaunchedFromCardFlow(false);
                if (!skipPaypalInterScreen && !fuelPaymentSummery) {
                    if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
                        // The pre-auth screen is shown until its preference flag is stored, and
                        // the base activity is shown after that. finishAffinity removes this
                        // activity and those below it in the task with the same affinity, so Back
                        // cannot return to onboarding.
                        Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
                        intent.putExtra("FROM_DASHBOARD", fromDashboard);
                        startActivity(intent);
                        finishAffinity();
                        if (!fromDashboard) {
                            // The transition depends on entry: a fade for onboarding, a slide when
                            // coming from the dashboard.
                            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                        } else {
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    } else {
                        startActivity(new Intent(this, MplBaseActivity.class));
                        finishAffinity();
                        overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                    }
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                }
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Passes the base context through Sydalio.wrap, as GoogleMapPresenter also does.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
