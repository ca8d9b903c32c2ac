/*
 * Shows the loyalty card entry screen, from which the user can go on to add a card, open the
 * loyalty web page or back out. onCreate picks one of two layouts by brand and a flag, then binds
 * views, reads the caller's extras and fills the header, in that order because the header step
 * uses the views found first. The add-card screen is started for result with request code 124, and
 * onActivityResult passes its outcome back to whoever opened this screen. Backing out does one of
 * two things: from the dashboard it restarts the main activity and drops this task's stack,
 * otherwise it simply closes with a slide-down animation.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.UiUtils;

public class LoyaltyLoginActivity extends MplCoreActivity
		implements View.OnClickListener {
	private ImageButton headerBackButton;
	private TextView headerText;
	private TextView headerLeftText;
	private TextView headerRightText;
	private Button loginDeutschlandButton;
	private TextView signUpText;
	private boolean skipPaypalInterScreen;
	private boolean fuelPaymentSummary;
	private boolean firstCard;
	private boolean fromDashboard;
	private boolean fromPumpScreen;
	private boolean fromQrCodeScreen;
	private boolean isFromFuellingFlow;
	private boolean fromOffersScreen;
	private String sourceScreen;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context before attaching it means resource and string lookups made
		// through this activity go through the wrapped context.
		Context newContext = Sydalio.wrap(newBase);
		super.attachBaseContext(newContext);
	}

	/**
	 * Each flag keeps its default of false, and sourceScreen stays null, when there are no extras
	 * or the key is absent; the keys, including the spelling fuel_payment_summery, have to match
	 * exactly what callers put in the intent.
	 */
	private void readIntentExtras() {
		Bundle extras  = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("skip_paypal_inter_screen")) {
				skipPaypalInterScreen = extras.getBoolean
						("skip_paypal_inter_screen", false);
			}
			if (extras.containsKey("fuel_payment_summery")) {
				fuelPaymentSummary = extras.getBoolean
						("fuel_payment_summery", false);
			}
			if (extras.containsKey("First_card")) {
				firstCard = extras.getBoolean("First_card");
			}
			if(extras.containsKey("FROM_DASHBOARD")){
				fromDashboard = extras.getBoolean("FROM_DASHBOARD");
			}
			if(extras.containsKey("FROM_PUMP_SCREEN")){
				fromPumpScreen = extras.getBoolean("FROM_PUMP_SCREEN");
			}
			if(extras.containsKey("FROM_QRCODE_SCREEN")){
				fromQrCodeScreen = extras.getBoolean("FROM_QRCODE_SCREEN");
			}
			if(extras.containsKey("IS_FROM_FUELLING_FLOW")){
				isFromFuellingFlow = extras.getBoolean("IS_FROM_FUELLING_FLOW");
			}
			if(extras.containsKey("FROM_OFFERS_SCREEN")){
				fromOffersScreen = extras.getBoolean("FROM_OFFERS_SCREEN");
			}
			if(extras.containsKey("source_screen")){
				sourceScreen = extras.getString("source_screen");
			}
		}
	}

	private void setupViews() {
		// Only brands A, B and C get the app background colour on the status bar; the others keep
		// what the theme sets.
		if (UiUtils.isBrandA() || UiUtils.isBrandB() || UiUtils.isBrandC()) {
			UiUtils.setStatusBarColor(this, R.color.app_bkg_color);
		}
		headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
		headerText = (TextView) findViewById(R.id.header_text);
		headerRightText = (TextView) findViewById(R.id.header_right_txt);
		headerLeftText = (TextView) findViewById(R.id.header_left_txt);
		loginDeutschlandButton = (Button) findViewById(R.id.login_duestland);
		signUpText = (TextView)findViewById(R.id.txt_sign_up);
		TextView aboutDeutchdlandCardBtn = (TextView) findViewById(R.id.about_deutschlandCard);
		aboutDeutchdlandCardBtn.setOnClickListener(this);
		headerBackButton.setOnClickListener(this);
		loginDeutschlandButton.setOnClickListener(this);
		signUpText.setOnClickListener(this);
	}

	private void initHeader() {
		String stringToLocalize = Sydalio.getStringNoDefaultValue(getResources(), R.string.dc_setup_txt);
		Sydalio.setText(headerText, stringToLocalize);
		headerLeftText.setVisibility(View.GONE);
		headerRightText.setVisibility(View.GONE);
		headerBackButton.setVisibility(View.VISIBLE);
		String cancelContentDesc=Sydalio.getStringNoDefaultValue(this,R.string.global_cancel_btn_txt);
		headerBackButton.setContentDescription(cancelContentDesc);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 124 is the add-card screen started from onClick: a successful add is handed up
		// as RESULT_OK and this screen closes, while a cancel only records RESULT_CANCELED and
		// leaves this screen open for another try.
		if(resultCode == RESULT_OK && requestCode == 124){
			setResult(RESULT_OK);
			finish();
		}
		if(resultCode == RESULT_CANCELED && requestCode == 124){
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.header_left_txt || v.getId()==R.id.header_back_btn ){
			if(v.getId() == R.id.header_left_txt) {
				UiUtils.hideKeyboard(this, headerLeftText);
				new AnalyticsTracker().init(LoyaltyLoginActivity.this);
				new AnalyticsTracker().trackBackClick(LoyaltyLoginActivity.class.getSimpleName(), true);
			}else{
				UiUtils.hideKeyboard(this, headerBackButton);
			}
			UiUtils.hideProgress();
			// Coming from the dashboard, the main activity is started and finishAffinity closes
			// this activity and those below it in the task with the same affinity; the shared
			// common response is cleared only when nectarEnabled is false, and pre-authorisation
			// is reset either way.
			if (fromDashboard) {
				if(!AppConstants.nectarEnabled) {
					FirstFuelApplication.getInstance().setCommonResponse((CommonResponse) null);
				}
				FirstFuelApplication.getInstance().setPreAuthRequired(false);
				Intent intent =new Intent(this, MplBaseActivity.class);
				startActivity(intent);
				finishAffinity();
			} else {
				finish();
				overridePendingTransition(R.anim.no_anim, R.anim.push_down);
			}
		}
		else if(v.getId()==R.id.login_duestland) {
			new AnalyticsTracker().init(LoyaltyLoginActivity.this);
			new AnalyticsTracker().trackScreen(LoyaltyLoginActivity.class.getSimpleName(), true);
			// Only the offers, fuelling-flow and payment-summary flags are forwarded to the
			// add-card screen.
			Intent intent = new Intent(this, MplAddLoyaltyGermany.class);
			intent.putExtra("FROM_OFFERS_SCREEN", fromOffersScreen);
			intent.putExtra("IS_FROM_FUELLING_FLOW",isFromFuellingFlow);
			intent.putExtra("fuel_payment_summery", fuelPaymentSummary);
			startActivityForResult(intent, 124);
			// For brand C opened from offers, this screen closes straight away instead of waiting
			// for the result of request 124.
			if(UiUtils.isBrandC() && fromOffersScreen){
				finish();
			}
		}
		else if(v.getId()==R.id.txt_sign_up || v.getId()==R.id.about_deutschlandCard) {
			new AnalyticsTracker().init(getApplicationContext());
			if(v.getId()==R.id.about_deutschlandCard) {
				new AnalyticsTracker().trackAboutClick(sourceScreen,true);
			}else {
				new AnalyticsTracker().trackSignUpClick(sourceScreen,true);
			}

			// Both the sign-up and the about links open the same URL from the string resources in
			// whatever app handles ACTION_VIEW; only the analytics call differs.
			Intent openlinkIntent = new Intent(Intent.ACTION_VIEW);
			String url = Sydalio.getStringNoDefaultValue(this,R.string.loyalty_web_view);
			openlinkIntent.setData(Uri.parse(url));
			startActivity(openlinkIntent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Brand D with nectarEnabled uses the nectar card layout, which must still contain every
		// view id that setupViews looks up, since those lookups are used without null checks.
		if(UiUtils.isBrandD() && AppConstants.nectarEnabled) {
			setContentView(R.layout.nectar_card_add_new);
		}else{
		setContentView(R.layout.dc_card__login);
		}
		setupViews();
		readIntentExtras();
		initHeader();
	}
}
