/*
 * Shows the confirmation screen after a fuel payment. onCreate picks a layout for the market and
 * runs initViews to bind the view fields. It reads the receipt JSON from the intent extras, passes
 * it through populateReceipt, and then splits the total amount into whole and fractional parts for
 * display. onClick and onActivityResult launch the full receipt, loyalty card, login, car wash and
 * follow-up screens, and update the card views when those screens return. Most methods share the
 * parsed receipt, the isFromPayInside flag and the global market checks in UiUtils and
 * AppConstants. initViews has to run before any method that touches a view field.
 */
package com.obrelia.mpl.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.LoyaltyMessageAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.receipt.CardDetails;
import com.obrelia.mpl.model.receipt.Receipt;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener, so every view registered in initViews routes to onClick,
 * which branches on the view id.
 */
public class MplPaymentConfirmationActivity extends MplCoreActivity
        implements View.OnClickListener {

    private TextView regularUnleadedTitle;
    private TextView regularUnleadedPoints;
    private TextView carWashPointsText;
    private TextView carWashTitleText;
    private TextView clubCardPointsText;
    private MplTextView addClubCardButton;
    private TextView addNectarCardButton;
    private MplTextView receiptTitleText;
    private TextView fuelLitreText;
    private TextView fuelUnitsText;
    private TextView siteNameText;
    private View addClubCardView;
    private RelativeLayout carWashLayout;
    private ScrollView scrollView;
    private RelativeLayout regularUnleadedLayout;
    private RecyclerView multipleCrmMessageList;
    private RelativeLayout inStoreItemLayout;
    private TextView inStoreItemTitle;
    private TextView inStoreItemPoints;
    /**
     * Rows for the multi-message loyalty list. showLoyaltyMessage clears and refills this list and
     * then hands it to a new adapter each time.
     */
    private List<String> messageList = new ArrayList<String>();
    /**
     * clubCardContainerG, H and U are all looked up by the same id in initViews, so they point to
     * one view, and a visibility change through H is a change to that shared view.
     */
    private RelativeLayout clubCardContainerG;
    private RelativeLayout clubCardContainerH;
    private RelativeLayout clubCardContainerU;
    private TextView loyalityAmountText;
    private TextView loyalityIssueText;
    private TextView loginToLoyaltyText;

    /**
     * Parsed from the "receipt" extra in onCreate. It stays null when the extra is absent or
     * JsonUtils returns null, and most of the screen logic only runs when it is non-null.
     */
    private Receipt receipt;
    private View carWashDivider;
    private MplTextView headerText;
    private TextView headerRightText;

    /**
     * Taken from the extras and passed on to the full receipt screen and to the loyalty-login
     * analytics event, where an empty string replaces it when it is empty.
     */
    private String globalTransactionId;
    private TextView poundValueText;
    private TextView paidPoundValueText;
    private TextView pennyValueText;
    private TextView paidPennyValueText;
    private TextView poundSymbolText;
    private TextView paidPoundSymbolText;
    private View loyaltyType2View;
    private RelativeLayout nectarDetailsLayout;
    private TextView nectarPointsText;
    private TextView nectarCardName;
    private TextView nectarCardText;
    private RelativeLayout pointsUsedLayout;

    private RelativeLayout totalAmountLayout;
    /**
     * Copied from the receipt in onCreate. When true, navigateAfterTransaction goes straight to
     * the base activity and skips every screen that depends on the success count.
     */
    private boolean isZeroAmountTransaction;
    private TextView nectarCopyText;
    /**
     * The raw extra string is forwarded unchanged to the full receipt screen, so that screen gets
     * the JSON as it arrived rather than a re-serialised receipt.
     */
    private String receiptJson;
    /**
     * Set from the result of request 107, the full receipt screen, and sent back to that screen
     * the next time it is opened.
     */
    private String memoInfo;
    private TextView loyaltyTitleText;
    private String transactionTimestamp;

    /**
     * Request code used to start TrumpLoginActivity. onActivityResult matches it and shows the
     * card-added message.
     */
    private final int trumpLoginRequestCode = 126;
    /**
     * addClubCardDescText and addClubCardInfoText are bound to the same view id. initViews assigns
     * only one of them, depending on the market, and the other stays null, so each code path has
     * to use the field that matches its market.
     */
    private TextView addClubCardDescText;
    private TextView addClubCardInfoText;
    /**
     * Read from the extras before populateReceipt runs. It switches the loyalty message to HTML
     * rendering, shortens the fuel price line to units and description, and disables the quick
     * wash link.
     */
    private boolean isFromPayInside;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This check accepts either the nectar management market or the nectarManagementEnabled
        // flag on its own, while most later checks need both, so a layout can be chosen for a
        // market whose later branches take the default path.
        if (UiUtils.isDeutschlandCardMarket()) {
            setContentView(R.layout.activity_payment_confirm_with_redeem);
        } else if (UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled) {
            setContentView(R.layout.activity_payment_confirm_nectar_redeem);
        } else {
            setContentView(R.layout.activity_payment_confirm_enhance);
        }

        // Runs before any use of a view field, because every view reference below is assigned
        // there.
        initViews();
        // Clears the global payment-flow flag once the confirmation screen is reached.
        AppConstants.paymentFlowActive = false;
        transactionTimestamp = new Timestamp(new Date().getTime()).toString();

        PreferenceStore.getInstance(this).putBoolean("IS_WELCOME_MESSAGE", false);

        // IS_FROM_PAYINSIDE is read before the receipt so that populateReceipt already sees the
        // right isFromPayInside value.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            if (extras.containsKey("IS_FROM_PAYINSIDE")) {
                isFromPayInside = extras.getBoolean("IS_FROM_PAYINSIDE");
            }
            if (extras.containsKey("receipt")) {
                receiptJson = extras.getString("receipt");
                // A null result skips population and analytics, and also skips all the amount
                // formatting further down, leaving the layout defaults on screen.
                receipt = JsonUtils.fromJson(receiptJson, Receipt.class);
                if (receipt != null) {
                    Logger2.log("RECEIPT", new Gson().toJson(receipt));
                    populateReceipt(receipt);

                    // A fresh tracker is created for init and another for the event. Any shared
                    // state between them lives in AnalyticsTracker itself.
                    new AnalyticsTracker().init(getApplicationContext());
                    new AnalyticsTracker().trackFuelTransaction("Fuel Transaction Success", receipt.getSiteId(), receipt.getPumpNumber(), true);

                }
            }
            if (extras.containsKey("globalTransactionId")) {
                globalTransactionId = extras.getString("globalTransactionId");
            }

            if (receipt != null) {
                // Evaluated after populateReceipt, so the value is only read later, by
                // navigateAfterTransaction.
                isZeroAmountTransaction = receipt.isZeroAmountTransaction();
            }
        }
        if (receipt != null) {
            // && binds tighter than ||, so this condition means Trumf, or DeutschlandCard, or both
            // the nectar management market and its flag. These markets try a comma-decimal amount
            // first and fall back to a dot split in the catch.
            if (UiUtils.isTrumfMarket() || UiUtils.isDeutschlandCardMarket() || UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
                try {
                    // Adds a 5dp top margin, converted to pixels for the current display density,
                    // above the paid fractional amount when the done button or rewards redemption
                    // is on.
                    if (AppConstants.doneButtonEnabled || AppConstants.rewardsRedeemEnabled) {
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) paidPennyValueText.getLayoutParams();
                        params.setMargins(0, (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()), 0, 0);
                        paidPennyValueText.setLayoutParams(params);

                    }

                    // With the amount "45,50", splitting on the comma gives ["45", "50"], so the
                    // whole part shows as "45," here and as "45" on the paid line.
                    Sydalio.setText(poundValueText, String.format("%s,", receipt.getTotalTransactionAmount().split("\\,")[0].trim()));
                    Sydalio.setText(paidPoundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\,")[0].trim()));
                    // If the amount has no comma, as in "45.50", the split returns one element and
                    // index 1 throws. The catch below then redoes the display with a dot split,
                    // overwriting the texts already set on the lines above.
                    String pennyStr = receipt.getTotalTransactionAmount().split("\\,")[1].trim();
                    // Pads a single fractional digit. "45,5" gives "5", which becomes "05", so the
                    // amount reads as 45,05 in the display layout rather than 45,5. Longer
                    // fractions are not trimmed.
                    if (pennyStr.length() == 1) {
                        pennyStr = "0" + pennyStr;
                    }
                    // The fractional text depends on the market. Trumf shows "50 <currency>", the
                    // nectar management market shows just "50", and the others show ",50
                    // <currency>".
                    if (UiUtils.isTrumfMarket()) {
                        Sydalio.setText(pennyValueText, String.format(pennyStr) + " " + receipt.getCurrency());
                    } else if(UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled){
                        Sydalio.setText(pennyValueText, String.format(pennyStr));
                    }
                    else {
                        Sydalio.setText(pennyValueText, String.format(",%s", pennyStr) + " " + receipt.getCurrency());
                    }
                    // The paid-amount line uses a separate format for each market. DeutschlandCard
                    // gets ",50" with the currency attached directly, and the nectar management
                    // market gets ".50" with the currency moved into the symbol view.
                    if (UiUtils.isDeutschlandCardMarket()) {
                        Sydalio.setText(paidPennyValueText, String.format(",%s", pennyStr) + receipt.getCurrency());
                    }

                    else if(UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled){
                        Sydalio.setText(paidPennyValueText, String.format(".%s", pennyStr));
                        paidPoundSymbolText.setVisibility(View.VISIBLE);
                        Sydalio.setText(paidPoundSymbolText, receipt.getCurrency());
                        showFuelUnitsDetails(receipt);
                    }

                    else if (UiUtils.isTrumfMarket()) {
                        Sydalio.setText(paidPennyValueText, pennyStr + " " + receipt.getCurrency());
                    } else {
                        Sydalio.setText(paidPennyValueText, String.format(",", pennyStr) + " " + receipt.getCurrency());
                    }
                } catch (Exception e) {
                    // The amount uses a decimal point instead of a comma
                    Sydalio.setText(poundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\.")[0].trim()));
                    Sydalio.setText(paidPoundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\.")[0].trim()));
                    // The dot split mirrors the comma split: "45.5" gives "45" and "5", then "05".
                    // If the amount has neither separator, this index throws from inside the catch
                    // block and is not handled in this method.
                    String pennyStr = receipt.getTotalTransactionAmount().split("\\.")[1].trim();
                    if (pennyStr.length() == 1) {
                        pennyStr = "0" + pennyStr;
                    }
                    // For DeutschlandCard a dot amount is still shown in comma style. "45.50"
                    // gives "45," and ",50 <currency>", and the symbol view is hidden while
                    // keeping its space.
                    if (UiUtils.isDeutschlandCardMarket()) {
                        Sydalio.setText(poundValueText, String.format(receipt.getTotalTransactionAmount().split("\\.")[0].trim()) + ",");
                        Sydalio.setText(pennyValueText, String.format(",%s", pennyStr) + " " + receipt.getCurrency());
                        Sydalio.setText(paidPennyValueText, String.format(",%s", pennyStr) + receipt.getCurrency());
                        paidPoundSymbolText.setVisibility(View.INVISIBLE);
                    } else if (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
                        Sydalio.setText(paidPennyValueText, String.format(".%s", pennyStr));
                        paidPoundSymbolText.setVisibility(View.VISIBLE);
                        Sydalio.setText(paidPoundSymbolText, receipt.getCurrency());
                        showFuelUnitsDetails(receipt);
                    } else if (UiUtils.isTrumfMarket()) {
                        Sydalio.setText(poundValueText, String.format(receipt.getTotalTransactionAmount().split("\\.")[0].trim()));
                        Sydalio.setText(pennyValueText, "," + pennyStr + " " + receipt.getCurrency());
                        Sydalio.setText(paidPennyValueText, pennyStr + " " + receipt.getCurrency());
                        Sydalio.setText(poundSymbolText, " " + receipt.getCurrency());
                        Sydalio.setText(paidPoundSymbolText, " " + receipt.getCurrency());
                    } else {
                        Sydalio.setText(paidPennyValueText, String.format(",", pennyStr) + " " + receipt.getCurrency());
                        Sydalio.setText(paidPoundSymbolText, " " + receipt.getCurrency());
                        paidPoundSymbolText.setVisibility(View.GONE);
                        Sydalio.setText(poundSymbolText, " " + receipt.getCurrency());
                    }
                    // Outside the nectar management market with its flag, the symbol views are
                    // hidden after the branch above, whatever that branch set on them.
                    if (!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled) {
                        poundSymbolText.setVisibility(View.GONE);
                        paidPoundSymbolText.setVisibility(View.INVISIBLE);
                    }
                }
            } else {

                // Markets outside the list above try the dot first. The nested catch covers only
                // the missing-dot case. Any other exception, such as a null amount, is swallowed
                // by the outer empty catch and leaves the amount views as the layout defined them.
                try {
                    Sydalio.setText(poundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\.")[0].trim()));
                    Sydalio.setText(paidPoundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\.")[0].trim()));
                    String pennyStr;
                    Logger2.log(MplPaymentConfirmationActivity.class.getSimpleName(), receiptJson);
                    try {
                        // Only an ArrayIndexOutOfBoundsException falls back to the comma split.
                        pennyStr = receipt.getTotalTransactionAmount().split("\\.")[1].trim();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // With "12,30" the dot split yields one element. The comma split then
                        // gives "12" for both whole-part views and "30" as the fraction.
                        Sydalio.setText(poundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\,")[0].trim()));
                        Sydalio.setText(paidPoundValueText, String.format("%s", receipt.getTotalTransactionAmount().split("\\,")[0].trim()));
                        pennyStr = receipt.getTotalTransactionAmount().split("\\,")[1].trim();
                    }
                    if (pennyStr.length() == 1) {
                        pennyStr = "0" + pennyStr;
                    }
                    // These markets always display a dot before the fraction, so "12,30" ends up
                    // shown as 12.30 once the comma fallback is used.
                    Sydalio.setText(pennyValueText, String.format(".%s", pennyStr));
                    Sydalio.setText(paidPennyValueText, String.format(".%s", pennyStr));
                    Sydalio.setText(poundSymbolText, " " + receipt.getCurrency());
                    Sydalio.setText(paidPoundSymbolText, " " + receipt.getCurrency());
                } catch (Exception e) {
                }
            }
        }

        // This runs after populateReceipt, so it replaces the label the receipt code set on
        // addClubCardButton, unless the card was already marked as added.
        if (addClubCardButton.isEnabled()) {
            Sydalio.setText(addClubCardButton, Sydalio.getStringNoDefaultValue(getResources(), R.string.pay_confirm_add_club_enhance));
            addClubCardButton.setTypeface(null, Typeface.BOLD);
        }

        // initViews already set this visibility. This step can only turn the Done text on, when
        // neither the done button nor nectar management with its flag is active.
        if (!AppConstants.doneButtonEnabled && (!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled)) {
            headerRightText.setVisibility(View.VISIBLE);
        }
        // The label and link colour are applied whatever the visibility, so the text is ready if a
        // later step shows it.
        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_done_btn));
        headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));

    }

    /**
     * Binds views and click listeners according to the market. When the layout has no
     * multiple_crm_msg_list, the method returns early and every view bound after that point, along
     * with its listener, stays unset.
     */
    private void initViews() {

        // Only the loyalty-redeem, DeutschlandCard and nectar markets get the service-facility
        // status bar colour.
        if (UiUtils.isLoyaltyRedeemMarket() || UiUtils.isDeutschlandCardMarket() || UiUtils.isNectarMarket()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);

        }
        loyaltyType2View = findViewById(R.id.payment_confirmation_loyalty_type2_view);
        nectarCopyText = (TextView) findViewById(R.id.nectar_copy_txt2_in_tesco_screen);
        addNectarCardButton = (TextView) findViewById(R.id.payment_confirmation_add_nectar_card);

        // The listener is registered for every market. Taps on this text go to the same onClick
        // branch as the loyalty login link.
        nectarCopyText.setOnClickListener(this);

        // DeutschlandCard and Trumf layouts skip this block, so scrollView, the message list and
        // the nectar detail fields stay null in those markets.
        if (!UiUtils.isDeutschlandCardMarket() && !UiUtils.isTrumfMarket()) {
            scrollView = (ScrollView) findViewById(R.id.mScrollView);

            multipleCrmMessageList = (RecyclerView) findViewById(R.id.multiple_crm_msg_list);
            loyalityIssueText = (TextView) findViewById(R.id.loyality_issue_text);
            if (multipleCrmMessageList == null) {
                return;
            }
            // Nested scrolling is turned off so the message list moves with the outer ScrollView
            // instead of scrolling inside it.
            multipleCrmMessageList.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            multipleCrmMessageList.setLayoutManager(linearLayoutManager);
            multipleCrmMessageList.setNestedScrollingEnabled(false);
            // This repeats the lookup made at the start of the method with the same id, so the
            // field keeps the same view.
            loyaltyType2View = findViewById(R.id.payment_confirmation_loyalty_type2_view);
            nectarDetailsLayout = (RelativeLayout) findViewById(R.id.nectar_details_layout);
            nectarPointsText = (TextView) findViewById(R.id.nectar_points_textView);
            nectarCardName = (TextView) findViewById(R.id.nectar_card_name);
            nectarCardText = (TextView) findViewById(R.id.payment_confirmation_add_nectar_card_text);
            try {
                addNectarCardButton.setOnClickListener(this);
            } catch (Exception e) {
                Logger2.log("ExceptionNectar", e.getMessage());
            }

        }

        headerText = (MplTextView) findViewById(R.id.header_text);
        // The header shows the transaction-complete string, read through Sydalio with an empty
        // default.
        Sydalio.setText(headerText, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.Transaction_Complete_txt),""));
        addClubCardView = findViewById(R.id.payment_confirmation_add_club_card_view);
        carWashPointsText = (MplTextView) findViewById(R.id.car_wash_points);
        carWashTitleText = (TextView) findViewById(R.id.car_wash_title);
        carWashLayout = (RelativeLayout) findViewById(R.id.car_wash_main_lyt);
        carWashDivider = findViewById(R.id.car_wash_divider);
        clubCardContainerU = (RelativeLayout) findViewById(R.id.payment_confirmation_club_card_lyt);
        clubCardContainerG = (RelativeLayout) findViewById(R.id.payment_confirmation_club_card_lyt);
        clubCardContainerH = (RelativeLayout) findViewById(R.id.payment_confirmation_club_card_lyt);
        fuelLitreText = (MplTextView) findViewById(R.id.full_receipt_fuel_litre);


        // Trumf screens hide the fuel litre line, although populateReceipt still sets its text.
        if (UiUtils.isTrumfMarket())
            fuelLitreText.setVisibility(View.GONE);


        // Shows the shared club card container when club cards are supported outside
        // DeutschlandCard and nectar management, and always for Trumf. Later steps in
        // populateReceipt often change this visibility again.
        if (((!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled)
                && Config.isClubCardSupported() && !UiUtils.isDeutschlandCardMarket())
                || UiUtils.isTrumfMarket()) {
            clubCardContainerH.setVisibility(View.VISIBLE);
        }

        // In these markets the shared text view is treated as the description text, and elsewhere
        // as the info text. Only the matching field gets a value.
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket() || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
            addClubCardDescText = (MplTextView) findViewById(R.id.payment_confirmation_add_club_card_text);
        } else {
            addClubCardInfoText = (MplTextView) findViewById(R.id.payment_confirmation_add_club_card_text);
        }
        // This branch writes to addClubCardDescText, which is only assigned when the market also
        // passes the check at 339.
        if (UiUtils.isLoyaltyRedeemMarket() && AppConstants.rewardsRedeemEnabled) {
            addClubCardDescText.setVisibility(View.VISIBLE);
            addClubCardDescText.setGravity(Gravity.CENTER_HORIZONTAL);
            Sydalio.setText(addClubCardDescText, R.string.loyality_card_desc);
        }
        // loginToLoyaltyText is bound only in these markets and stays null elsewhere. The
        // try/catch keeps a missing view in the layout from stopping initViews.
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket() || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
            loginToLoyaltyText = (TextView) findViewById(R.id.login_to_loyalty);

            try {
                loginToLoyaltyText.setOnClickListener(this);
            } catch (Exception e) {
                Logger2.log("LOYALTYTV", e.getMessage());
            }
        }

        MplButton doneButton = (MplButton) findViewById(R.id.payment_confirmation_done_btn);
        ImageView doneImage = (ImageView) findViewById(R.id.tick);
        // The done button and the tick image switch places. The button shows when
        // doneButtonEnabled is set or when nectar management and its flag are both active, and the
        // tick shows otherwise. The label is set in both cases.
        if (AppConstants.doneButtonEnabled || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {

            Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(this, R.string.done_btn));
            doneButton.setVisibility(View.VISIBLE);
            doneImage.setVisibility(View.GONE);
        } else {
            Sydalio.setText(doneButton, Sydalio.getStringNoDefaultValue(this, R.string.done_btn));
            doneButton.setVisibility(View.GONE);
            doneImage.setVisibility(View.VISIBLE);
        }

        MplTextView fullReceiptButton = (MplTextView) findViewById(R.id.payment_confirmation_full_receipt_btn);
        fullReceiptButton.setOnClickListener(this);
        // && binds tighter than ||, so the relabel applies when nectar management and its flag are
        // active, or when rewards redemption is on outside Trumf.
        if ((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) || AppConstants.rewardsRedeemEnabled && !UiUtils.isTrumfMarket())
        {
            Sydalio.setText(fullReceiptButton,
                    Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.complete_btn1),""));
        }

        addClubCardButton = (MplTextView) findViewById(R.id.payment_confirmation_add_club_card);
        poundValueText = (TextView) findViewById(R.id.payment_confirmation_pound_value);
        paidPoundValueText = (TextView) findViewById(R.id.paid_pound_value);
        // receiptTitleText uses the loyalty title view only when this condition holds, and the
        // full receipt title otherwise. populateReceipt and showLoyaltyRewards write product or
        // discount titles into whichever view was chosen.
        if ((UiUtils.isDeutschlandCardMarket() && UiUtils.isTrumfMarket()) || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
            receiptTitleText = (MplTextView) findViewById(R.id.loyality_title);
        } else {
            receiptTitleText = (MplTextView) findViewById(R.id.full_receipt_title);
        }
        fuelUnitsText = (TextView) findViewById(R.id.fuel_units_tv);
        siteNameText = (TextView) findViewById(R.id.site_name_tv);
        clubCardPointsText = (TextView) findViewById(R.id.clubcard_points_tv);
        pennyValueText = (TextView) findViewById(R.id.payment_confirmation_penny_value);
        paidPennyValueText = (TextView) findViewById(R.id.paid_penny_value);
        poundSymbolText = (TextView) findViewById(R.id.payment_confirmation_pound_symbol);
        paidPoundSymbolText = (TextView) findViewById(R.id.paid_pound_symbol);
        headerRightText = (TextView) findViewById(R.id.header_right_txt);
        // The header Done text is the fallback exit when no done button is shown, and onCreate may
        // show it again.
        if (AppConstants.doneButtonEnabled || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {

            headerRightText.setVisibility(View.GONE);
        } else {
            headerRightText.setVisibility(View.VISIBLE);
        }

        addClubCardView = findViewById(R.id.payment_confirmation_add_club_card_view);
        inStoreItemLayout = (RelativeLayout) findViewById(R.id.in_store_item_main_lyt);
        inStoreItemPoints = (TextView) findViewById(R.id.in_store_item_points);
        inStoreItemTitle = (TextView) findViewById(R.id.in_store_item_title);
        regularUnleadedLayout = (RelativeLayout) findViewById(R.id.regular_unleaded_main_lyt);
        regularUnleadedPoints = (TextView) findViewById(R.id.regular_unleaded_points);
        totalAmountLayout = (RelativeLayout) findViewById(R.id.amnt_lyt);

        TextView safeTxt = (TextView) findViewById(R.id.safe_travel);
        RelativeLayout tot_lyt = (RelativeLayout) findViewById(R.id.total_lyt);
        RelativeLayout amount_txt = (RelativeLayout) findViewById(R.id.amount);

        // The done-button and nectar-management layouts show the total block and safe-travel text,
        // while the other markets show the amount block instead.
        if (AppConstants.doneButtonEnabled || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
            safeTxt.setVisibility(View.VISIBLE);
            tot_lyt.setVisibility(View.VISIBLE);
            amount_txt.setVisibility(View.GONE);
        } else {
            safeTxt.setVisibility(View.GONE);
            tot_lyt.setVisibility(View.GONE);
            amount_txt.setVisibility(View.VISIBLE);
        }
        regularUnleadedTitle = (TextView) findViewById(R.id.regular_unleaded_title);


        // A second lookup replaces the amt_lyt view found above, so totalAmountLayout ends up
        // holding lyt_total_amount.
        totalAmountLayout = (RelativeLayout) findViewById(R.id.lyt_total_amount);

        // pointsUsedLayout is assigned inside this try after the listeners. If any listener call
        // above it throws, the field stays null and the only sign is a short toast with the
        // exception text.
        try {
            doneButton.setOnClickListener(this);
            headerRightText.setOnClickListener(this);
            fullReceiptButton.setOnClickListener(this);
            addClubCardButton.setOnClickListener(this);
            carWashPointsText.setOnClickListener(this);
            pointsUsedLayout = (RelativeLayout) findViewById(R.id.points_used_lyt);

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString()+"2", Toast.LENGTH_SHORT).show();

        }
        // Adds the loyalty icon to the left of the fuel title when Config enables loyalty fuel.
        if (Config.isLoyalityFuel()) {
            regularUnleadedTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_receipt_loyality, 0, 0, 0);
        }
    }

    /**
     * Picks the next screen from the receipt's success count. The count is a string compared
     * case-insensitively with the resource strings one, five and three. A missing receipt or empty
     * count, or a zero-amount transaction, goes to the base activity.
     */
    private void navigateAfterTransaction() {
        if (receipt != null && !TextUtils.isEmpty(receipt.getTransactionSuccessCount())) {
            if (isZeroAmountTransaction) {
                goToBaseActivity();
            } else {
                // When the count matches the "one" string and social sharing is available, the
                // notification permission screen opens without finish(), so this confirmation
                // stays on the back stack.
                if (receipt.getTransactionSuccessCount().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.one))) {
                    Intent rateAppIntent = new Intent(MplPaymentConfirmationActivity.this, MplNotificationPermissionActivity.class);
                    if (receipt.isSocialShareAvailable()) {
                        rateAppIntent.putExtra("SOCIAL_SHARE_AVAILABLE", receipt.isSocialShareAvailable());
                        rateAppIntent.putExtra("TRANSACTION_COUNT", receipt.getTransactionSuccessCount());
                        startActivity(rateAppIntent);
                    } else {
                        goToBaseActivity();
                    }
                } else if (receipt.getTransactionSuccessCount().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.five))) {
                    navigateToThankYou(receipt.getTransactionSuccessCount());

                } else if (Config.isSurveyEnabled()
                        && receipt.getTransactionSuccessCount().equalsIgnoreCase(Sydalio.getStringNoDefaultValue(this, R.string.three))) {
                    Intent surveyintent = new Intent(MplPaymentConfirmationActivity.this, MplSurveyThankActivity.class);
                    surveyintent.putExtra("from_help_section", false);
                    startActivity(surveyintent);
                    finish();
                }
                else if (FirstFuelApplication.getInstance().getAppConfig() != null && !FirstFuelApplication.getInstance().getAppConfig().isBWScreenRequired()) {
                    navigateToThankYou("");
                } else {
                    navigateToThankYou(receipt.getTransactionSuccessCount());
                }
            }
        } else {
            goToBaseActivity();
        }
    }

    /**
     * Every path that leaves for the base activity finishes this screen.
     */
    private void goToBaseActivity() {
        Intent intent = new Intent(MplPaymentConfirmationActivity.this, MplBaseActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Request codes: trumpLoginRequestCode for Trumf login, 1 for the add-card screens, 2 for the
     * nectar card screen, 107 for the full receipt, and 124 for loyalty login or nectar
     * confirmation. Non-OK results only matter for nectar management.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Codes 126 and 1 share an if/else chain, while 2, 107 and 124 are checked separately,
            // so each request code triggers only its own block.
            if (requestCode == trumpLoginRequestCode) {
                showCardAddedSuccess();
            } else if (requestCode == 1) {
                // Marks the card as added: grey normal text, and the button disabled so it cannot
                // be tapped again.
                Sydalio.setText(addClubCardButton, Sydalio.getStringNoDefaultValue(this, R.string.added));
                addClubCardButton.setTextColor(Color.GRAY);

                addClubCardButton.setTypeface(null, Typeface.NORMAL);
                addClubCardView.setVisibility(View.VISIBLE);
                addClubCardButton.setEnabled(false);

                // Writes the success text into whichever of the two shared text fields initViews
                // assigned for this market.
                if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket() || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
                    addClubCardDescText.setVisibility(View.VISIBLE);
                    Sydalio.setText(addClubCardDescText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_club_card_text));

                } else {
                    addClubCardInfoText.setVisibility(View.VISIBLE);
                    Sydalio.setText(addClubCardInfoText, Sydalio.getStringNoDefaultValue(getResources(), R.string.payment_club_card_text));
                }

            }
            if (requestCode == 2) {
                Sydalio.setText(addNectarCardButton, Sydalio.getStringNoDefaultValue(this, R.string.added));
                addNectarCardButton.setTextColor(Color.GRAY);

                addNectarCardButton.setTypeface(null, Typeface.NORMAL);
                loyaltyType2View.setVisibility(View.VISIBLE);
                addNectarCardButton.setEnabled(false);

                // Either the market check or the flag alone is enough here to show the card
                // status, instead of the success text in nectarCardText.
                if (UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled) {

                    updateCardStatus(false);
                } else {
                    nectarCardText.setVisibility(View.VISIBLE);
                    Sydalio.setText(nectarCardText, Sydalio.getStringNoDefaultValue(getResources(), R.string.add_nectar_card_success_txt));
                }
                // The info text exists only outside the DeutschlandCard, Trumf and nectar
                // management markets, so it is null-checked before being hidden.
                if (addClubCardInfoText != null) {
                    addClubCardInfoText.setVisibility(View.GONE);
                }
                nectarCopyText.setVisibility(View.GONE);

            }
            // The full receipt screen can return memo text, which is kept and passed back to it
            // the next time it opens.
            if (requestCode == 107 && data != null && data.hasExtra("memoInfo")) {
                memoInfo = data.getStringExtra("memoInfo");
            }

            // A successful loyalty login refreshes the rewards block for DeutschlandCard, or the
            // card status for nectar management.
            if (requestCode == 124) {
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackLoyaltyLoginResult("yes", true);
                if (UiUtils.isDeutschlandCardMarket()) {
                    showLoyaltyRewards(receipt);
                } else if (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
                    updateCardStatus(true);
                }
            }
        } else {
            // For a cancelled or failed result, an empty card status is treated as card added
            // (true), "INACTIVE" as not added (false), and any other status leaves the views
            // unchanged.
            if (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
                if (receipt.getLoyaltyCardStatus().equals("")) {
                    updateCardStatus(true);
                } else if (receipt.getLoyaltyCardStatus().equals("INACTIVE")) {
                    updateCardStatus(false);
                }

            }
        }
    }

    /**
     * Back always goes to the base activity. finishAffinity closes this task's activities below
     * this one, then the slide animation is applied. Any exception is logged instead of rethrown.
     */
    @Override
    public void onBackPressed() {

        try {
            Intent i = new Intent(this, MplBaseActivity.class);
            startActivity(i);
            finishAffinity();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        } catch (Exception e) {
            Logger2.logError("TransConfirm", e);
        }
    }

    /**
     * The header Done text and the done button run the same steps: hide the keyboard, clear the
     * payment-in-progress flag, log completion with the current timestamp, and navigate.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_right_txt) {
            UiUtils.hideKeyboard(this, headerRightText);
            FirstFuelApplication.getInstance().setPaymentInProgress(false);
            FirstFuelApplication.getInstance().setPaymentInProgress(false);
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackTransactionComplete(new Timestamp(new Date().getTime()).toString(), MplPaymentConfirmationActivity.class.getName(), true);
            navigateAfterTransaction();
        } else if (v.getId() == R.id.payment_confirmation_done_btn) {
            UiUtils.hideKeyboard(this, headerRightText);
            FirstFuelApplication.getInstance().setPaymentInProgress(false);
            FirstFuelApplication.getInstance().setPaymentInProgress(false);
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackTransactionComplete(new Timestamp(new Date().getTime()).toString(), MplPaymentConfirmationActivity.class.getName(), true);
            navigateAfterTransaction();

        } else if (v.getId() == R.id.payment_confirmation_full_receipt_btn) {
            // The full receipt gets the original JSON string, the transaction id, the pay-inside
            // flag and any memo. It is started for result 107 so a memo can come back.
            Intent fullReceiptIntent = new Intent(MplPaymentConfirmationActivity.this, MplFullReceiptActivity.class);
            fullReceiptIntent.putExtra("receipt", receiptJson);
            new AnalyticsTracker().init(getApplicationContext());

            // DeutschlandCard logs the redeemed reward points and the DC-applied flag, and only
            // when a redemption exists. Other markets log the receipt discount whenever a receipt
            // exists.
            if (UiUtils.isDeutschlandCardMarket()) {
                if (receipt != null && receipt.getReddemLoyalty() != null) {
                    new AnalyticsTracker().trackFullReceiptView(receipt.getPumpNumber(), receipt.getSiteId(), false, receipt.isDcapplied(), receipt.getCarWashProductName(), receipt.getReddemLoyalty().getRewardPoints(), true);
                }
            } else if (receipt != null) {
                new AnalyticsTracker().trackFullReceiptView(receipt.getPumpNumber(), receipt.getSiteId(), false, false, receipt.getCarWashProductName(), receipt.getDiscount(), true);
            }

            fullReceiptIntent.putExtra("IS_FROM_PAYINSIDE", isFromPayInside);

            if (globalTransactionId != null) {
                fullReceiptIntent.putExtra("globalTransactionId", globalTransactionId);
            }
            // Without a receipt, receipt availability falls back to the application-wide flag.
            if (receipt != null) {
                fullReceiptIntent.putExtra("receipt_available", receipt.isReceiptAvailable());
            } else {
                fullReceiptIntent.putExtra("receipt_available", FirstFuelApplication.getInstance().isReceiptAvailable());
            }
            fullReceiptIntent.putExtra("LATEST_TRANSACTION", true);
            if (memoInfo != null) {
                fullReceiptIntent.putExtra("memoInfo", memoInfo);
            }
            startActivityForResult(fullReceiptIntent, 107);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        } else if (v.getId() == R.id.payment_confirmation_add_club_card) {
            // The add-card screen depends on the market: Trumf login with its own request code,
            // the AddDeutschland screen for DeutschlandCard or nectar management, the nectar card
            // screen for nectar markets, and the generic loyalty screen otherwise. The last three
            // all return through request code 1.
            if (UiUtils.isTrumfMarket()) {
                Intent trumpIntent = new Intent(MplPaymentConfirmationActivity.this, TrumpLoginActivity.class);
                trumpIntent.putExtra("src_trans_cmpl", true);
                startActivityForResult(trumpIntent, trumpLoginRequestCode);
            } else {
                if (UiUtils.isDeutschlandCardMarket() || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
                    Intent addLoyalCardIntent = new Intent(MplPaymentConfirmationActivity.this, AddDeutschlandCardActivity.class);
                    addLoyalCardIntent.putExtra("fuel_payment_summery", true);
                    startActivityForResult(addLoyalCardIntent, 1);
                    overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
                    new AnalyticsTracker().trackAddLoyaltyCard(true);
                } else if (UiUtils.isNectarMarket()) {
                    Intent addLoyalCardIntent = new Intent(MplPaymentConfirmationActivity.this, MplNectarCardActivity.class);
                    addLoyalCardIntent.putExtra("fuel_payment_summery", true);
                    addLoyalCardIntent.putExtra("skip_paypal_inter_screen", true);
                    startActivityForResult(addLoyalCardIntent, 1);
                    overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
                    new AnalyticsTracker().trackAddLoyaltyCard(true);
                } else {

                    Intent addLoyalCardIntent = new Intent(MplPaymentConfirmationActivity.this, MplAddLoyaltyCardActivity.class);
                    addLoyalCardIntent.putExtra("fuel_payment_summery", true);
                    addLoyalCardIntent.putExtra("skip_paypal_inter_screen", true);
                    startActivityForResult(addLoyalCardIntent, 1);
                    overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
                }

            }


        } else if (v.getId() == R.id.car_wash_points) {
            // The car wash link does nothing for pay-inside transactions. Otherwise the receipt is
            // serialised again and passed to the quick wash screen.
            if (!isFromPayInside) {
                Intent quickWashIntent = new Intent(MplPaymentConfirmationActivity.this, MplQuickWashActivity.class);
                quickWashIntent.putExtra("FROM_FUELLING_FLOW", true);
                quickWashIntent.putExtra("RECEIPT_DETAILS", JsonUtils.toJson(receipt));
                startActivity(quickWashIntent);
            }

        } else if (v.getId() == R.id.vat_receipt_view) {
            Intent vatIntent = new Intent(MplPaymentConfirmationActivity.this, MplTermsAndConditionsActivity.class);
            vatIntent.putExtra("vatView", true);
            startActivity(vatIntent);
        } else if (v.getId() == R.id.payment_confirmation_add_nectar_card) {
            new AnalyticsTracker().init(getApplicationContext());
            Intent addNectarCardIntent = new Intent(MplPaymentConfirmationActivity.this, MplNectarCardActivity.class);
            addNectarCardIntent.putExtra("fuel_payment_summery", true);
            addNectarCardIntent.putExtra("skip_paypal_inter_screen", true);
            startActivityForResult(addNectarCardIntent, 2);
            overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
            // The analytics event name depends only on the nectarManagementEnabled flag, not on
            // the market.
            if (AppConstants.nectarManagementEnabled) {
                new AnalyticsTracker().trackAddLoyaltyCard(true);
            } else {
                new AnalyticsTracker().trackAddNectarCard(true, true);
            }

        } else if (v.getId() == R.id.login_to_loyalty || v.getId() == R.id.nectar_copy_txt2_in_tesco_screen) {
            new AnalyticsTracker().init(getApplicationContext());
            Intent intent;
            if ((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
                if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() && !FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {
                    new AnalyticsTracker().trackLoyaltyVerification(true);
                    UiUtils.openLoyaltyVerification(MplPaymentConfirmationActivity.this, false, false, true, false, true, true, true);
                } else {
                    intent = new Intent(MplPaymentConfirmationActivity.this, NectarConfirmationActivity.class);
                    new AnalyticsTracker().trackAddLoyaltyCard(true);
                    intent.putExtra("src_trans_cmpl", true);
                    intent.putExtra("fuel_payment_summery", true);
                    intent.putExtra("FROM_OFFERS_SCREEN", false);
                    intent.putExtra("source_screen", MplPaymentConfirmationActivity.class.getSimpleName());
                    startActivityForResult(intent, 124);
                }
            } else {
                // Other markets log the login start with the transaction id, or an empty string
                // when there is none, and open the loyalty login for result 124.
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackLoyaltyLoginStart(!TextUtils.isEmpty(globalTransactionId) ? globalTransactionId : "", true);
                intent = new Intent(MplPaymentConfirmationActivity.this, LoyaltyLoginActivity.class);
                intent.putExtra("src_trans_cmpl", true);
                intent.putExtra("fuel_payment_summery", true);
                intent.putExtra("FROM_OFFERS_SCREEN", false);
                intent.putExtra("source_screen", MplPaymentConfirmationActivity.class.getSimpleName());
                startActivityForResult(intent, 124);
            }

        }

    }


    /**
     * Resets the header text on each resume for nectar management, reading it through the
     * resources without a default.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
            Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.Transaction_Complete_txt));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears paymentFlowActive whatever argument is passed, and forwards only the argument to the
     * application.
     */
    public void setPaymentInProgress(boolean paymentInProgress) {
        AppConstants.paymentFlowActive = false;
        FirstFuelApplication.getInstance().setPaymentInProgress(paymentInProgress);
    }

    /**
     * Reads receipt directly, so it must only be called when the receipt is non-null.
     * navigateAfterTransaction checks that before every call.
     */
    private void navigateToThankYou(String transactionCount) {
        Intent thankYouIntent = new Intent(MplPaymentConfirmationActivity.this, MplThankYouActivity.class);
        thankYouIntent.putExtra("SOCIAL_SHARE_AVAILABLE", receipt.isSocialShareAvailable());
        thankYouIntent.putExtra("TRANSACTION_COUNT", transactionCount);
        startActivity(thankYouIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /**
     * Appends the "here" string, with a leading space, as a clickable link after the nectar
     * description in nectarCopyText.
     */
    private void showNectarAddText() {
        setLinkedText(Sydalio.getStringNoDefaultValue(this, R.string.nectar_add_desc_txt3),
                " " + Sydalio.getStringNoDefaultValue(this, R.string.global_here_txt), nectarCopyText);
    }

    /**
     * The span covers only the appended link text. For a main text of 20 characters and " here" (5
     * characters), the clickable range is 20 to 25. LinkMovementMethod is required for the span to
     * receive taps.
     */
    private void setLinkedText(String mainText, String linkText, TextView textView){
        SpannableStringBuilder spBuilder = new SpannableStringBuilder();
        spBuilder.append(mainText);
        spBuilder.append(linkText);
        spBuilder.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Loyalty programme types 2 and 3 register with Nectar, all others with the club card
                            String url = FirstFuelApplication.getInstance().getLoyaltyProgramType() != 2
                                    && FirstFuelApplication.getInstance().getLoyaltyProgramType() != 3
                                    ? "https://loyalty-register.example/signup"
                                    : "https://www.nectar.com/register/consumer/enrol.htm";
                            // Opens the sign-up page in a browser. When no app can handle
                            // ACTION_VIEW, a toast is shown, but only if the activity is still
                            // alive, and the error is logged.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            if (UiUtils.isActivityAlive(MplPaymentConfirmationActivity.this)) {
                                Toast.makeText(MplPaymentConfirmationActivity.this, "No web browser application to " +
                                        "handle this request. Please install a web browser", Toast.LENGTH_LONG).show();
                            }
                            Log.e("Exception", e.getMessage(), e);
                        }
                    }
                },
                mainText.length(), mainText.length() + linkText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Sydalio.setText(textView, spBuilder);
        textView.setMovementMethod( LinkMovementMethod.getInstance() );
    }

    /**
     * Works on the receipt field rather than a parameter, so it must run after onCreate has
     * assigned it. It chooses between the nectar and club card views based on the program name and
     * the market, then hands off to updateLoyaltyViews.
     */
    private void updateLoyaltyLayout() {
        if (!TextUtils.isEmpty(this.receipt.getLoyaltyProgramName())) {
            // Nectar-only markets hide every club card view before showing loyalty details.
            if (UiUtils.isNectarOnlyMarket()) {
                clubCardContainerH.setVisibility(View.GONE);
                addClubCardView.setVisibility(View.GONE);
                if (addClubCardInfoText != null) {
                    addClubCardInfoText.setVisibility(View.GONE);
                }
            }
            // The program name on the shared receipt is replaced by a fixed display name. That
            // name is one of the two that the loyalty-message check later in populateReceipt
            // excludes, so the club card info message is not shown for this receipt.
            if (UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled || this.receipt.getLoyaltyProgramName().equalsIgnoreCase("Nectar_card")) {
                nectarDetailsLayout.setVisibility(View.VISIBLE);
                if (!UiUtils.isNectarManagementMarket()) {
                    loyaltyType2View.setVisibility(View.VISIBLE);
                }
                this.receipt.setLoyaltyProgramName("Esso Nectar Card");
                Sydalio.setText(nectarCardName, this.receipt.getLoyaltyProgramName());
                updateLoyaltyViews(receipt, nectarPointsText, addNectarCardButton, nectarCardText, true, receipt.isLoyaltyAdded());
            } else {
                if (!UiUtils.isNectarOnlyMarket()) {
                    addClubCardView.setVisibility(View.VISIBLE);
                    updateLoyaltyViews(receipt, clubCardPointsText, addClubCardButton, addClubCardInfoText, false, receipt.isLoyaltyAdded());
                }
            }
        } else {
            // With no program name, the market decides alone: nectar-only shows the nectar block
            // using isNectarAdded, and club-card-plus-nectar shows the club card block and adds
            // the nectar block when a nectar card was added.
            if (UiUtils.isNectarOnlyMarket()) {
                clubCardContainerH.setVisibility(View.GONE);
                addClubCardView.setVisibility(View.GONE);
                if (addClubCardInfoText != null) {
                    addClubCardInfoText.setVisibility(View.GONE);
                }
                nectarDetailsLayout.setVisibility(View.VISIBLE);
                if (loyaltyType2View != null) {
                    if (!UiUtils.isNectarManagementMarket()) {
                        loyaltyType2View.setVisibility(View.VISIBLE);
                    }
                }
                updateLoyaltyViews(receipt, nectarPointsText, addNectarCardButton, nectarCardText, true, receipt.isNectarAdded());
            } else if (UiUtils.isClubCardAndNectarMarket()) {
                addClubCardView.setVisibility(View.VISIBLE);
                if (receipt.isNectarAdded()) {
                    updateLoyaltyViews(receipt, nectarPointsText, addNectarCardButton, nectarCardText, true, receipt.isNectarAdded());
                }
                updateLoyaltyViews(receipt, clubCardPointsText, addClubCardButton, addClubCardInfoText, false, receipt.isLoyaltyAdded());
            }
        }
    }

    /**
     * Fills the receipt sections in order: site, fuel line, loyalty points, Trumf and redeem
     * blocks, loyalty message and card, car wash, in-store item, fuel line again, and unit price.
     * The whole body sits in one try, so an exception logs and skips every later section.
     */
    private void populateReceipt(Receipt receipt) {
        try {
            if ((receipt.getSiteName() != null)) {
                Sydalio.setText(siteNameText, receipt.getSiteName());
            }

            // With carWashFuelEnabled, a receipt without product info and without a fuel amount
            // still gets a fuel line: fuel units for Trumf and plain nectar markets, or the
            // currency-prefixed total for nectar management.
            if (AppConstants.carWashFuelEnabled) {
                if (TextUtils.isEmpty(receipt.getFuelProductInfo()) && TextUtils.isEmpty(receipt.getFuelTotalAmount())) {
                    if (UiUtils.isTrumfMarket() || (UiUtils.isNectarMarket() && !(UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled))) {
                        findViewById(R.id.paid_divider).setVisibility(View.GONE);
                        Sydalio.setText(regularUnleadedPoints, UiUtils.formatAmount(receipt.getFuelUnits(), "####0.00") + " " + receipt.getFuelUnitMeasurement());
                        regularUnleadedPoints.setTypeface(regularUnleadedPoints.getTypeface(), Typeface.BOLD);

                    }else if (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) {
                        // The total switches decimal commas to dots. The amount "12,50" with
                        // currency C gives the text "C12.50".
                        String amount = null;
                        amount = receipt.getTotalTransactionAmount().replace(",", ".");

                        Sydalio.setText(regularUnleadedPoints,
                                receipt.getCurrency()+ amount);
                    }
                } else {
                    // The placeholder row is hidden and the detailed fuel row is shown with the
                    // product name and amount. The market branch below may replace the amount with
                    // units or the total.
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(regularUnleadedTitle, receipt.getFuelProductInfo());
                    Sydalio.setText(regularUnleadedPoints, receipt.getFuelTotalAmount() + " " + receipt.getCurrency());


                    // Unlike the check at 824, this one excludes the nectar market when either the
                    // market check or the flag is active.
                    if (UiUtils.isTrumfMarket() || (UiUtils.isNectarMarket() && !(UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled))) {
                        findViewById(R.id.paid_divider).setVisibility(View.GONE);
                        Sydalio.setText(regularUnleadedPoints, UiUtils.formatAmount(receipt.getFuelUnits(), "####0.00") + " " + receipt.getFuelUnitMeasurement());
                        regularUnleadedPoints.setTypeface(regularUnleadedPoints.getTypeface(), Typeface.BOLD);

                    } else if(((UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled))){
                        String amount = null;
                        amount = receipt.getTotalTransactionAmount().replace(",", ".");

                        Sydalio.setText(regularUnleadedPoints,
                                 receipt.getCurrency()+ amount);
                    } else {
                        Sydalio.setText(regularUnleadedPoints, receipt.getFuelTotalAmount() + " " + receipt.getCurrency());
                    }
                }
                // The rewards block is refreshed here and again after the second fuel pass, and
                // onActivityResult refreshes it after a login.
                showLoyaltyRewards(receipt);
            } else {
                // Without carWashFuelEnabled, the fuel row appears only when a product name or
                // fuel units exist. The unit falls back to the fuel_unit_measurement string when
                // the receipt has none.
                if (TextUtils.isEmpty(receipt.getFuelProductInfo()) &&
                        TextUtils.isEmpty(receipt.getFuelUnits())) {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.GONE);
                }
                else {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(regularUnleadedTitle, receipt.getFuelProductInfo());
                    if (UiUtils.isTrumfMarket()) {
                        findViewById(R.id.paid_divider).setVisibility(View.GONE);
                    }

                    String measurement = Sydalio.getStringNoDefaultValue(this, R.string.fuel_unit_measurement);
                    if (!TextUtils.isEmpty(receipt.getFuelUnitMeasurement())) {
                        measurement = receipt.getFuelUnitMeasurement();
                    }
                    Sydalio.setText(regularUnleadedPoints, UiUtils.formatAmount(receipt.getFuelUnits(), "####0.00") + " " + measurement);
                }

            }

            // DeutschlandCard and Trumf show points only when a card is added and the user is
            // logged in. A missing points value hides the container and shows the pending text,
            // and a non-logged-in user gets the add button and login link.
            if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket()){
                if (receipt.isLoyaltyAdded() && FirstFuelApplication.getInstance().isLoyaltyLoggedIn()) {
                    if (receipt.getLoyaltyPoints() != null) {
                        try {
                            // Only shown when the points are a whole number
                            Integer.parseInt(receipt.getLoyaltyPoints());
                            Sydalio.setText(clubCardPointsText, (receipt.getLoyaltyPoints()) + " " + receipt.getLoyaltyPointUnitDesc());
                        } catch (NumberFormatException e) {
                            Logger2.log("Exception", e.getMessage());
                        }
                    } else {
                        // The container is hidden before the pending text is set, so the pending
                        // text is not visible unless something shows the container again.
                        findViewById(R.id.payment_confirmation_club_card_lyt).setVisibility(View.GONE);
                        Sydalio.setText(clubCardPointsText, Sydalio.getStringNoDefaultValue(this, R.string.vat_pending));
                        clubCardPointsText.setTypeface(null, Typeface.NORMAL);

                    }
                } else {
                    clubCardPointsText.setVisibility(View.GONE);
                    addClubCardButton.setVisibility(View.VISIBLE);
                    loginToLoyaltyText.setVisibility(View.VISIBLE);
                }
            } else {
                // In other markets an added card with points hides the shared container and passes
                // control to updateLoyaltyLayout, which may show it again. An added card without
                // points shows the pending text.
                if (receipt.isLoyaltyAdded()) {
                    if (receipt.getLoyaltyPoints() != null) {
                        try {
                            if (clubCardContainerH != null) {
                                clubCardContainerH.setVisibility(View.GONE);
                            }
                            updateLoyaltyLayout();
                        } catch (NumberFormatException e) {
                            Logger2.log("Exception", e.getMessage());
                        }
                    } else {
                        Sydalio.setText(clubCardPointsText, Sydalio.getStringNoDefaultValue(this, R.string.vat_pending));
                        clubCardPointsText.setTypeface(null, Typeface.NORMAL);

                    }
                } else {
                    // With no card added, the points text is hidden and the add button shown
                    // before updateLoyaltyLayout applies the market-specific rules.
                    clubCardPointsText.setVisibility(View.GONE);
                    addClubCardButton.setVisibility(View.VISIBLE);
                    updateLoyaltyLayout();
                }
            }
            // Trumf swaps the loyalty caption for its own text, shows the add-card row, adjusts
            // two top margins, and then sets the login status text and button through
            // showTrumfStatus.
            if (UiUtils.isTrumfMarket()) {
                findViewById(R.id.trans_trumf_txt).setVisibility(View.VISIBLE);
                findViewById(R.id.loyalty_txt).setVisibility(View.GONE);
                addClubCardView.setVisibility(View.VISIBLE);
                UiUtils.setTopMargin(findViewById(R.id.loyality_card_divider), 1);
                UiUtils.setTopMargin(findViewById(R.id.trans_trumf_txt), 10);
                showTrumfStatus(receipt);
            }

            // DeutschlandCard redemptions hide the club card container and show the redeemed
            // amount with a comma decimal. For example, "2.50" becomes the redeem prefix plus
            // "2,50" followed by the currency.
            if (UiUtils.isDeutschlandCardMarket() && receipt != null && receipt.getReddemLoyalty() != null) {
                clubCardContainerH.setVisibility(View.GONE);
                MplTextView loyaltyAmount = (MplTextView) findViewById(R.id.loyality_amount);
                MplTextView loyaltyPoints = (MplTextView) findViewById(R.id.loyality_points);
                if (receipt.getReddemLoyalty().getAmount() != null) {
                    Sydalio.setText(loyaltyAmount, AppConstants.redeemPrefix + receipt.getReddemLoyalty().getAmount().replace(".", ",") + receipt.getCurrency());
                }
                if (receipt.getReddemLoyalty().getRewardPoints() != null) {
                    Sydalio.setText(loyaltyPoints, AppConstants.redeemPrefix + receipt.getReddemLoyalty().getRewardPoints() + Sydalio.getStringNoDefaultValue(this, R.string.redeem_reward_value));
                }

            }
            // Loyalty-redeem markets outside DeutschlandCard and nectar management show the
            // points-used block in place of the club card and car wash views when rewards
            // redemption produced a redemption.
            if ((UiUtils.isLoyaltyRedeemMarket())) {
                if (!UiUtils.isDeutschlandCardMarket() && (!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled)) {
                    if (AppConstants.rewardsRedeemEnabled && receipt != null && receipt.getReddemLoyalty() != null) {
                        clubCardContainerH.setVisibility(View.GONE);
                        findViewById(R.id.car_wash_divider).setVisibility(View.GONE);
                        findViewById(R.id.payment_success_divider).setVisibility(View.GONE);
                        findViewById(R.id.quick_wash_view).setVisibility(View.GONE);

                        loyaltyTitleText = (TextView) findViewById(R.id.loyality_title);
                        loyaltyTitleText.setTextColor(getResources().getColor(R.color.info_80));
                        pointsUsedLayout.setVisibility(View.VISIBLE);

                        MplTextView loyaltyAmount = (MplTextView) findViewById(R.id.loyality_amount);
                        MplTextView loyaltyPoints = (MplTextView) findViewById(R.id.loyality_points);
                        if (receipt.getReddemLoyalty().getAmount() != null) {
                            Sydalio.setText(loyaltyAmount, AppConstants.redeemPrefix + receipt.getReddemLoyalty().getCurrencyCode() + receipt.getReddemLoyalty().getAmount().replace(".", ",") + receipt.getCurrency());
                        }
                        if (receipt.getReddemLoyalty().getRewardPoints() != null) {
                            Sydalio.setText(loyaltyPoints, AppConstants.redeemPrefix + receipt.getReddemLoyalty().getRewardPoints() + Sydalio.getStringNoDefaultValue(this, R.string.redeem_reward_value));
                        }
                        MplTextView totalPoints = (MplTextView) findViewById(R.id.total_points);
                        List<CardDetails> cardDetailslist = receipt.getCardDetails();
                        // Each card overwrites the same text view, so only the last card in the
                        // list stays visible. An empty list leaves the layout text as it was.
                        for (int i = 0; i < cardDetailslist.size(); i++) {
                            String type = cardDetailslist.get(i).getCardType();
                            String lastNumber = cardDetailslist.get(i).getCardAlias();
                            Sydalio.setText(totalPoints, type + " ****" + lastNumber);
                        }
                    }
                }
            }


            // Outside DeutschlandCard, Trumf and nectar management, the loyalty message goes into
            // the info text only for an added card whose program is neither of the two excluded
            // names. The program name must be non-null for these comparisons.
            if (!(UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket())
                    && (!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled)) {
                if (!TextUtils.isEmpty(receipt.getLoyaltyMessage()) &&
                        !receipt.getLoyaltyProgramName().equalsIgnoreCase("Nectar_card") &&
                        !receipt.getLoyaltyProgramName().equalsIgnoreCase("Esso Nectar Card") &&
                        receipt.isLoyaltyAdded()){
                    addClubCardInfoText.setVisibility(View.VISIBLE);
                    if (isFromPayInside) {
                        // "|" separators are replaced with AppConstants.messageSeparator in both
                        // cases. Pay-inside messages are then parsed as HTML, and the others are
                        // set as plain text.
                        Sydalio.setText(addClubCardInfoText, Html.fromHtml(receipt.getLoyaltyMessage().replace("|", AppConstants.messageSeparator)));
                    } else {
                        Sydalio.setText(addClubCardInfoText, receipt.getLoyaltyMessage().replace("|", AppConstants.messageSeparator));
                    }
                }
            } else {
                if(!TextUtils.isEmpty(receipt.getLoyaltyMessage())){
                    addClubCardDescText.setVisibility(View.VISIBLE);
                        if (isFromPayInside) {
                            Sydalio.setText(addClubCardDescText, Html.fromHtml(receipt.getLoyaltyMessage().replace("|", AppConstants.messageSeparator)));
                        } else {
                            Sydalio.setText(addClubCardDescText, receipt.getLoyaltyMessage().replace("|", AppConstants.messageSeparator));
                        }
                }
                //SHOW CARD DETAILS
                if (receipt.getCardDetails() != null) {
                    MplTextView totalPoints = (MplTextView) findViewById(R.id.total_points);
                    List<CardDetails> cardDetailslist = receipt.getCardDetails();
                    for (int i = 0; i < cardDetailslist.size(); i++) {
                        if (!cardDetailslist.get(i).getAccountType().equalsIgnoreCase("PAYPAL")) {
                            String type = cardDetailslist.get(i).getCardType();
                            String lastNumber = cardDetailslist.get(i).getCardAlias();
                            Sydalio.setText(totalPoints, type + " ****" + lastNumber);
                        }
                    }
                }
            }


            // The product name becomes the title only outside the loyalty-redeem and
            // DeutschlandCard markets.
            if (!UiUtils.isLoyaltyRedeemMarket() && !UiUtils.isDeutschlandCardMarket()) {
                if (!TextUtils.isEmpty(receipt.getFuelProductInfo())) {
                    Sydalio.setText(receiptTitleText, receipt.getFuelProductInfo());
                }
            }
            // The car wash row is hidden when the receipt has neither a wash code nor a wash
            // product name. Otherwise each of the two texts is shown only when it is present.
            if (TextUtils.isEmpty(receipt.getCarWashCode()) && TextUtils.isEmpty(receipt.getCarWashProductName())) {
                if (carWashDivider != null) {
                    carWashDivider.setVisibility(View.GONE);
                }
                carWashLayout.setVisibility(View.GONE);
            } else {
                carWashLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(receipt.getCarWashCode())) {
                    carWashPointsText.setVisibility(View.VISIBLE);
                    Sydalio.setText(carWashPointsText, (receipt.getCarWashCode()));
                }
                if (!TextUtils.isEmpty(receipt.getCarWashProductName())) {
                    carWashTitleText.setVisibility(View.VISIBLE);
                    Sydalio.setText(carWashTitleText, receipt.getCarWashProductName());
                }
            }
            // A fuel product named as one of the three car wash products forces the car wash row
            // on, even when the check above hid it.
            if (receipt.getFuelProductInfo() != null && (
                    receipt.getFuelProductInfo().equals("Normal Carwash")
                            || receipt.getFuelProductInfo().equals("Premium Carwash")
                            || receipt.getFuelProductInfo().equals("Gold Carwash"))) {
                carWashLayout.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(receipt.getCarWashCode())) {
                    carWashPointsText.setVisibility(View.VISIBLE);
                    Sydalio.setText(carWashPointsText, (receipt.getCarWashCode()));
                }
                if (!TextUtils.isEmpty(receipt.getCarWashProductName())) {
                    carWashTitleText.setVisibility(View.VISIBLE);
                    Sydalio.setText(carWashTitleText, receipt.getCarWashProductName());
                }
            }
            // An in-store item needs a non-empty description to show. Its amount is prefixed with
            // the currency_symbol string rather than the receipt currency. A non-null item with an
            // empty description leaves the layout's visibility unchanged.
            if (receipt.getInsideStore() != null) {
                if (receipt.getInsideStore().getProductDescription() != null && !receipt.getInsideStore().getProductDescription().equalsIgnoreCase("")) {
                    inStoreItemLayout.setVisibility(View.VISIBLE);
                    if (receipt.getInsideStore().getTotalAmount() != null && !receipt.getInsideStore().getTotalAmount().equalsIgnoreCase("")) {
                        Sydalio.setText(inStoreItemPoints, Sydalio.getStringNoDefaultValue(getResources(), R.string.currency_symbol) + " " + receipt.getInsideStore().getTotalAmount());
                    }
                    Sydalio.setText(inStoreItemTitle, receipt.getInsideStore().getProductDescription());
                }
            } else {
                inStoreItemLayout.setVisibility(View.GONE);
            }

            // This second fuel pass runs after the first and replaces its results. For example,
            // nectar management ends up showing the currency plus the fuel total amount instead of
            // the converted transaction total set earlier.
            if (AppConstants.carWashFuelEnabled) {
                if (TextUtils.isEmpty(receipt.getFuelProductInfo()) &&
                        TextUtils.isEmpty(receipt.getFuelTotalAmount())) {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(regularUnleadedTitle, receipt.getFuelProductInfo());
                    if (UiUtils.isTrumfMarket() || (UiUtils.isNectarMarket() && !(UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled))) {
                        Sydalio.setText(regularUnleadedPoints, UiUtils.formatAmount(receipt.getFuelUnits(), "####0.00") + " " + receipt.getFuelUnitMeasurement());
                        regularUnleadedPoints.setTypeface(regularUnleadedPoints.getTypeface(), Typeface.BOLD);

                    }else if ((UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled)) {
                            Sydalio.setText(regularUnleadedPoints,
                                    receipt.getCurrency()+ receipt.getFuelTotalAmount());
                    }
                    else{
                        Sydalio.setText(regularUnleadedPoints, receipt.getFuelTotalAmount() + " " + receipt.getCurrency());
                    }

                }
                showLoyaltyRewards(receipt);
            } else {
                if (TextUtils.isEmpty(receipt.getFuelProductInfo()) &&
                        TextUtils.isEmpty(receipt.getFuelUnits())) {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.regular_unleaded_view).setVisibility(View.GONE);
                    regularUnleadedLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(regularUnleadedTitle, receipt.getFuelProductInfo());
                    String measurement = Sydalio.getStringNoDefaultValue(this, R.string.fuel_unit_measurement);
                    if (!TextUtils.isEmpty(receipt.getFuelUnitMeasurement())) {
                        measurement = receipt.getFuelUnitMeasurement();
                    }
                    Sydalio.setText(regularUnleadedPoints, UiUtils.formatAmount(receipt.getFuelUnits(), "####0.00") + " " + measurement);
                }
            }

            // showFuelUnitsDetails sets the unit-price line for DeutschlandCard, Trumf and nectar
            // markets. For DeutschlandCard and Trumf, the block below then computes the same line
            // again and sets it a second time.
            showFuelUnitsDetails(receipt);
            String fuelLitrePrice = "";
            String fuelPrice = "";
            if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket()) {
                // The unit description falls back to the measurement when the receipt has no
                // description.
                String unitDesc;
                if( receipt.getFuelUnitDesc() == null){
                    unitDesc = receipt.getFuelUnitMeasurement();
                }else {
                    unitDesc = receipt.getFuelUnitDesc();
                }
                if(receipt.getCurrency()!=null && receipt.getFuelUnitMeasurement() != null ) {
                    String unitMeasure;
                    if (receipt.getFuelUnitMeasurement() != null && !receipt.getFuelUnitMeasurement().equalsIgnoreCase("")) {
                        unitMeasure = receipt.getFuelUnitMeasurement();
                    } else {
                        unitMeasure = Sydalio.getStringNoDefaultValue(this, R.string.fuel_unit_letter);
                    }
                    // A currency C and measurement L give the per-unit suffix "C/L". The suffix
                    // stays empty when either the currency or the measurement is null.
                    fuelLitrePrice = (receipt.getCurrency()) + "/" + unitMeasure;
                }
                if (UiUtils.isDeutschlandCardMarket()) {
                    fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " " + Sydalio.getStringNoDefaultValue(this, R.string.hyphen_symbol) + " " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
                } else if (UiUtils.isTrumfMarket()) {
                    fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " - " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
                } else if (UiUtils.isNectarMarket()) {
                    fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " - " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
                }

                // Pay-inside receipts replace the whole price line with just the units and the
                // unit description.
                if (isFromPayInside) {
                    fuelPrice = receipt.getFuelUnits() + " " + receipt.getFuelUnitDesc();
                }
                Sydalio.setText(fuelLitreText, fuelPrice);
            }


            // The plain units line, units then measurement separated by a space, is shown only in
            // markets outside loyalty-redeem, DeutschlandCard and nectar.
            if (!(UiUtils.isLoyaltyRedeemMarket() || UiUtils.isDeutschlandCardMarket() || UiUtils.isNectarMarket())) {
                Sydalio.setText(fuelUnitsText, String.format("%s %s", receipt.getFuelUnits(), receipt.getFuelUnitMeasurement()));
            }
            if (receipt.getCarWashProductName() != null) {
                receipt.getCarWashProductName().isEmpty();
            }

            try {
                if (receipt.getDiscount() == null) {
                    receipt.getDiscount().isEmpty();
                }
            } catch (Exception e) {
                Logger2.log("crash fix", "called");
            }
                // Final visibility for the login link and the shared container. A logged-out
                // DeutschlandCard user without redemption sees the login link. Outside nectar
                // management the link is hidden, and the container is hidden for DeutschlandCard
                // and shown for everyone else.
                if (UiUtils.isDeutschlandCardMarket() && !FirstFuelApplication.getInstance().isLoyaltyLoggedIn() && !AppConstants.rewardsRedeemEnabled) {
                        loginToLoyaltyText.setVisibility(View.VISIBLE);
                        clubCardContainerH.setVisibility(View.GONE);
                 } else if (!UiUtils.isNectarManagementMarket() || !AppConstants.nectarManagementEnabled) {
                                loginToLoyaltyText.setVisibility(View.GONE);
                                if (UiUtils.isDeutschlandCardMarket()) {
                                    clubCardContainerH.setVisibility(View.GONE);
                                } else {
                                    clubCardContainerH.setVisibility(View.VISIBLE);
                                }
                        }
                }
         catch (Exception e) {
            Logger2.logError("PmtConfrActivity", e);
        }
    }

    /**
     * Sets the Trumf description and button from whether the receipt's card is added.
     * markClubCardAdded disables the button, so the relabel in onCreate skips it.
     */
    private void showTrumfStatus(Receipt receipt) {
        addClubCardDescText.setVisibility(View.VISIBLE);
        if (receipt.isLoyaltyAdded()) {
            Sydalio.setText(addClubCardButton, R.string.added);
            markClubCardAdded();
            Sydalio.setText(addClubCardDescText, R.string.trumf_logged_in_trans_complete);
        } else {
            addClubCardButton.setVisibility(View.VISIBLE);
            Sydalio.setText(addClubCardButton, R.string.payment_confirm_add_club_card);
            Sydalio.setText(addClubCardDescText, R.string.trumf_non_logged_in_trans_complete);
        }
    }

    /**
     * Builds "<units> <desc> - <price> <currency>/<unit>". In a nectar market where neither the
     * management check nor the flag applies, no branch matches, and fuelPrice stays null unless
     * the pay-inside override sets it.
     */
    private void showFuelUnitsDetails(Receipt receipt) {
        if (UiUtils.isDeutschlandCardMarket() || UiUtils.isTrumfMarket() || UiUtils.isNectarMarket()) {
            String unitDesc;
            if (receipt.getFuelUnitDesc() == null) {
                unitDesc = receipt.getFuelUnitMeasurement();
            } else {
                unitDesc = receipt.getFuelUnitDesc();
            }
            String fuelLitrePrice = "";
            String fuelPrice = null;

            if (receipt.getCurrency() != null && receipt.getFuelUnitMeasurement() != null) {
                String unitMeasure;
                if (receipt.getFuelUnitMeasurement() != null && !receipt.getFuelUnitMeasurement().equalsIgnoreCase("")) {
                    unitMeasure = receipt.getFuelUnitMeasurement();
                } else {
                    unitMeasure = Sydalio.getStringNoDefaultValue(this, R.string.fuel_unit_letter);
                }
                fuelLitrePrice = (receipt.getCurrency()) + "/" + unitMeasure;
            }
            if (UiUtils.isDeutschlandCardMarket()) {
                fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " " + Sydalio.getStringNoDefaultValue(this, R.string.hyphen_symbol) + " " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
            } else if (UiUtils.isTrumfMarket()) {
                fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " - " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
            } else if (UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled) {
                fuelPrice = receipt.getFuelUnits() + " " + unitDesc + " - " + receipt.getFuelUnitPrice() + " " + fuelLitrePrice;
            }

            if (isFromPayInside) {
                fuelPrice = receipt.getFuelUnits() + " " + receipt.getFuelUnitDesc();
            }
            Sydalio.setText(fuelLitreText, fuelPrice);

        }
    }

    /**
     * Runs only for DeutschlandCard, or nectar management with its flag. The first case drives the
     * login link from the logged-in state, and the redemption data then selects one of three
     * displays.
     */
    private void showLoyaltyRewards(Receipt receipt) {
        if (UiUtils.isDeutschlandCardMarket() || (UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
            if (!(UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled)) {
                if (FirstFuelApplication.getInstance().isLoyaltyLoggedIn()) {
                    loginToLoyaltyText.setVisibility(View.GONE);
                } else {
                    loginToLoyaltyText.setVisibility(View.VISIBLE);
                }
            }

            // DeutschlandCard with a redemption shows the points-used block with a comma amount. A
            // missing reward-points value shows the loyalty issue text instead.
            if (receipt != null && receipt.getReddemLoyalty() != null && !((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled))) {
                loginToLoyaltyText.setVisibility(View.GONE);
                pointsUsedLayout.setVisibility(View.VISIBLE);
                TextView pointsUsedTitle = (TextView) findViewById(R.id.loyality_title);
                pointsUsedTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_icon, 0, 0, 0);
                MplTextView loyaltyPoints = (MplTextView) findViewById(R.id.loyality_points);
                loyalityAmountText = (MplTextView) findViewById(R.id.loyality_amount);
                if (receipt.getReddemLoyalty().getAmount() != null) {
                    Sydalio.setText(loyalityAmountText, AppConstants.redeemPrefix + " " + receipt.getReddemLoyalty().getAmount().replace(".", ",") + receipt.getCurrency());
                }
                if (receipt.getReddemLoyalty().getRewardPoints() != null) {
                    Sydalio.setText(loyaltyPoints, AppConstants.redeemPrefix + " " + receipt.getReddemLoyalty().getRewardPoints() + " " + Sydalio.getStringNoDefaultValue(this, R.string.redeem_reward_value));
                } else {
                    loyalityIssueText.setVisibility(View.VISIBLE);
                }
            } else if (receipt != null && receipt.getReddemLoyalty() != null && (UiUtils.isNectarManagementMarket() || AppConstants.nectarManagementEnabled) && FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {
                loginToLoyaltyText.setVisibility(View.GONE);
                if (receipt.getRedemptionAvailable()) {
                    pointsUsedLayout.setVisibility(View.VISIBLE);
                }
                addClubCardDescText.setVisibility(View.VISIBLE);
                Sydalio.setText(receiptTitleText, Sydalio.getStringNoDefaultValue(this, R.string.loyalty_discount));

                TextView pointsUsedTitle = (TextView) findViewById(R.id.loyality_title);
                pointsUsedTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reward_icon, 0, 0, 0);
                MplTextView loyaltyPoints = (MplTextView) findViewById(R.id.loyality_points);
                loyalityAmountText = (TextView) findViewById(R.id.loyality_amount);
                if (receipt.getReddemLoyalty().getAmount() != null) {
                    loyalityIssueText.setVisibility(View.GONE);
                    if (receipt.getReddemLoyalty().getDiscount() == null) {
                        Sydalio.setText(loyalityAmountText, receipt.getCurrency() + "0.00");
                    } else {
                        Sydalio.setText(loyalityAmountText, receipt.getCurrency() + AppConstants.redeemPrefix + " " + receipt.getReddemLoyalty().getAmount().replace(",", "."));
                    }
                } else {
                    // With no redeemed amount, the issue text and its analytics event appear only
                    // when the card is both linked and verified.
                    if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() && FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {

                        loyalityIssueText.setVisibility(View.VISIBLE);
                        new AnalyticsTracker().trackLoyaltyIssue(true);
                    } else {
                        loyalityIssueText.setVisibility(View.GONE);
                    }

                }
                if (receipt.getReddemLoyalty() != null) {
                    // The points line shows the discount followed by the paise_per string, or an
                    // empty string when there is no discount.
                    Sydalio.setText(loyaltyPoints, (receipt.getReddemLoyalty().getDiscount() != null ? (receipt.getReddemLoyalty().getDiscount() + Sydalio.getStringNoDefaultValue(this, R.string.paise_per)) : ""));
                } else {
                    Sydalio.setText(loyaltyPoints, "");
                    if (FirstFuelApplication.getInstance().isLoyaltyCardLinked() && FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {

                        loyalityIssueText.setVisibility(View.VISIBLE);
                    } else {
                        loyalityIssueText.setVisibility(View.GONE);
                    }

                }
            } else {
                // With no usable redemption, the points-used block is hidden, and the login link
                // is shown unless nectarManagementEnabled is set.
                if (!AppConstants.nectarManagementEnabled)
                {
                    loginToLoyaltyText.setVisibility(View.VISIBLE);
                }

                pointsUsedLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the Trumf card as added, sets the success description, and shows the same message in a
     * dialog whose button does nothing extra.
     */
    private void showCardAddedSuccess() {
        markClubCardAdded();
        Sydalio.setText(addClubCardDescText, R.string.trumf_add_card_success_message);
        UiUtils.showMessage(MplPaymentConfirmationActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.trumf_add_card_success_message),
                "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, 1);
    }

    /**
     * The nectar copy and description texts depend on whether the app has the card linked and
     * verified. An unlinked card shows the add-card prompt, a linked but unverified card shows the
     * verify prompt, and a verified card shows the verified subtitle. cardadded only decides
     * between the added subtitle and the verify link.
     */
    private void updateCardStatus(boolean cardadded) {
        if( FirstFuelApplication.getInstance().isLoyaltyCardLinked()){
            nectarCopyText.setVisibility(View.GONE);
            Log.e("PaymentConfirmation", "checkCardStatus: "+cardadded+"  "+ FirstFuelApplication.getInstance().isLoyaltyCardLinked()+ FirstFuelApplication.getInstance().isLoyaltyCardVerified());
            if (!FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {
                addClubCardDescText.setVisibility(View.VISIBLE);
                if (cardadded) {
                    Sydalio.setText(addClubCardDescText, Sydalio.getString( R.string.complete_nectaradded_subtitle,""));
                } else {
                    nectarCopyText.setVisibility(View.VISIBLE);
                }
                Sydalio.setText(nectarCopyText, Sydalio.getString( R.string.complete_verifycrd_subtitle,""));

            } else {
                addClubCardDescText.setVisibility(View.VISIBLE);
                Sydalio.setText(addClubCardDescText, Sydalio.getString( R.string.complete_nectarverfd_subtitle,""));
            }
        }else{
            nectarCopyText.setVisibility(View.VISIBLE);
            Sydalio.setText(nectarCopyText,  Sydalio.getStringNoDefaultValue(this, R.string.complete_addcrd_subtittle));
        }
    }

    /**
     * Disabling the button also stops onCreate from replacing its label, because that step only
     * runs while the button is enabled.
     */
    private void markClubCardAdded() {
        addClubCardButton.setTextColor(ContextCompat.getColor(addClubCardButton.getContext(), R.color.info_50));
        addClubCardButton.setEnabled(false);
        Sydalio.setText(addClubCardButton, R.string.added);
    }

    /**
     * Draws link text in the paint's link colour with no underline. Its own onClick does nothing,
     * so instances override onClick to act on taps.
     */
    class NoUnderlineClickableSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false); //Turns underline invisible
        }

        @Override
        public void onClick(View widget) {

        }
    }


    /**
     * Shared by the club card and nectar blocks. The caller passes the target views and the
     * isNectar and isCardAdded flags. It sets the nectar prompt first, then the container, points
     * text and add button, and finally the loyalty message.
     */
    private void updateLoyaltyViews(Receipt receipt, TextView pointsTextView, TextView addLoyaltyTextView, TextView addClubCardInfoText, boolean isNectar, boolean isCardAdded) {
        // The loyalty message must be non-null here because isEmpty is called on it directly.
        if ((isNectar && !isCardAdded) && (UiUtils.isNectarMarket() && receipt.getLoyaltyMessage().isEmpty() && !receipt.isLoyaltyAdded())) {
            if ((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) ) {
                nectarCopyText.setVisibility(View.VISIBLE);
                if ((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) ) {
                    if (FirstFuelApplication.getInstance().isLoyaltyCardLinked()) {

                        if (!FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {
                            addClubCardDescText.setVisibility(View.VISIBLE);
                            Sydalio.setText(nectarCopyText, Sydalio.getStringNoDefaultValue(this, R.string.complete_verifycrd_subtitle));
                        } else {
                            nectarCopyText.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                showNectarAddText();
                nectarCopyText.setVisibility(View.VISIBLE);
            }
        } else if ((UiUtils.isNectarManagementMarket() && AppConstants.nectarManagementEnabled) ) {
            nectarCopyText.setVisibility(View.VISIBLE);

            if (FirstFuelApplication.getInstance().isLoyaltyCardLinked()) {

                if (!FirstFuelApplication.getInstance().isLoyaltyCardVerified()) {
                    addClubCardDescText.setVisibility(View.VISIBLE);
                    Sydalio.setText(nectarCopyText, Sydalio.getStringNoDefaultValue(this, R.string.complete_verifycrd_subtitle));
                } else {
                    nectarCopyText.setVisibility(View.GONE);
                }
            }
        } else {
            nectarCopyText.setVisibility(View.GONE);
        }
        // With no card added and no alias, the points text is hidden. The add button appears for a
        // club-card market when isNectar is false, or for a nectar-only market when isNectar is
        // true, and in both cases only if the receipt says no loyalty card was added.
        if (!isCardAdded && (receipt.getLoyaltyAlias() == null || receipt.getLoyaltyAlias().isEmpty())) {
            // The container shows only for the club card block in club-card markets. A nectar call
            // always hides it.
            clubCardContainerH.setVisibility(!isNectar && (UiUtils.isClubCardAndNectarMarket() || UiUtils.isClubCardMarket()) ? View.VISIBLE : View.GONE);
            pointsTextView.setVisibility(View.GONE);
            if ((UiUtils.isClubCardMarket() && !isNectar) || (UiUtils.isNectarOnlyMarket() && isNectar)) {
                if (!receipt.isLoyaltyAdded()) {
                    addLoyaltyTextView.setVisibility(View.VISIBLE);
                }
            }
        } else {

            clubCardContainerH.setVisibility(!isNectar && (UiUtils.isClubCardAndNectarMarket() || UiUtils.isClubCardMarket()) ? View.VISIBLE : View.GONE);
            // A non-empty unit description wins, as in "120 <unit>". Otherwise "1" gives "1 point"
            // and "20" gives "20 points", and an empty points string leaves the text unchanged.
            if (receipt.getLoyaltyPoints() != null) {
                try {
                    if (!receipt.getLoyaltyPointUnitDesc().isEmpty()) {
                        Sydalio.setText(pointsTextView, (receipt.getLoyaltyPoints()) + " " + receipt.getLoyaltyPointUnitDesc());
                    } else if(!receipt.getLoyaltyPoints().isEmpty()){
                        if(receipt.getLoyaltyPoints().equalsIgnoreCase("1")) {
                            Sydalio.setText(pointsTextView, (receipt.getLoyaltyPoints()) + " point");
                        }
                        else {
                            Sydalio.setText(pointsTextView, (receipt.getLoyaltyPoints()) + " points");
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("Exception", e.getMessage());
                }
            } else {

                // Missing points show the pending text only when the block matches the market
                // type, as in the add-button rule above.
                if ((UiUtils.isClubCardMarket()&& !isNectar)||(UiUtils.isNectarOnlyMarket()&& isNectar)) {
                          Sydalio.setText(pointsTextView, Sydalio.getStringNoDefaultValue(this, R.string.vat_pending));
                        pointsTextView.setTypeface(null, Typeface.NORMAL);
                    }


                }
            }

// The nectar management market skips the loyalty message here and relies on the card status texts
// instead.
if(!(UiUtils.isNectarManagementMarket()) ) {
                showLoyaltyMessage(receipt.getLoyaltyMessage() , addClubCardInfoText);
            }

    }

    /**
     * A message containing "|" becomes one list row per part: "A|B" gives rows "A" and "B". A
     * message without "|" goes into the single info text. Both cases finish by scrolling to the
     * top, which needs scrollView, and scrollView is only bound outside DeutschlandCard and Trumf.
     */
    private void showLoyaltyMessage(String message, TextView addClubCardInfoText) {
        if (!TextUtils.isEmpty(message)) {
            if( message.contains("|")){
                String[] crm_messages = message.contains("|") ? message.split("\\|") : message.split("\\|\\|");
                messageList.clear();
                for (int i = 0; i < crm_messages.length; i++) {
                    // messageList is a field, so it is cleared before each call adds its rows.
                    messageList.add(crm_messages[i]);
                }
                // A new adapter is attached on each call, so the list shows the rows from the
                // latest message only.
                LoyaltyMessageAdapter mCrmMessageAdapter = new LoyaltyMessageAdapter(messageList, this);
                multipleCrmMessageList.setAdapter(mCrmMessageAdapter);
            }else {

                addClubCardInfoText.setVisibility(View.VISIBLE);

                if (isFromPayInside) {

                    Sydalio.setText(addClubCardInfoText, Html.fromHtml(message.replace("|", AppConstants.messageSeparator)));
                } else {

                    Sydalio.setText(addClubCardInfoText, message.replace("|", AppConstants.messageSeparator));
                }
            }
        }
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with Sydalio, so resource strings read through this activity
        // come from Sydalio.
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
