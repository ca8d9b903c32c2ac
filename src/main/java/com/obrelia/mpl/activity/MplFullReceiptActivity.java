/*
 * Shows the full detail of one fuel transaction receipt, which arrives as JSON in the launching
 * intent, and lets the user add a note or download the receipt PDF. onCreate picks one of four
 * layouts from market flags and bindViews looks up views, any of which may be absent from the
 * chosen layout. loadIntentExtras then reads the extras, calls populateReceipt, and sets the
 * receipt-status link through applyReceiptAvailability. UiUtils market checks and AppConstants
 * switches decide which branch writes each view, so several methods write the same views in a
 * fixed order. The note text is held in memo: it survives recreation, goes to and comes back from
 * MplAddNoteActivity, and is returned to the caller on back. Tapping the status link downloads the
 * PDF with OkHttp on a worker thread and opens it through a FileProvider URI.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.receipt.CardDetails;
import com.obrelia.mpl.model.receipt.Receipt;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.FontLoader;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.VatReceiptTask;
import com.obrelia.mpl.views.MplTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Full Receipt activity to show Transaction receipt details in detail.
 */
public class MplFullReceiptActivity extends MplCoreActivity implements View.OnClickListener
{

	/**
	 * Request code passed to startActivityForResult when opening MplAddNoteActivity;
	 * onActivityResult handles only results tagged with it.
	 */
	private static final int ADD_NOTE=107;
	private TextView vatReceiptStatus, cardDetails, vatNumber,
			addressText;

	private TextView discountAmount, fuelingDateTime, fuelLitre, totalCost,
			pumpNumber, transactionNumber, siteName, cost;
	
	private TextView fuelProductTitle;

	private RelativeLayout clubCardLayout, carWashInfoLayout, redeemOfferLayout;

	private RelativeLayout discountLayout, discountLayoutAlt, inStoreItemLayout;

	private RelativeLayout fuelLayout;

	private ImageView fuelTypeLogo;

	private TextView addNoteButton, noteDetails;
	private RelativeLayout noteDetailsLayout;
	private TextView clubCardDetails, clubCardPoint, carWashCost, carWashInfo, loyaltyTitle;

	private TextView inStorePoints, inStoreTitle;

	private View cardDividerLine, clubCardDivider;
	private View vatReceiptDivider;

	private TextView paidWithPaypal, paidWithPaypalEmail;

	/**
	 * Parsed from the "receipt" extra and null when the intent lacks that key; loadIntentExtras,
	 * populateReceipt, applyReceiptAvailability and the note click handler check for null before
	 * using it.
	 */
	private Receipt receipt;
	/**
	 * latestTransaction comes from LATEST_TRANSACTION; when it is true and the total parses as a
	 * number, populateReceipt sets the app-wide receipt-available flag.
	 */
	private boolean latestTransaction, receiptAvailable;

	private MplTextView headerText = null;
	private ImageButton headerBackButton = null, headerRightButton = null;
	private TextView headerRightText;
	/**
	 * When true, the fuel line shows only units and unit description with no price, and clearing
	 * the note hides the note row as INVISIBLE instead of GONE if there is no car wash.
	 */
	private boolean isFromPayInside;
	private TextView receiptData;
	private ScrollView scrollView;
	private MplTextView pointsUsed;
	private TextView receiptDataInfo;
	private LinearLayout detailsLayout;
	private VatReceiptTask vatReceiptTask;
	private LinearLayout loyaltyDetailLayout;
	/**
	 * Note text. It stays null until a memoInfo extra, the saved state or the note screen supplies
	 * one, and onBackPressed sends it back to the caller whenever it is non-null, even when it is
	 * empty.
	 */
	private String memo;

	private View pointsUsedLayout;
	private final String tag = MplFullReceiptActivity.class.getSimpleName();
	private LinearLayout loyaltyOfferLayout;
	/**
	 * Read from the globalTransactionId extra; passed to the note screen and to
	 * AppConstants.buildReceiptRequest for the PDF download.
	 */
	private String globalTransactionId_str;
	private TextView paidPennyValue;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window settings are applied before setContentView so they take effect on the layout
		// inflated below.
		UiUtils.applyWindowSettings(this);

		// The R3 layout is checked first and is never used for isNectarMarket(). bindViews relies
		// on this when binding fuelTypeLogo.
		if (AppConstants.useR3Layout && !UiUtils.isNectarMarket())
		{
			setContentView(R.layout.activity_full_receipt_lyt_r3);
		} else if (UiUtils.isRedeemPointsMarket()) {
			setContentView(R.layout.activity_full_receipt_with_reddem_points);
		}
		else if(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)
		{
			setContentView(R.layout.activity_full_receipt_details_layout);
		}
			else{
			// Fallback layout for markets that match none of the checks above; views that exist
			// only in the redeem or details layouts stay null in this one.
			setContentView(R.layout.activity_full_receipt_lyt);

		}

		// bindViews must run before loadIntentExtras, because populateReceipt writes into the
		// fields that bindViews fills and would hit null fields if the order were reversed.
		bindViews();
		loadIntentExtras();

		// onRestoreInstanceState runs after onCreate, so the saved bundle is read directly here.
		// Whenever a saved state exists, the note row is shown and the button takes the
		// details_btn2 label, but the note text is set only if the saved "note memo" entry is
		// non-null.
		if (savedInstanceState != null)
		{
			noteDetailsLayout.setVisibility(View.VISIBLE);
			Sydalio.setText(
					addNoteButton,
					Sydalio.getString(Sydalio.getStringNoDefaultValue(
							getResources(), R.string.details_btn2), ""));
			if (savedInstanceState.get("note memo") != null)
				Sydalio.setText(noteDetails,
						savedInstanceState.get("note memo").toString());
		}
		// Shown last, after the receipt has been applied to the child views.
		detailsLayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String permissions[], @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 2 with its first permission granted starts the download again; any
		// other code, or a denial, does nothing.
		if (requestCode == 2) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				downloadVatReceipt();
			}
		}
		
	}



	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Reads back the key that onSaveInstanceState writes, so after recreation the back result
		// and the note screen still see the user's note.
		memo = savedInstanceState.getString("note memo");

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// A null memo is stored as null, and the restore path then finds nothing to show.
		outState.putString("note memo", memo);

	}

	private void loadIntentExtras()
	{

		// Every key is optional. Without "receipt", populateReceipt is skipped and receipt stays
		// null, but the status text, back button and header title are still set below.
		Bundle passedData = getIntent().getExtras();

		if (passedData != null)
		{
			if (passedData.containsKey("IS_FROM_PAYINSIDE"))
			{

				isFromPayInside = passedData.getBoolean("IS_FROM_PAYINSIDE");
			}
			if (passedData.containsKey("receipt_available"))
				receiptAvailable = passedData.getBoolean("receipt_available",
						false);
			if (passedData.containsKey("receipt"))
			{
				String receiptJsonData = passedData.getString("receipt");

				// When the parsed receipt reports itself available, the app-wide flag is set, and
				// the later applyReceiptAvailability(true) call then turns the status into a link.
				receipt = JsonUtils.fromJson(receiptJsonData,
						Receipt.class);
				Logger2.log("Receipt", "ReceiptData"+ receiptJsonData);
				if (receipt.isReceiptAvailable())
				{
					FirstFuelApplication.getInstance().setReceiptAvailable(true);
				}
				// populateReceipt runs here, before the keys below are read. It already sees
				// isFromPayInside and latestTransaction but not memoInfo or globalTransactionId.
				latestTransaction = passedData.getBoolean("LATEST_TRANSACTION",
						false);
				populateReceipt(receipt);
			}
			// Read after populateReceipt has run, so the id is still null while the receipt is
			// being filled and is used only later, by the note screen and the download.
			if(passedData.containsKey("globalTransactionId"))
			{
				globalTransactionId_str = passedData.getString("globalTransactionId");
			}
			if (passedData.containsKey("memoInfo"))
			{
				// Only suffix-currency and isNectarMarket() markets take memoInfo here. In those
				// markets it replaces memo, and a non-empty value overrides the note that
				// populateReceipt took from receipt.getMemo().
				if(UiUtils.isSuffixCurrencyMarket() || UiUtils.isNectarMarket())
				{
				memo = passedData.getString("memoInfo");
				if (memo != null && memo.length() > 0)
				{
					noteDetailsLayout.setVisibility(View.VISIBLE);
					Sydalio.setText(
							addNoteButton,
							Sydalio.getString(Sydalio.getStringNoDefaultValue(
									getResources(), R.string.details_btn2), ""));
					Sydalio.setText(noteDetails, memo);
				}
			}
			}

		}

		// The flag is read from FirstFuelApplication.getInstance() and not from this receipt, so
		// it may already be true from an earlier setter. It decides whether the status reads as a
		// link or as pending.
		if(FirstFuelApplication.getInstance().isReceiptAvailable())
		applyReceiptAvailability(true);
		else
			applyReceiptAvailability(false);

		headerBackButton.setVisibility(View.VISIBLE);

		// The share icon is set but the button is hidden; its click handler in onClick only shows
		// a toast.
		headerRightButton.setImageResource(R.drawable.transaction_share_icon);

		headerRightButton.setVisibility(View.GONE);

		// Header title text comes from the complete_btn1 resource through Sydalio.
		Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(
				getResources(), R.string.complete_btn1));
		// The condition is grouped as redeem-points market OR (loyalty-details market AND details
		// layout on), and the analytics run only when the redemption block has pointsRewarded.
		// Each empty field is sent as "", so an empty pump number is tracked as "".
		if (receipt!=null&& (UiUtils.isRedeemPointsMarket() || UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled))
		{
			if (receipt!=null && receipt.getReddemLoyalty()!=null && receipt.getReddemLoyalty().getPointsRewarded()!=null){
				// init is called on one tracker instance, and the two tracking calls below each
				// use a fresh instance.
				new AnalyticsTracker().init(getApplicationContext());
				new AnalyticsTracker().trackLoyaltyRedemption(!TextUtils.isEmpty(receipt.getReddemLoyalty().getRewardPoints())?receipt.getReddemLoyalty().getRewardPoints():"",!TextUtils.isEmpty(receipt.getReddemLoyalty().getPointsRewarded())?receipt.getReddemLoyalty().getPointsRewarded():"",!TextUtils.isEmpty(receipt.getLoyaltyBalance())?receipt.getLoyaltyBalance():"", !TextUtils.isEmpty(globalTransactionId_str)?globalTransactionId_str:"", true);
				new AnalyticsTracker().trackRedemptionPayment(!TextUtils.isEmpty(receipt.getPumpNumber())?receipt.getPumpNumber():"", "Paypal", !TextUtils.isEmpty(receipt.getReddemLoyalty().getRewardPoints())?receipt.getReddemLoyalty().getRewardPoints():"", true);
			}
		}

	}

	private void bindViews() {

		// These markets switch the status bar to the service-facility colour before any view is
		// looked up.
		if (UiUtils.isShortAddressMarket() || UiUtils.isNectarMarket() || UiUtils.isRedeemPointsMarket())
		{
			UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
		}

		headerText = (MplTextView) findViewById(R.id.header_text);

		// The back button id differs between layouts, and onClick accepts both ids.
		if (UiUtils.isRedeemPointsMarket())
		{
			headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
		} else
		{

			headerBackButton = (ImageButton) findViewById(R.id.header_back_image_btn);
		}

		loyaltyTitle = (TextView) findViewById(R.id.loyalty_title);
		// In the layouts that lack it, findViewById returns null here; the null checks later on
		// discountLayoutAlt, pointsUsed, fuelTypeLogo, pointsUsedLayout and redeemOfferLayout
		// exist for this reason.
		headerRightButton = (ImageButton) findViewById(R.id.header_right_btn);

		addNoteButton = (TextView) findViewById(R.id.full_receipt_add_note);

		// The add-note button is always visible; populateReceipt and the note handlers change only
		// its label.
		addNoteButton.setVisibility(View.VISIBLE);

		vatReceiptStatus = (MplTextView) findViewById(R.id.vat_receipt_status);

		cardDetails = (MplTextView) findViewById(R.id.full_receipt_card_details);
		cardDividerLine = findViewById(R.id.card_divider_line);

		vatNumber = (MplTextView) findViewById(R.id.full_receipt_vat_number);

		addressText = (MplTextView) findViewById(R.id.full_receipt_address);

		clubCardDetails = (MplTextView) findViewById(R.id.full_receipt_club_card_details);
		clubCardPoint = (MplTextView) findViewById(R.id.full_receipt_club_card_point);
		carWashCost = (MplTextView) findViewById(R.id.full_receipt_car_wash_cost);

		// discountLayoutAlt is an extra discount container that only some layouts have, so
		// populateReceipt null-checks it before showing it.
		discountLayoutAlt = (RelativeLayout) findViewById(R.id.discount_lyt);
		discountLayout = (RelativeLayout) findViewById(R.id.discount_layout);
		discountAmount = (MplTextView) findViewById(R.id.full_receipt_discount_amount);
		fuelingDateTime = (MplTextView) findViewById(R.id.full_receipt_fueling_datetime);
		fuelLitre = (MplTextView) findViewById(R.id.full_receipt_fuel_litre);
		totalCost = (MplTextView) findViewById(R.id.full_receipt_toal_cost);
		pumpNumber = (MplTextView) findViewById(R.id.full_receipt_pump_number);
		transactionNumber = (MplTextView) findViewById(R.id.full_receipt_transaction_number);
		siteName = (MplTextView) findViewById(R.id.full_receipt_siteName);
		cost = (MplTextView) findViewById(R.id.full_receipt_cost);

		// fuelTypeLogo is bound only for the R3 layout outside isNectarMarket(). In every other
		// layout it stays null.
		if (AppConstants.useR3Layout)
		{
			if (!UiUtils.isNectarMarket())
			{
				fuelTypeLogo = (ImageView) findViewById(R.id.fuel_type_logo);
			}
		}

		fuelProductTitle = (MplTextView)findViewById(R.id.full_receipt_title);


		carWashInfo = (MplTextView) findViewById(R.id.full_receipt_car_wash_info);

		vatReceiptDivider = findViewById(R.id.vat_receipt_divider);

		clubCardLayout = (RelativeLayout) findViewById(R.id.clubcard_layout);
		carWashInfoLayout = (RelativeLayout) findViewById(R.id.carwash_info_layout);

		redeemOfferLayout = (RelativeLayout) findViewById(R.id.redeemoffer_lyt);

		clubCardDivider = findViewById(R.id.clubcard_divider);

		noteDetailsLayout = (RelativeLayout) findViewById(R.id.note_details_lyt);
		noteDetails = (TextView) findViewById(R.id.note_details);

		paidWithPaypal = (TextView) findViewById(R.id.full_receipt_paidwithpaypal);
		paidWithPaypalEmail = (TextView) findViewById(R.id.full_receipt_paidwithpaypal_email);

		inStoreItemLayout = (RelativeLayout) findViewById(R.id.in_store_item_main_lyt);
		inStorePoints = (TextView) findViewById(R.id.in_store_item_points);
		inStoreTitle = (TextView) findViewById(R.id.in_store_item_title);

		receiptData = (TextView) findViewById(R.id.receipt_data);
		fuelLayout = (RelativeLayout) findViewById(R.id.fuelLayout);
		detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);
		receiptDataInfo = (TextView) findViewById(R.id.receipt_data_info);
		pointsUsed = (MplTextView) findViewById(R.id.points_used_tv);
		// Listeners are attached only after every header view is bound, so a click can never reach
		// onClick before its fields are set.
		headerBackButton.setOnClickListener(this);
		headerRightButton.setOnClickListener(this);
		addNoteButton.setOnClickListener(this);

		loyaltyDetailLayout = (LinearLayout) findViewById(R.id.loyalty_detail_lyt);

		 paidPennyValue = (TextView) findViewById(
				R.id.full_receipt_paid_penny_value);

		// The points-used row starts hidden, and populateLoyaltyRewards shows it only for an
		// ACTIVE card with a redemption available. In other markets the field stays null.
		if (UiUtils.isRedeemPointsMarket()  || AppConstants.detailsLayoutEnabled)
		{
			pointsUsedLayout = findViewById(R.id.points_used_lyt);
			pointsUsedLayout.setVisibility(View.GONE);

		}
		scrollView = (ScrollView) findViewById(R.id.mScrollView);
		// Default text is the zero amount, a space, then the currency symbol resource.
		// populateLoyaltyRewards replaces it when the redemption carries an amount.
		if (pointsUsed != null)
		{
			Sydalio.setText(
					pointsUsed,
					Sydalio.getStringNoDefaultValue(this,
							R.string.zero_txn_amount)
							+ " "
							+ Sydalio.getStringNoDefaultValue(this,
									R.string.currency_symbol));
		}

		// In details mode the loyalty section title uses the esso_nectar string instead of the
		// layout text.
		if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)
		{
			Sydalio.setText(loyaltyTitle, Sydalio.getStringNoDefaultValue(this,
					R.string.esso_nectar));
		}
		
		
		// Touching the scroll view lets the receipt text's parent intercept touches again.
		// Touching the receipt text forbids interception, so that text gets its own scroll
		// gestures inside the outer ScrollView. Both listeners return false, so normal touch
		// handling continues.
		scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	receiptData.getParent().requestDisallowInterceptTouchEvent(false);

                return false;
            }
        });

    receiptData.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	receiptData.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

		// Used only by the suffix-currency loyalty-offer branch of populateReceipt.
		loyaltyOfferLayout = (LinearLayout) findViewById(R.id.loyality_offer_lyt);

	}

	/**
	 * populateReceipt calls this only when the redemption block is non-null. It sets which loyalty
	 * rows are visible, then writes points used, the discount description, collected points,
	 * reward points, reward amount and, in details mode, the balance. Views are looked up by id
	 * each time, so a view missing from the layout comes back null.
	 */
	private void populateLoyaltyRewards(Receipt receipt) {
		if (receipt != null && receipt.getReddemLoyalty() != null) {
			// The redeem-offer row is shown for suffix-currency markets and for every market that
			// is not in loyalty-details mode.
			if (UiUtils.isSuffixCurrencyMarket() || !(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)) {
				redeemOfferLayout.setVisibility(View.VISIBLE);
			}
			if(UiUtils.isRedeemPointsMarket()|| UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled){
				loyaltyDetailLayout.setVisibility(View.VISIBLE);
			}
			// The status check ignores case, so "active" also counts. The redemption must be
			// available and the row must exist in this layout.
			if ("ACTIVE".equalsIgnoreCase(receipt.getLoyaltyCardStatus()) && receipt.getRedemptionAvailable() && pointsUsedLayout != null) {
				pointsUsedLayout.setVisibility(View.VISIBLE);
			}

		// The reward icon goes on the left of the points-used title; the other three drawable
		// slots are cleared with 0.
		TextView title = (TextView) findViewById(R.id.points_used_title);
		title.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.reward_icon, 0, 0, 0);
		MplTextView tv = (MplTextView) findViewById(R.id.points_used_desc);
		// With currency C and amount 2.00: details mode shows C0.00 when discount is null and C +
		// deductionPrefix + 2.00 otherwise; other modes show deductionPrefix + 2.00 + C.
		if(receipt.getReddemLoyalty().getAmount()!=null && pointsUsed != null) {
			if(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled){
				if(receipt.getReddemLoyalty().getDiscount()==null) {
					Sydalio.setText(pointsUsed, receipt.getCurrency() + "0.00");
				}else{
					Sydalio.setText(pointsUsed, receipt.getCurrency()+AppConstants.deductionPrefix + receipt.getReddemLoyalty().getAmount());
				}
			}else{
				Sydalio.setText(pointsUsed, AppConstants.deductionPrefix + receipt.getReddemLoyalty().getAmount() +
						receipt.getCurrency());
			}


		}

		// Unlike most checks here this is an OR, so either flag alone is enough. A null discount
		// gives empty text; otherwise the discount is followed by the paise_per string.
		if (UiUtils.isLoyaltyDetailsMarket() || AppConstants.detailsLayoutEnabled) {
			Sydalio
					.setText(
							tv,
							receipt.getReddemLoyalty().getDiscount()==null?"":receipt.getReddemLoyalty().getDiscount() +
									Sydalio.getStringNoDefaultValue(this,
											R.string.paise_per));
		} else {
			if(UiUtils.isSpecialRegion() && AppConstants.detailsLayoutEnabled){
				Sydalio.setText(tv,""+
						Sydalio.getStringNoDefaultValue(this,
								R.string.paise_per));
			}else {
				// Reward points, with the deduction prefix in front and the redeem_reward_value
				// label after them.
				Sydalio.setText(tv,
						AppConstants.deductionPrefix + receipt.getReddemLoyalty().getRewardPoints()
								+ " "
								+ Sydalio.getStringNoDefaultValue(this,
								R.string.redeem_reward_value));
			}
	}

		TextView collectPoints = (TextView)findViewById(R.id.collect_points_tv);
		// Collected points get the addition prefix; when pointsRewarded is empty the view keeps
		// its layout text.
		if(!TextUtils.isEmpty(receipt.getReddemLoyalty().getPointsRewarded())) {
			Sydalio.setText(collectPoints, AppConstants.additionPrefix +receipt.getReddemLoyalty().getPointsRewarded() + " "+
					Sydalio.getStringNoDefaultValue(this,
					R.string.redeem_reward_value));
		}
		TextView rewardsPoints = (TextView) findViewById(R.id.rewards_points_tv);
			if (!TextUtils.isEmpty(receipt.getReddemLoyalty().getRewardPoints())) {
				// Only the exact strings "0" and "0.0" skip the deduction prefix. "0.00" or "00"
				// would still be shown with the prefix.
				if(receipt.getReddemLoyalty().getRewardPoints().equals("0")||receipt.getReddemLoyalty().getRewardPoints().equals("0.0")) {
					Sydalio.setText(rewardsPoints, receipt.getReddemLoyalty().getRewardPoints() + " " +
							Sydalio.getStringNoDefaultValue(this,
									R.string.redeem_reward_value));
				}else{
					Sydalio.setText(rewardsPoints, AppConstants.deductionPrefix + receipt.getReddemLoyalty().getRewardPoints() + " " +
							Sydalio.getStringNoDefaultValue(this,
									R.string.redeem_reward_value));
				}
			}


			// Outside details mode the reward amount reads amount, trimmed currency code, then the
			// reward_txt label, for example 5 EUR followed by that label.
			if(!UiUtils.isLoyaltyDetailsMarket() || !AppConstants.detailsLayoutEnabled){
				TextView rewardsAmount = (TextView) findViewById(R.id.rewards_amount_tv);
				if (!TextUtils.isEmpty(receipt.getReddemLoyalty().getAmount())) {
					Sydalio.setText(rewardsAmount, receipt.getReddemLoyalty().getAmount() + " " +
							receipt.getReddemLoyalty().getCurrencyCode().trim() + " " + Sydalio.getString(Sydalio.getStringNoDefaultValue(
							getResources(), R.string.reward_txt), ""));
				}

		}

			// The balance is written only in details mode, and only when the receipt has a
			// non-empty loyalty balance.
			if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) {
				TextView balancePoints = (TextView) findViewById(R.id.balance_point_tv);
				if (!TextUtils.isEmpty(receipt.getLoyaltyBalance())) {
					Sydalio.setText(balancePoints, receipt.getLoyaltyBalance() + " " + Sydalio.getStringNoDefaultValue(this,
							R.string.redeem_reward_value));
				}
			}

	}else {
		pointsUsedLayout.setVisibility(View.GONE);
	}
}

	/**
	 * Fills every receipt view in a fixed order: receipt number, date, pump, site, address,
	 * status, VAT number, fuel line and cost, product title, car wash, discount, in-store item,
	 * total, payment method, loyalty, note. It then runs the R3/details block and the redemption
	 * rows. When receipt is null nothing is written.
	 */
	private void populateReceipt(Receipt receipt) {
		String transactionTime ="";
		if (receipt != null)
		{

			// Only an empty receipt number hides the row; equalsIgnoreCase("") matches exactly the
			// empty string.
			if(receipt.getReceiptNo()!=null && receipt.getReceiptNo().equalsIgnoreCase(""))
			{
				transactionNumber.setVisibility(View.GONE);
			}else {

				Sydalio.setText(
						transactionNumber,
						String.format(Sydalio.getString(Sydalio
								.getStringNoDefaultValue(getResources(),
										R.string.lbl_full_receipt_transaction_receipt_no), ""), receipt.getReceiptNo()));
			}

			if (receipt.getDateAndTime() != null)
			{
				Logger2.log("test", "Current time zone--->"+receipt.getDateAndTime());
				// The source pattern is utcTimeFormat except in the custom-format market; the
				// target pattern depends on the market. The result is turned into sentence case
				// and the dot resource is replaced with "/", so "XYZ ABC" becomes "Xyz abc". A
				// null or empty result leaves the view unchanged.
				if(UiUtils.isRedeemPointsMarket() || UiUtils.isNectarMarket())
				{
					transactionTime = UiUtils.convertDate(
							Sydalio.getStringNoDefaultValue(this,
									R.string.utcTimeFormat),
							Sydalio.getStringNoDefaultValue(this,
									R.string.exceptedFormat_history),
							receipt.getDateAndTime());

				}else if (UiUtils.isSuffixCurrencyMarket()) {

					transactionTime = UiUtils.convertDate(
							Sydalio.getStringNoDefaultValue(this,
									R.string.utcTimeFormat),
							Sydalio.getStringNoDefaultValue(this,
									R.string.exceptedFormat),
							receipt.getDateAndTime());

				} else if (AppConstants.useCustomDateFormat) {

					transactionTime = UiUtils.convertDate(AppConstants.customDateFormat,
							Sydalio.getStringNoDefaultValue(this,
									R.string.exceptedFormat_history),
							receipt.getDateAndTime());
				}
				else
				{
					transactionTime = UiUtils.convertDate(
							Sydalio.getStringNoDefaultValue(this,
									R.string.utcTimeFormat),
							AppConstants.defaultDateFormat,
							receipt.getDateAndTime());
				}
				Logger2.log("test", "Current time zone--->"+transactionTime);
				if(transactionTime!=null && !transactionTime.isEmpty()) {
					String transactionTimeModified = transactionTime.substring(0, 1).toUpperCase() + transactionTime.substring(1).toLowerCase();
					Sydalio.setText(
							fuelingDateTime,
							transactionTimeModified.replace(Sydalio.getStringNoDefaultValue(this, R.string.dot),"/"));
				}

			}

			// Set Pump number
			if (receipt.getPumpNumber() != null
					&& !receipt.getPumpNumber().equalsIgnoreCase(""))
			{
				// The match ignores case, and such values are shown as they are, except in the
				// redeem market. There the value is lowercased and "pump" is removed, so "Pump 4"
				// becomes " 4" and is shown after the receipt_pump label.
				if (receipt.getPumpNumber().toLowerCase().contains("pump"))
				{
					String pumpNumberString = receipt.getPumpNumber();
					if(UiUtils.isRedeemPointsMarket()) {
						pumpNumberString = receipt.getPumpNumber().toLowerCase().replace("pump", "");
					}
					Sydalio.setText(pumpNumber,
							UiUtils.isRedeemPointsMarket()?Sydalio.getString(Sydalio.getStringNoDefaultValue(
									getResources(), R.string.receipt_pump), "")+ " "+pumpNumberString: pumpNumberString);
				} else if (receipt.getPumpNumber().equalsIgnoreCase("null"))
				{
					pumpNumber.setVisibility(View.INVISIBLE);
				} else
				{
					// A bare number such as "4" is shown as the receipt_pump label, a space, then
					// 4.
					Sydalio.setText(
							pumpNumber,
							Sydalio.getString(
									Sydalio.getStringNoDefaultValue(
											getResources(), R.string.receipt_pump), "")
									+ " " + receipt.getPumpNumber());
				}
			}

			// The site name is written without a null or empty check.
			Sydalio.setText(siteName, receipt.getSiteName());

			// With parts A, B and Z, short-address markets build "ABZ " with no separators. Others
			// build "A, B, Z ", or "A, B Z " when spaceAfterCity is set. An empty result leaves
			// the layout text in place.
			String addressValue = "";
			if (receipt.getAddress() != null
					&& !TextUtils.isEmpty(receipt.getAddress().getAddress1()))
			{
				if(UiUtils.isShortAddressMarket()) {
					addressValue = receipt.getAddress().getAddress1();
				}else {
					addressValue = receipt.getAddress().getAddress1() + ", ";
				}
			}

			if (receipt.getAddress() != null
					&& !TextUtils.isEmpty(receipt.getAddress().getCityOrTown()))
			{
				if(UiUtils.isShortAddressMarket()){
					addressValue+=receipt.getAddress().getCityOrTown();
				}else if(AppConstants.spaceAfterCity){
					addressValue += receipt.getAddress().getCityOrTown() + " ";
				}else{
					addressValue += receipt.getAddress().getCityOrTown() + ", ";
				}
			}

			if (receipt.getAddress() != null
					&& !TextUtils.isEmpty(receipt.getAddress().getZip()))
			{
				addressValue += receipt.getAddress().getZip() + " ";
			}

			if (!TextUtils.isEmpty(addressValue))
			{
				Sydalio.setText(addressText, addressValue);
			}

			try
			{
				// A null total skips the whole status block. A total that will not parse throws
				// into the catch below and leaves the status untouched; amounts with a comma are
				// normalized before parsing.
				if (receipt.getTotalTransactionAmount() != null)
				{
					// parsed only to make sure the amount is a valid number
					if(receipt.getTotalTransactionAmount().contains(","))
					Double.parseDouble(UiUtils.normalizeAmount(receipt.getTotalTransactionAmount()));
					else
					Double.parseDouble(receipt.getTotalTransactionAmount());
					// The flag is set only after the amount has parsed, so a malformed total never
					// marks the receipt available.
					if (latestTransaction)
						FirstFuelApplication.getInstance().setReceiptAvailable(true);
					if (receipt.isReceiptAvailable())
					{
						Typeface font = FontLoader
								.getTypeface(this, 11);
						// FontLoader.getTypeface(this, 11) supplies the typeface used for the
						// status link text.
						vatReceiptStatus.setTypeface(font);
						Sydalio.setText(vatReceiptStatus, Sydalio.getString(Sydalio.getStringNoDefaultValue(
								getResources(), R.string.msg_full_receipt_receipt_available_view), ""));

						vatReceiptStatus.setTextColor(getResources().getColor(
								R.color.colorLink));
						// Only the available state gets a click listener; tapping it starts the
						// PDF download in onClick.
						vatReceiptStatus.setOnClickListener(this);
					} else
					{
						Sydalio.setText(vatReceiptStatus, Sydalio.getString(Sydalio.getStringNoDefaultValue(
								getResources(), R.string.pending), ""));
						vatReceiptStatus.setTextColor(getResources().getColor(
								R.color.edit_text_color));

					}
				}

			} catch (Exception e1)
			{
				Logger2.log(tag, e1.getMessage());
			}
			// Suffix-currency markets reset the status to pending here, but loadIntentExtras calls
			// applyReceiptAvailability again afterwards with the app-wide flag. The pending text
			// therefore lasts only if that flag is false.
			if (UiUtils.isSuffixCurrencyMarket())
			{
				applyReceiptAvailability(false);
			}

			String currency = receipt.getCurrency();
			Sydalio.setText(vatNumber, String.format(Sydalio.getString(
					Sydalio.getStringNoDefaultValue(getResources(),
							R.string.full_receipt_vat_no_txt), ""), receipt.getVatNumber()));

			// A null unit description falls back to the measurement unit.
			String fuelUnitDesc = "";
			if (receipt.getFuelUnitDesc() == null)
				fuelUnitDesc = receipt.getFuelUnitMeasurement();
			else
				fuelUnitDesc = receipt.getFuelUnitDesc();

			String fuelMeasurementWithCurrency = "";

			// Builds currency/unit, for example "C/L" for currency C and unit L. An empty unit
			// uses the fuel_unit_letter resource, and a null currency or unit leaves the string
			// empty.
			if (receipt.getCurrency() != null
					&& receipt.getFuelUnitMeasurement() != null)
			{


				String fuelUnit = receipt.getFuelUnitMeasurement() != null && !receipt.getFuelUnitMeasurement().equalsIgnoreCase("") ? receipt.getFuelUnitMeasurement() : Sydalio.getString(
						Sydalio.getStringNoDefaultValue(getResources(),
								R.string.fuel_unit_letter), "");

				if(UiUtils.isRedeemPointsMarket() ){
					fuelMeasurementWithCurrency = receipt.getCurrency()
							+ "/"+fuelUnit;
					}else{
					fuelMeasurementWithCurrency = receipt.getCurrency() + "/"
							+ fuelUnit;}


			}

			String fuelMeasurement = "";

			// Redeem, suffix-currency and details markets keep the raw units. isNectarMarket() and
			// the default format them with "####0.00". With units 10.5, desc L and price 1.50, the
			// default gives "10.50 L - 1.50 C/L". Redeem markets use the hyphen_symbol resource
			// instead of " - ".
			if (UiUtils.isRedeemPointsMarket()) {
				fuelMeasurement = receipt.getFuelUnits()
						+ " "
						+ fuelUnitDesc
						+ " "
						+ Sydalio.getStringNoDefaultValue(this,
								R.string.hyphen_symbol) + " "
						+ receipt.getFuelUnitPrice() + " "
						+ fuelMeasurementWithCurrency;
			} else if (UiUtils.isSuffixCurrencyMarket()) {
				fuelMeasurement = receipt.getFuelUnits() + " " + fuelUnitDesc
						+ " - " + receipt.getFuelUnitPrice() + " "
						+ fuelMeasurementWithCurrency;

			} else if (UiUtils.isNectarMarket()) {
				fuelMeasurement = UiUtils.formatAmount(receipt.getFuelUnits(),
						"####0.00")
						+ " "
						+ fuelUnitDesc
						+ " - "
						+ receipt.getFuelUnitPrice()
						+ " "
						+ fuelMeasurementWithCurrency;
			} else if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) {
				fuelMeasurement = receipt.getFuelUnits() + " " + fuelUnitDesc
						+ " - " + receipt.getFuelUnitPrice() + " "
						+ fuelMeasurementWithCurrency;
			} else {
				fuelMeasurement = UiUtils.formatAmount(receipt.getFuelUnits(),
						"####0.00")
						+ " "
						+ fuelUnitDesc
						+ " - "
						+ receipt.getFuelUnitPrice()
						+ " "
						+ fuelMeasurementWithCurrency;
			}
			String finaFuelInfo = fuelMeasurement;

			// Pay-inside receipts drop the price part and use getFuelUnitDesc directly, without
			// the measurement fallback applied above.
			if (isFromPayInside)
				finaFuelInfo = receipt.getFuelUnits() + " "
						+ receipt.getFuelUnitDesc();

			Sydalio.setText(fuelLitre, finaFuelInfo);

			if (UiUtils.isSuffixCurrencyMarket() || UiUtils.isRedeemPointsMarket())
			{

				if(!(UiUtils.isRedeemPointsMarket() || UiUtils.isSuffixCurrencyMarket()) && fuelTypeLogo != null) {
					fuelTypeLogo.setVisibility(View.GONE);
				}

				// The fuel total is normalized, formatted to two decimals, and the currency is
				// appended, then AppConstants.decimalSeparator is replaced by a comma. If that
				// separator is ".", "12.3" becomes "12,30C".
				String cost__str=String.format("%s%s",
						UiUtils.formatAmount(
								UiUtils.normalizeAmount(receipt.getFuelTotalAmount()),
								"####0.00"), currency);
				Sydalio.setText(
						cost,
						cost__str.replace(AppConstants.decimalSeparator,","));
			} else if(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)
			{

				// Details mode shows currency then the raw amount, with no formatting.
				Sydalio.setText(cost,  currency + receipt.getFuelTotalAmount());
			}else
			{
				// Other markets put the currency first and format to two decimals, so "12.3"
				// becomes "C12.30".
				Sydalio.setText(
						cost,
						String.format(
								"%s%s",
								currency,
								UiUtils.formatAmount(
										receipt.getFuelTotalAmount(),
										"####0.00")));
			}

			// An empty product name hides the whole fuel row. Otherwise the left icon depends on
			// the market, and the default clears all four drawable slots.
			if (!TextUtils.isEmpty(receipt.getFuelProductInfo()))
			{
				Sydalio.setText(fuelProductTitle, receipt.getFuelProductInfo());

				if(UiUtils.isRedeemPointsMarket())
				{
					fuelProductTitle
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.ic_receipt_loyality, 0, 0, 0);
				} else if(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) {
					fuelProductTitle
							.setCompoundDrawablesWithIntrinsicBounds(
									R.drawable.unleaded_icon, 0, 0, 0);
				}else{
					fuelProductTitle
							.setCompoundDrawablesWithIntrinsicBounds(
									0, 0, 0, 0);
				}

			} else
			{
				fuelLayout.setVisibility(View.GONE);
				
			}

			// The car wash row needs both a name and a price. A name with no price shows the row
			// and then hides it again, with GONE.
			if (!TextUtils.isEmpty(receipt.getCarWashProductName()))
			{
				carWashInfoLayout.setVisibility(View.VISIBLE);
				Sydalio.setText(carWashInfo, receipt.getCarWashProductName());

				if (!TextUtils.isEmpty(receipt.getCarWashPrice()))
				{
					if(UiUtils.isSuffixCurrencyMarket()){
						// Same comma-decimal format as the suffix-currency fuel cost.
						String cost__str=String.format("%s%s",
                                UiUtils.formatAmount(
                                        UiUtils.normalizeAmount(receipt.getCarWashPrice()),
                                        "####0.00"), currency);
						Sydalio.setText(carWashCost, cost__str.replace(AppConstants.decimalSeparator,","));
					}else{
						Sydalio.setText(
								carWashCost,
								String.format("%s%s", currency,
										UiUtils.formatAmount(
												receipt
														.getCarWashPrice(),
												"####0.00")));
					}

				} else
				{
					carWashInfoLayout.setVisibility(View.GONE);
				}
			}

			// The currency goes after the amount in suffix-currency and redeem markets and before
			// it elsewhere, for example prefix + 3.00 + C versus prefix + C + 3.00.
			if (receipt.getDiscount() != null
					&& receipt.getDiscount().length() > 0)
			{
				if (discountLayoutAlt != null)
					discountLayoutAlt.setVisibility(View.VISIBLE);

				discountLayout.setVisibility(View.VISIBLE);

				if (UiUtils.isSuffixCurrencyMarket() || UiUtils.isRedeemPointsMarket())
				{
					Sydalio.setText(discountAmount, AppConstants.deductionPrefix
							+ receipt.getDiscount() +currency);
				} else
				{
					Sydalio.setText(discountAmount, AppConstants.deductionPrefix + currency +

							receipt.getDiscount());
				}
			} else
			{
				discountLayout.setVisibility(View.GONE);
			}

			// A null in-store block hides the row. A block whose description is empty leaves the
			// row as the layout set it.
			if (receipt.getInsideStore() != null)
			{
				if (receipt.getInsideStore().getProductDescription() != null
						&& !receipt.getInsideStore().getProductDescription()
						.equalsIgnoreCase(""))
				{
					inStoreItemLayout.setVisibility(View.VISIBLE);

					if (receipt.getInsideStore().getTotalAmount() != null
							&& !receipt.getInsideStore().getTotalAmount().equalsIgnoreCase(""))
					{
						// The price uses the currency_symbol resource rather than the receipt's
						// currency; an empty price leaves the layout text.
						Sydalio.setText(inStorePoints, Sydalio
								.getStringNoDefaultValue(getResources(),
										R.string.currency_symbol) + receipt.getInsideStore().getTotalAmount());
					}
					Sydalio.setText(inStoreTitle, receipt.getInsideStore().getProductDescription());
				}
			} else
			{
				inStoreItemLayout.setVisibility(View.GONE);
			}

			// Set Total transaction amount

			if(UiUtils.isSuffixCurrencyMarket())
			{
				// Suffix-currency total, formatted like the fuel cost and copied to
				// paid_pound_value. The try absorbs a failure on a layout where that view cannot
				// take the text.
				String cost__str=String.format("%s%s",
                        UiUtils.formatAmount(
                                UiUtils.normalizeAmount(receipt.getTotalTransactionAmount()),
                                "####0.00"), currency);
				Sydalio.setText(totalCost, cost__str.replace(AppConstants.decimalSeparator,","));
				try{
					Sydalio.setText((TextView) findViewById(R.id.paid_pound_value), cost__str.replace(AppConstants.decimalSeparator,","));
				}catch(Exception e){
					// ignored: the view may be missing from the current layout
				}
			} else if(UiUtils.isRedeemPointsMarket() || (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled))
			{


				// The total is split into whole units and a two-digit fraction. "12,5" shows 12
				// and penny "05", and "12" shows 12 and penny "00". Details mode shows ".05",
				// other markets ",05 C". A total with nothing after the separator throws, is
				// logged, and the penny view stays hidden.
				String penny = null;
				try {
					if(receipt.getTotalTransactionAmount().contains(",")) {
						Sydalio.setText(totalCost,
								String.format("%s",
										receipt.getTotalTransactionAmount()
												.split("\\,")[0].trim()));
						penny = receipt.getTotalTransactionAmount()
								.split("\\,")[1].trim();
					}else if(receipt.getTotalTransactionAmount().contains(".")) {
						Sydalio.setText(totalCost,
								String.format("%s",
										receipt.getTotalTransactionAmount()
												.split("\\.")[0].trim()));
						penny = receipt.getTotalTransactionAmount()
								.split("\\.")[1].trim();
					} else {
						Sydalio.setText(totalCost, receipt.getTotalTransactionAmount().trim());
						penny = "0";
					}
					if(penny.length()==1){
						penny="0"+penny;
					}
					paidPennyValue.setVisibility(View.VISIBLE);
					if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) {
						Sydalio.setText(paidPennyValue,
								String.format(".%s", penny));
					} else {
						Sydalio.setText(paidPennyValue,
								String.format(",%s", penny) + " "
										+ receipt.getCurrency());
					}
				}catch(Exception e) {
					Log.e("Exception", e.getMessage());
				}

			}else{
			// The default total is currency first, formatted with "####0.00".
			Sydalio.setText(
					totalCost,
					String.format(
							"%s%s",
							currency,
							UiUtils.formatAmount(
									receipt.getTotalTransactionAmount(),
									"####0.00")));}

			// Set Card details
			List<CardDetails> cardDetailsObj = receipt.getCardDetails();
			// Outside the redeem market, the payment-method label is hidden when the receipt has
			// no card list.
			if (receipt.getCardDetails() == null && !(UiUtils.isRedeemPointsMarket())) {
				paidWithPaypal.setVisibility(View.GONE);
			}

			// Starts as a single space; the LOYALTY and NECTAR_CARD branches below replace it, and
			// the club card branch writes it further down.
			String clubCardDetails = " ";

			// A receipt-level source type wins and the card loop is skipped. Otherwise every card
			// is processed in list order, and a later card overwrites text written by an earlier
			// one.
			if (!TextUtils.isEmpty(receipt.getSourceType()))
			{
				cardDetails.setVisibility(View.VISIBLE);
				cardDividerLine.setVisibility(View.VISIBLE);
				Sydalio.setText(cardDetails, receipt.getSourceType());
				paidWithPaypalEmail.setVisibility(View.GONE);
			} else if (cardDetailsObj != null)
			{

				for (int i = 0; i < cardDetailsObj.size(); i++) {
					if (!TextUtils.isEmpty(cardDetailsObj.get(i).getSourceType())) {
						cardDetails.setVisibility(View.VISIBLE);
						cardDividerLine.setVisibility(View.VISIBLE);
						Sydalio.setText(cardDetails, cardDetailsObj.get(i).getSourceType());
						paidWithPaypalEmail.setVisibility(View.GONE);

					}
					if (cardDetailsObj.get(i).getAccountType() != null) {

						// Builds "<cardType> ****<alias>", lowercases it, then uppercases the
						// first character, so "ABC" with alias 1234 shows "Abc ****1234". In
						// details mode the row is not forced visible.
						if (cardDetailsObj.get(i).getAccountType()
								.equalsIgnoreCase("CREDIT"))
						{

							String cardType = cardDetailsObj.get(i).getCardType() + " ****"
									+ cardDetailsObj.get(i).getCardAlias();

							if(!(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)) {
								cardDetails.setVisibility(View.VISIBLE);
							}
							cardDividerLine.setVisibility(View.GONE);

							cardType = cardType.toLowerCase();
							cardType = cardType.substring(0, 1)
									.toUpperCase() + cardType.substring(1).toLowerCase();

							Sydalio.setText(cardDetails, cardType);

							paidWithPaypalEmail.setVisibility(View.GONE);

						} else if (cardDetailsObj.get(i).getAccountType().equalsIgnoreCase("PREPAID"))
						{

							// Prepaid cards use the gift_card string in place of the card type and
							// get the same sentence-case treatment.
							String cardType = Sydalio.getStringNoDefaultValue(this,R.string.gift_card)+ " ****"
									+ cardDetailsObj.get(i).getCardAlias();

							cardDetails.setVisibility(View.VISIBLE);
							cardDividerLine.setVisibility(View.GONE);

							cardType = cardType.toLowerCase();
							cardType = cardType.substring(0, 1)
									.toUpperCase() + cardType.substring(1).toLowerCase();

							Sydalio.setText(cardDetails, cardType);

							paidWithPaypalEmail.setVisibility(View.GONE);

						} else if (cardDetailsObj
								.get(i)
								.getAccountType()
								.equals("LOYALTY"))
						{
							clubCardDetails = receipt
									.getLoyaltyProgramName()
									+ " ****"
									+ cardDetailsObj.get(i)
									.getCardAlias();
						} else if ((cardDetailsObj.get(i).getCardType()!=null) && cardDetailsObj.get(i).getCardType()
								.equalsIgnoreCase("NECTAR_CARD")) {
							if (receipt.getLoyaltyProgramName().equalsIgnoreCase("NECTAR_CARD")){
								receipt.setLoyaltyProgramName("Acme Rewards Card");
							}
							if (receipt.getLoyaltyAlias() != null) {
								clubCardDetails = receipt.getLoyaltyProgramName() + " ****" + receipt.getLoyaltyAlias();
							}else{
								clubCardDetails = receipt.getLoyaltyProgramName();
							}
						}else if (cardDetailsObj.get(i).getAccountType()
								.equalsIgnoreCase("PAYPAL"))
						{
							String data = cardDetailsObj.get(i)
									.getEmail();

							if(UiUtils.isRedeemPointsMarket())
							{
								MplTextView mplTextView = (MplTextView) findViewById(R.id.paypal_textview);

								if (mplTextView!=null)
								{
									mplTextView.setVisibility(View.VISIBLE);
								}

							}else if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)
							{
								findViewById(R.id.full_receipt_card_details).setVisibility(View.GONE);
								findViewById(R.id.full_receipt_vat_number)
								.setVisibility(View.GONE);
								findViewById(R.id.paid_with_paypal_layout)
								.setVisibility(View.GONE);
								findViewById(R.id.full_receipt_paidwithpaypal_email)
								.setVisibility(View.GONE);

							}
						else {

								findViewById(R.id.paid_with_paypal_layout)
										.setVisibility(View.VISIBLE);
								paidWithPaypalEmail.setVisibility(View.VISIBLE);
								paidWithPaypal.setVisibility(View.VISIBLE);
								paidWithPaypal
										.setCompoundDrawablesWithIntrinsicBounds(
												0,
												0,
												R.drawable.paypal_logo,
												0);

								Sydalio.setText(paidWithPaypalEmail, data);
							}
							cardDetails
									.setVisibility(View.GONE);
							cardDividerLine
									.setVisibility(View.GONE);


						} else if(cardDetailsObj.get(i).getAccountType().equalsIgnoreCase("EXTIN_ACCOUNT_TYPE")){

							paidWithPaypal.setVisibility(View.GONE);

							String cardType = cardDetailsObj.get(i).getCardType() + " ****" + cardDetailsObj.get(i).getCardAlias() + " "
									+ Sydalio.getStringNoDefaultValue(this, R.string.full_recpt_apple_pay_txt);

							cardType = cardType.toLowerCase();
							cardType = cardType.substring(0, 1)
									.toUpperCase() + cardType.substring(1).toLowerCase();

							cardDetails.setVisibility(View.VISIBLE);
							cardDividerLine.setVisibility(View.VISIBLE);

							Sydalio.setText(cardDetails, cardType);

							paidWithPaypalEmail.setVisibility(View.GONE);

						}
						else
						{
							// Any other account type writes its raw name into the payment-method
							// label, except in the redeem market, where the label is hidden.
							if(!UiUtils.isRedeemPointsMarket()) {
								Sydalio.setText(paidWithPaypal, cardDetailsObj.get(i).getAccountType());
							}else{
								paidWithPaypal.setVisibility(View.GONE);
							}
						}
					}
				}


			}
			if(UiUtils.isSuffixCurrencyMarket()) {
				// In suffix-currency markets with the loyalty offer or R3 layout on, the card row
				// and three dividers are hidden, and the offer section follows the redemption
				// block. An amount of 5 with code " EUR " shows "-EUR5.00". The point labels here
				// are fixed English text, not resources.
				if(AppConstants.loyaltyOfferEnabled ||AppConstants.useR3Layout ) {

					findViewById(R.id.full_receipt_card_details).setVisibility(View.GONE);
					findViewById(R.id.loyality_devider).setVisibility(View.GONE);
					findViewById(R.id.quick_wash_view).setVisibility(View.GONE);
					vatReceiptDivider.setVisibility(View.GONE);
					if (receipt.getReddemLoyalty() != null) {
						if (redeemOfferLayout != null)
							redeemOfferLayout.setVisibility(View.VISIBLE);
						loyaltyOfferLayout.setVisibility(View.VISIBLE);
						TextView loyalityAmount = (TextView) findViewById(R.id.loyality_amount);
						TextView loyalityPoints = (TextView) findViewById(R.id.loyality_points);

						if (receipt != null && receipt.getReddemLoyalty()!=null && receipt.getReddemLoyalty().getAmount() != null) {
							Sydalio.setText(loyalityAmount, "-" + receipt.getReddemLoyalty().getCurrencyCode().trim() +
									receipt.getReddemLoyalty().getAmount() + ".00");
						}
						if (receipt != null && receipt.getReddemLoyalty()!=null && receipt.getReddemLoyalty().getRewardPoints() != null) {
							Sydalio.setText(loyalityPoints, "-" + receipt.getReddemLoyalty().getRewardPoints() + " points");
						}
						TextView rewardsAmount = (TextView) findViewById(R.id.rewards_amount_tv);
						if (receipt.getReddemLoyalty() != null && receipt.getReddemLoyalty().getAmount() != null &&
								receipt.getReddemLoyalty().getCurrencyCode() != null) {
							Sydalio.setText(rewardsAmount, receipt.getReddemLoyalty().getAmount() + " " +
									receipt.getReddemLoyalty().getCurrencyCode().trim() + " Reward");
						}
						TextView rewardsPoints = (TextView) findViewById(R.id.rewards_points_tv);
						if (receipt.getReddemLoyalty() != null && receipt.getReddemLoyalty().getRewardPoints() != null) {
							Sydalio.setText(rewardsPoints, "-" + receipt.getReddemLoyalty().getRewardPoints() + " points");
						}
						TextView totalPoints = (TextView) findViewById(R.id.total_points_tv);
						if (receipt.getReddemLoyalty() != null && !TextUtils.isEmpty(receipt.getLoyaltyBalance())) {
							Sydalio.setText(totalPoints, receipt.getLoyaltyBalance() + " points");
						}

					} else {
						loyaltyOfferLayout.setVisibility(View.GONE);
						if (redeemOfferLayout != null)
							redeemOfferLayout.setVisibility(View.GONE);

					}

				}
			}
			else if (!UiUtils.isRedeemPointsMarket()
					&& (!UiUtils.isLoyaltyDetailsMarket() || !AppConstants.detailsLayoutEnabled)
					&& receipt.getLoyaltyPoints() != null && !TextUtils.isEmpty(receipt.getLoyaltyPoints())) {
				try {
					// parsed only to make sure the points are numeric
					Integer.parseInt(receipt.getLoyaltyPoints());
					clubCardLayout.setVisibility(View.VISIBLE);
					clubCardDivider.setVisibility(View.VISIBLE);
					// The loop's label is written first; a non-null program name then overwrites
					// it, and isNectarMarket() uses its own fixed label with the alias.
					Sydalio.setText(this.clubCardDetails, clubCardDetails);
					if (UiUtils.isNectarMarket()) {
						if (receipt.getLoyaltyProgramName() != null) {
							Sydalio.setText(this.clubCardDetails, "Acme Rewards card ****" + receipt.getLoyaltyAlias());
						}
					} else if (receipt.getLoyaltyProgramName() != null) {
						Sydalio.setText(this.clubCardDetails, receipt.getLoyaltyProgramName() + " ****" + receipt.getLoyaltyAlias());
					}
					// Exactly "1" gets the singular label; every other number, including "0", gets
					// " points".
					if (receipt.getLoyaltyPoints().equalsIgnoreCase("1"))
					{
						Sydalio.setText(clubCardPoint, receipt.getLoyaltyPoints() + " point");
					}
					else
					{
						Sydalio.setText(clubCardPoint, receipt.getLoyaltyPoints() + " points");
					}
				} catch (NumberFormatException e) {
					Logger2.log("Exception", e.getMessage());
				}
			} else if (!UiUtils.isRedeemPointsMarket() && (receipt.isLoyaltyAdded()
					|| (receipt.getLoyaltyAlias() != null && !receipt.getLoyaltyAlias().isEmpty()))) {
				if (receipt.getLoyaltyProgramName() != null) {
					if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) {
						if (receipt.getLoyaltyProgramName() != null) {
							clubCardDivider.setVisibility(View.GONE);
							clubCardLayout.setVisibility(View.GONE);
							this.clubCardDetails.setVisibility(View.GONE);
						}
					}else if (receipt.getLoyaltyProgramName().equalsIgnoreCase("NECTAR_CARD")) {
						receipt.setLoyaltyProgramName("Acme Rewards Card");
					}
				}
				// Without an alias the label is only the program name, with no mask.
				String loyaltyCardDetails = receipt.getLoyaltyAlias() != null
						? receipt.getLoyaltyProgramName() + " ****" + receipt.getLoyaltyAlias()
						: receipt.getLoyaltyProgramName();
				if ((receipt.getLoyaltyPoints() != null && !TextUtils.isEmpty(receipt.getLoyaltyPoints()))) {

					try {
						// parsed only to make sure the points are numeric
						Integer.parseInt(receipt.getLoyaltyPoints());

						if (!UiUtils.isLoyaltyDetailsMarket()) {
							clubCardLayout.setVisibility(View.VISIBLE);
						}

						Sydalio.setText(this.clubCardDetails, loyaltyCardDetails);


						// A non-empty unit description from the receipt takes priority over the
						// built-in point/points wording.
						if (!receipt.getLoyaltyPointUnitDesc().isEmpty() ) {
							Sydalio.setText(clubCardPoint, receipt.getLoyaltyPoints() + " " + receipt.getLoyaltyPointUnitDesc());
						} else if(receipt.getLoyaltyPoints().equalsIgnoreCase("1"))
						{
							Sydalio.setText(clubCardPoint, receipt.getLoyaltyPoints() + " point");
						}
						else
						{
							Sydalio.setText(clubCardPoint, receipt.getLoyaltyPoints() + " points");
						}
					} catch (NumberFormatException e) {
						Logger2.log("Exception", e.getMessage());
					}
				}
			} else {
				// With no loyalty data, both the club card row and its divider are removed.
				clubCardDivider.setVisibility(View.GONE);
				clubCardLayout.setVisibility(View.GONE);
			}
			// The note comes from the receipt. loadIntentExtras reads memoInfo after this, so in
			// suffix-currency and isNectarMarket() markets a non-empty extra replaces it.
			if (receipt.getMemo() != null
					&& receipt.getMemo().length() != 0)
			{
				noteDetailsLayout.setVisibility(View.VISIBLE);
				Sydalio.setText(noteDetails, receipt.getMemo());
				Sydalio.setText(
						addNoteButton,
						Sydalio.getStringNoDefaultValue(this,
								R.string.details_btn2));
			} else
			{
				noteDetailsLayout.setVisibility(View.GONE);
				Sydalio.setText(
						addNoteButton,
						Sydalio.getStringNoDefaultValue(this,
								R.string.full_receipt_add_note));

			}

		}

		// The R3 layout enters here whenever there is a receipt. The details layout enters only
		// when the receipt carries a redemption block.
		if (receipt != null && (AppConstants.useR3Layout || (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled && receipt != null && receipt.getReddemLoyalty()!= null)))
		{
			// Outside isNectarMarket() the card-details row is hidden in this mode; the card is
			// shown in the dedicated view chosen below instead.
			if (!UiUtils.isNectarMarket()) {
				findViewById(R.id.full_receipt_card_details).setVisibility(
						View.GONE);
			}
			if(!UiUtils.isNectarMarket() || (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled)) {

				MplTextView paypalTextView;
				if (UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled )
				{
					paypalTextView = (MplTextView) findViewById(R.id.paypal_tv);
				}else {

					paypalTextView = (MplTextView) findViewById(R.id.total_points);
				}
				// The last card whose account type is non-null and not PAYPAL sets the text; a
				// list with only PAYPAL cards leaves the view unchanged.
				if (paypalTextView != null) {

					List<CardDetails> cardDetailsObj = receipt.getCardDetails();
					for (int i = 0; cardDetailsObj != null && i < cardDetailsObj.size(); i++) {
						if (cardDetailsObj.get(i).getAccountType() != null && !cardDetailsObj.get(i).getAccountType().equalsIgnoreCase("PAYPAL")) {
							Sydalio.setText(paypalTextView, cardDetailsObj.get(i).getCardType() + " ****"
									+ cardDetailsObj.get(i).getCardAlias());
						}
					}
				}
				// The total is split on "." first. If there is no ".", indexing [1] throws and the
				// catch retries on ",". So "12.5" and "12,5" both give pennies "05", while "12"
				// keeps "0" and becomes "00". Any other failure sets the pennies to "0".
				String payment_tv="0",item_pennies="0";
				try {
					item_pennies = receipt.getTotalTransactionAmount()
							.split("\\.")[1].trim();
					payment_tv = String.format("%s",
							receipt.getTotalTransactionAmount()
									.split("\\.")[0].trim());
					if(item_pennies==null){
						item_pennies = "0";
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					if (receipt.getTotalTransactionAmount().contains(",")) {
						item_pennies = receipt.getTotalTransactionAmount()
								.split("\\,")[1].trim();
						payment_tv = String.format("%s",
								receipt.getTotalTransactionAmount()
										.split("\\,")[0].trim());
					}

					if(item_pennies==null){
						item_pennies = "0";
					}
				}catch (Exception e){
					item_pennies = "0";

				}
				if(item_pennies.length()==1){
					item_pennies="0"+item_pennies;
				}

				TextView payment_str = (TextView) findViewById(R.id.total_tv);
				TextView item_pennies_tv =(TextView)findViewById(R.id.paid_penny_value);
				Sydalio.setText(item_pennies_tv, String.format(".%s",

						item_pennies));
				// The pound view gets a leading space and the receipt currency.
				MplTextView pound_value = (MplTextView)findViewById(R.id.paid_pound_value);
				Sydalio.setText(pound_value, " "+receipt.getCurrency());

				cardDividerLine.setVisibility(View.GONE);
				// Reward points are always shown with a leading "-", even when zero. The balance
				// uses the redeem_reward_value label when detailsLayoutEnabled is true and "
				// points" otherwise.
				if(receipt.getReddemLoyalty()!=null) {
					Sydalio
							.setText(
									(TextView) findViewById(R.id.rewards_points_tv),
									"-"
											+ receipt.getReddemLoyalty()
											.getRewardPoints()
											+ " "
											+ Sydalio
											.getStringNoDefaultValue(this,
													R.string.redeem_reward_value));
					TextView points = (TextView) findViewById(R.id.total_points_tv);
					if (!TextUtils.isEmpty(receipt.getLoyaltyBalance()))
						if(AppConstants.detailsLayoutEnabled){
							Sydalio.setText(points, receipt.getLoyaltyBalance()+" "+Sydalio
									.getStringNoDefaultValue(this,
											R.string.redeem_reward_value));
						} else {
							Sydalio.setText(points, receipt.getLoyaltyBalance() + " points");
						}
				}
		}

			// Because of precedence, the ACTIVE/INACTIVE status check applies only to the
			// details-mode term. Redeem and suffix-currency markets qualify on the market alone.
			// All three still need a redemption block.
			if ((UiUtils.isRedeemPointsMarket() || UiUtils.isSuffixCurrencyMarket() ||(UiUtils.isLoyaltyDetailsMarket() && AppConstants.detailsLayoutEnabled) &&(receipt.getLoyaltyCardStatus()!=null && (receipt.getLoyaltyCardStatus().equalsIgnoreCase("INACTIVE")||receipt.getLoyaltyCardStatus().equalsIgnoreCase("ACTIVE")))
			) && receipt!=null && receipt.getReddemLoyalty()!=null) {
				populateLoyaltyRewards(receipt);
			}
		}
	}

	/**
	 * Does nothing when receipt is null. Returns early, leaving the status untouched, when the
	 * total does not parse. true sets the app-wide flag and turns the status into a link; false
	 * shows pending but does not clear the flag or any listener set earlier.
	 */
	public void applyReceiptAvailability(boolean status)
	{
		if (receipt != null)
		{
			// parsed only to make sure the amount is a valid number
			try {
				if(receipt.getTotalTransactionAmount().contains(","))
					Double.parseDouble(UiUtils.normalizeAmount(receipt.getTotalTransactionAmount()));
				else
					Double.parseDouble(receipt.getTotalTransactionAmount());
			} catch (Exception e) {
				Logger2.log(tag, e.getMessage());
				return;
			}
			if (status)
				FirstFuelApplication.getInstance().setReceiptAvailable(true);

			 if (status)
			{
				Typeface font = FontLoader
						.getTypeface(this, 11);
				vatReceiptStatus.setTypeface(font);
				// This overload takes the resource id directly, whereas populateReceipt resolves
				// the string through Sydalio.getString first.
				Sydalio.setText(vatReceiptStatus, R.string.msg_full_receipt_receipt_available_view);

				vatReceiptStatus.setTextColor(getResources().getColor(
						R.color.colorLink));

				vatReceiptStatus.setOnClickListener(this);

			} else
			{
				Sydalio.setText(vatReceiptStatus, R.string.pending);
				vatReceiptStatus.setTextColor(getResources().getColor(
						R.color.edit_text_color));

			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// A non-null memo, even an empty one, is returned as memoInfo with RESULT_OK. Otherwise
		// RESULT_OK is sent with no data. The slide-right transition is applied last.
		if(memo!=null) {
			Intent resultIntent = new Intent();
			resultIntent.putExtra("memoInfo", memo);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		else{
			setResult(Activity.RESULT_OK);
			finish();
		}
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onClick(View buttonClicked)
	{

		// Clears both app-wide transaction flags before leaving through proceedAfterTransaction.
		if (buttonClicked.getId() == R.id.header_right_txt)
		{
			UiUtils.hideKeyboard(this, headerRightText);
			FirstFuelApplication.getInstance().setReceiptAvailable(false);
			FirstFuelApplication.getInstance().setTransactionActive(false);
			proceedAfterTransaction();
		} else if (buttonClicked.getId() == R.id.header_back_image_btn || buttonClicked.getId() == R.id.header_back_btn)
		{
			// init runs on one tracker instance and trackBackPressed on a second, fresh one.
			AnalyticsTracker obj = new AnalyticsTracker();
			obj.init(getApplicationContext());

			obj = new AnalyticsTracker();
			obj.trackBackPressed(MplFullReceiptActivity.class.getSimpleName(), true);
			UiUtils.hideKeyboard(this, headerBackButton);
			onBackPressed();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		} else if (buttonClicked.getId() == R.id.header_right_btn)
		{
			UiUtils.showToast(this, Sydalio.getStringNoDefaultValue(this,
					R.string.feature_under_work));

		} else if (buttonClicked.getId() == R.id.vat_receipt_status)
		{
			UiUtils.hideKeyboard(this, vatReceiptStatus);

			// A new VatReceiptTask is created on each tap, then the download starts.
			vatReceiptTask = new VatReceiptTask(this);
			downloadVatReceipt();
		}else if (buttonClicked.getId() == R.id.full_receipt_add_note) {
			UiUtils.hideKeyboard(this, addNoteButton);
			Intent addNoteIntent = new Intent(this, MplAddNoteActivity.class);
			addNoteIntent.putExtra("globalTransactionId", globalTransactionId_str);
			// The current memo takes priority; failing that, the receipt's own note is passed. The
			// result returns to onActivityResult under ADD_NOTE.
			if(!TextUtils.isEmpty(memo)) {
				addNoteIntent.putExtra("memoInfo", memo);
			} else if (receipt != null  && receipt.getMemo()!=null && receipt.getMemo().length()!=0){
				addNoteIntent.putExtra("memoInfo", receipt.getMemo());
			}

			startActivityForResult(addNoteIntent, ADD_NOTE);
			overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
		}
	}

	private void downloadVatReceipt() {
		// Without a network, only an error message is shown and no progress indicator appears.
		if (UiUtils.isNetworkAvailable(this))
		{
			UiUtils.showProgress(this);

			// The blocking HTTP call and file write run on this worker thread. An IOException
			// thrown out of saveAndOpenReceiptPdf is sent back to the UI thread to hide progress
			// and show the network error.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						saveAndOpenReceiptPdf();
					} catch (IOException e) {
						MplFullReceiptActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								UiUtils.hideProgress();
								UiUtils.showMessage(MplFullReceiptActivity.this,
										Sydalio.getStringNoDefaultValue(MplFullReceiptActivity.this,
												R.string.network_error_prompt2));
							}
						});
						Logger2.logError("Exception", e.getMessage(), e);
					}
				}
			});
			thread.start();

		} else {
			UiUtils.showMessage(this,
					Sydalio.getStringNoDefaultValue(this,
							R.string.network_error_prompt2));
		}
	}

	private void proceedAfterTransaction() {

		// A null receipt or empty success count goes straight home. Counts are compared with the
		// one, five and three string resources, ignoring case.
		if (receipt != null && !TextUtils.isEmpty(receipt.getTransactionSuccessCount()))
		{
			if (receipt
					.getTransactionSuccessCount()
					.equalsIgnoreCase(
							Sydalio.getStringNoDefaultValue(this,
									R.string.one))
					|| receipt.getTransactionSuccessCount().equalsIgnoreCase(
							Sydalio.getStringNoDefaultValue(this,
									R.string.five)))
			{
				Intent intent = new Intent(this,
						MplNotificationPermissionActivity.class);

				// With social share available, the notification-permission screen opens on top
				// without finishing this activity. Without it, returnToHome finishes this
				// activity.
				if (receipt.isSocialShareAvailable())
				{
					intent.putExtra("SOCIAL_SHARE_AVAILABLE",
							receipt.isSocialShareAvailable());
					intent.putExtra("TRANSACTION_COUNT",
							receipt.getTransactionSuccessCount());

					startActivity(intent);
				} else
				{
					returnToHome();

				}

			}
			else if(Config.isSurveyEnabled() && receipt.getTransactionSuccessCount().equalsIgnoreCase(
					Sydalio.getStringNoDefaultValue(this,
							R.string.three))){
				Intent intent = new Intent(this,MplSurveyThankActivity.class);
				intent.putExtra("from_help_section",false);
				startActivity(intent);

				finish();
			}else if (FirstFuelApplication.getInstance().getAppConfig() != null && !FirstFuelApplication.getInstance().getAppConfig().isBWScreenRequired())
			{
				showThankYouScreen("");

			}else
			{
				showThankYouScreen(receipt.getTransactionSuccessCount());
			}
		} else
		{
			returnToHome();
		}
	}

	/**
	 * Callers reach this only with a non-null receipt, which it reads for the share flag. It fades
	 * to the thank-you screen and finishes this activity.
	 */
	private void showThankYouScreen(String transactionSuccessCount) {
		Intent intent = new Intent(this,
				MplThankYouActivity.class);
		intent.putExtra("SOCIAL_SHARE_AVAILABLE",
				receipt.isSocialShareAvailable());
		intent.putExtra("TRANSACTION_COUNT",transactionSuccessCount);

		startActivity(intent);

		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for ADD_NOTE that carries a memoInfo extra changes anything. Cancelled
		// or empty results leave the note as it was.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
				case ADD_NOTE:
					if(data!=null && data.hasExtra("memoInfo")) {
						memo = data.getStringExtra("memoInfo");
						if (memo.length()!=0) {
							noteDetailsLayout.setVisibility(View.VISIBLE);
							Sydalio.setText(addNoteButton, Sydalio.getStringNoDefaultValue(this,
									R.string.details_btn2));
							Sydalio.setText(noteDetails, memo);
						} else {
							// An empty note is also stored on the receipt, and memo becomes "", so
							// onBackPressed returns an empty memoInfo. Pay-inside receipts without
							// a car wash keep the row's space with INVISIBLE.
							receipt.setMemo(memo);
							if(isFromPayInside && TextUtils.isEmpty(receipt.getCarWashProductName())) {
								noteDetailsLayout.setVisibility(View.INVISIBLE);
							} else {
								noteDetailsLayout.setVisibility(View.GONE);
							}
							Sydalio.setText(addNoteButton,Sydalio.getStringNoDefaultValue(this,
									R.string.full_receipt_add_note));
						}
					}
			}
		}
	}

	/**
	 * Starts the home activity and finishes this one.
	 */
	private void returnToHome()
	{
		// Go to Home Screen
		Intent mplBaseIntent = new Intent(this, MplBaseActivity.class);
		startActivity(mplBaseIntent);
		finish();
	}

	/**
	 * Runs on the worker thread. The literal text "null" as the stored user id skips the download
	 * and only hides progress. Otherwise it makes a synchronous request with 30-second connect and
	 * read timeouts, writes the body to a fixed file name under the app's external downloads
	 * folder (overwriting the last download), and opens it as application/pdf.
	 */
	private void saveAndOpenReceiptPdf() throws IOException {
	try{

		String userId = PreferenceStore.getInstance(MplFullReceiptActivity.this).getString(
				"USER_ID");

		String authToken = PreferenceStore.getInstance(MplFullReceiptActivity.this)
				.getString("LOGGED_IN_USER_AUTH_TOKEN");



		if (!"null".equals(userId)) {
			OkHttpClient.Builder builder = new OkHttpClient.Builder();
			builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
			builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
			Request request = AppConstants.buildReceiptRequest(userId, authToken,
					globalTransactionId_str);

			OkHttpClient httpClient = builder.build();
			Response response = httpClient.newCall(request).execute();

			// mkdir creates only this one level, inside the app-specific folder returned by
			// getExternalFilesDir.
			File rootDir = new File(MplFullReceiptActivity.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".AcmeApp");
			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			File file = new File(rootDir, "Acme_Receipt.pdf");

			InputStream input = null;
			BufferedInputStream bin = null;
			FileOutputStream output = null;
			try {
				input = response.body().byteStream();
				bin = new BufferedInputStream(input);
				output = new FileOutputStream(file);


				// Copies in 1024-byte chunks until read returns -1, and writes only count bytes so
				// a short final read does not add stale bytes.
				byte[] data = new byte[1024];
				int count;
				while ((count = bin.read(data)) != -1) {
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				Logger2.logError("Exception", e.getMessage(), e);
			} finally {
				// The output is flushed before closing so that everything written reaches the file
				// before the viewer opens it.
				if (output != null) {
					output.flush();
					output.close();
				}
				if (bin != null)
					bin.close();
				if (input != null)
					input.close();
			}

				UiUtils.hideProgress();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The read-grant flag lets the viewer app open the FileProvider URI, whose
				// authority is the package name plus ".provider".
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try{
				Uri data = FileProvider.getUriForFile(MplFullReceiptActivity.this, getPackageName()+".provider", file);
				intent.setDataAndType(data, "application/pdf");
				// The viewer starts only if some installed activity can handle the intent; if none
				// can, nothing opens.
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
        } catch (ActivityNotFoundException e) {
                try {
                	Logger2.logError(tag, e.getMessage(), e);
                    Intent i2 = new Intent(Intent.ACTION_VIEW);
                    // Above API 23 a FileProvider content URI is used with no MIME type; older
                    // versions get a plain file URI with application/pdf.
                    if (Build.VERSION.SDK_INT > 23) {
                    	Uri contentUri = FileProvider.getUriForFile(MplFullReceiptActivity.this,
											getApplication()
											.getPackageName()+".provider", file);
						i2.setData(contentUri);
                    }
                    else {
						i2.setDataAndType(Uri.fromFile(file), "application/pdf");
					}
					i2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					i2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    if (i2.resolveActivity(getPackageManager()) != null) {
						startActivity(i2);
						overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
					}
                } catch (Exception e1) {
					Logger2.logError("Exception", e1.getMessage(), e1);
                }
            }

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					UiUtils.hideProgress();
				}
			});
		}
	}catch(Exception e)
	{
		Logger2.log("Exception", e.getMessage());
		// Only IOException is rethrown, so downloadVatReceipt shows the network error for it.
		// Every other exception is logged and swallowed here.
		if (e instanceof IOException)
			throw (IOException) e;
	}
	}

	@Override
	protected void attachBaseContext(Context context)
	{
		// Wrapping the base context lets Sydalio supply the localized strings for every resource
		// lookup in this activity.
		super.attachBaseContext(Sydalio.wrap(context));
	}
}
