/*
 * Lets the user choose a payment card, a loyalty (club) card and a pre-authorisation amount before
 * a fuel transaction, then hands that choice back. onCreate reads the launch extras, builds the
 * views and adapters, and restores the earlier selection from the FirstFuelApplication singleton.
 * It then fetches the customer's cards. handleCardsResponse filters those cards, splits them into
 * payment and club card lists, adds wallet entries and re-marks the earlier selection by card id.
 * Adapter callbacks and the pre-auth picker update the selection and the change flags that set the
 * update button's label. submitSelection writes the result, and screens started from onClick
 * report back through onActivityResult, which reloads the cards.
 */
package com.obrelia.mpl.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.CardListAdapter2;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.customerdetails.Cards;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Serves as the click listener for its own views, the selection listener for both card adapters
 * and the listener for the pre-auth picker dialog, so every user input arrives as a callback on
 * this instance.
 */
public class MplPreTransactionSummaryActivity extends MplCoreActivity implements View.OnClickListener, CardListAdapter2.OnCardSelectedListener, AccountPickerDialogFragment.IDefaultPaymentListener {

    private CardListAdapter2 paymentCardAdapter = null;
    private LinearLayout clubcardHeaderLyt;
    private View clubcardDivider;
    private RecyclerView clubcardList;
    /**
     * paymentCards and clubcards are refilled from allCards on each load. The payment adapter is
     * handed the paymentCards instance itself, so selection flags set here appear in the list
     * after notifyDataSetChanged.
     */
    private List<Cards> paymentCards = new ArrayList<Cards>();
    private List<Cards> clubcards = new ArrayList<Cards>();
    private List<Cards> allCards = new ArrayList<Cards>();
    private MplButton updateButton;
    private int lastIndex = -1;
    /**
     * Position in the sorted paymentCards of the card that was selected when the cards were
     * loaded, or -1 if none was. The selection callbacks compare against it but never update it,
     * so "changed" always means different from the loaded state.
     */
    private int selectedPaymentIndex = -1;
    /**
     * Loaded position of the selected club card, or -1; onClubcardSelected uses it the same way as
     * selectedPaymentIndex.
     */
    private int selectedClubcardIndex = -1;
    private boolean isCredit;
    private String creditCardType;
    private boolean isGiftCard = false;
    private MplTextView headerTitle;
    private TextView headerLeftText;
    private RelativeLayout cardInfoLayout;
    private MplTextView addCardText;
    /**
     * Each flag records whether one part of the selection now differs from its loaded value.
     * hasPendingSelection ORs the three flags to decide whether the button can fall back to
     * continue_btn.
     */
    private boolean paymentCardChanged, clubcardChanged, preauthChanged;
    private Cards selectedCard;
    private Cards selectedClubcard;
    private boolean fromTransactionFailure;
    private RelativeLayout preauthLayout;
    private MplTextView preauthEditText;
    private MplTextView preauthAmountText;
    /**
     * defaultPreauthAmount is the amount in force when the screen opened. selectedPreauthAmount
     * stays null until the picker returns a value, and from then on it takes precedence
     * everywhere.
     */
    private String defaultPreauthAmount, selectedPreauthAmount;
    private ImageView preauthInfoIcon;
    private LinearLayout nectarHeaderLyt,nectarDetailsLyt;
    private ViewGroup trumfLayout;
    private TextView trumfUserText;
    private Button addTrumfButton;
    private ImageView trumfTickIcon;
    private TextView nectarCardNumber;
    /**
     * Request code for the login screen. As a final field with a constant initialiser it is a
     * compile-time constant, which lets it serve as a case label in onActivityResult.
     */
    private final int trumpLoginRequestCode=126;
    private MplTextView addClubcardText;

    /**
     * True while any of the three selections differs from what was loaded. The handlers switch the
     * button back to continue_btn only when this returns false.
     */
    private boolean hasPendingSelection() {
        return paymentCardChanged || clubcardChanged || preauthChanged;
    }

    /**
     * The launch is marked with srs_trans_summary. Its RESULT_OK comes back in onActivityResult
     * under trumpLoginRequestCode and leads to the success dialog.
     */
    private void openTrumpLogin(){
        Intent intent=new Intent(this, TrumpLoginActivity.class);
        intent.putExtra("srs_trans_summary",true);
        startActivityForResult(intent,trumpLoginRequestCode);
    }

    /**
     * Shown from onClick when a list already holds 3 cards. It is not cancelable, so only the OK
     * button dismisses it.
     */
    private void showCardLimitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        builder.setMessage(Sydalio.getStringNoDefaultValue(getResources(), R.string.card_limit_dialog_msg));
        builder.setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds the result from the current selection. Only a non-empty picked amount overwrites the
     * application's pre-auth amount, so an untouched picker leaves the stored default in place.
     */
    private void submitSelection() {
        Intent intent = new Intent();
        Gson gson = new Gson();

        if (!TextUtils.isEmpty(selectedPreauthAmount)) {
            FirstFuelApplication.getInstance().setPreAuthAmount(selectedPreauthAmount);

        }

        if (selectedCard != null) {
            // For the en-GB locale the payment card is sent only as JSON in the pay_card extra.
            // Every other locale also stores the card and its type in the application singleton
            // and sends the JSON under CREDIT.
            if (AppConstants.getLocale().equalsIgnoreCase("en-GB")) {
                intent.putExtra("pay_card", gson.toJson(selectedCard, Cards.class));
            } else {
                FirstFuelApplication.getInstance().setPaymentMethod(selectedCard.getCardType());
                FirstFuelApplication.getInstance().setSelectedCard(selectedCard);
                intent.putExtra("CREDIT", gson.toJson(selectedCard, Cards.class));
            }

        }
        if (selectedClubcard != null) {
            intent.putExtra("clubcard", gson.toJson(selectedClubcard, Cards.class));
        }

        // After a failed transaction the choice is kept in the singleton as retry JSON. The screen
        // then closes without setResult, so a caller waiting for a result receives RESULT_CANCELED
        // with no intent data.
        if (fromTransactionFailure) {
            if(selectedCard != null){
                FirstFuelApplication.getInstance().setRetryCardJson(gson.toJson(selectedCard, Cards.class));
            }
            if(selectedClubcard != null){
                FirstFuelApplication.getInstance().setRetryClubcardJson(gson.toJson(selectedClubcard, Cards.class));
            }
            finish();
        } else {
            // In the normal flow the caller receives RESULT_OK with the extras built above, and
            // the screen leaves with the push_down transition.
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    /**
     * Shown after the login screen returns RESULT_OK. Pressing the dialog's button reloads the
     * cards so the newly linked card can appear. Any exception from loadCards is logged and not
     * thrown out of the dialog callback.
     */
    private void showAddCardSuccess() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    loadCards();

                } catch (Exception e) {
                    Logger2.logError("Accounts", e);
                }
            }
        };
        UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.trumf_add_card_success_message), "", onClickListener, 1);
    }

    /**
     * Must run after onCreate has read isGiftCard, because both adapters are built with that
     * value.
     */
    private void initViews() {
        clubcardDivider=findViewById(R.id.pre_transaction_clbcrd_divider);
        clubcardHeaderLyt=findViewById(R.id.clbcrd_header_lyt);
        // In these markets the status bar gets the service colour. The header background is set to
        // 0, which as an ARGB colour is fully transparent.
        if (UiUtils.hasCustomStatusBar() || UiUtils.isNectarMarket()|| UiUtils.isLoyaltyLoginMarket()||UiUtils.isTrumfMarket()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
            RelativeLayout deptHeaderLyt = (RelativeLayout) findViewById(R.id.header_lyt);
            if (deptHeaderLyt != null) {
                deptHeaderLyt.setBackgroundColor(0);
            }

        }

        headerTitle = (MplTextView) findViewById(R.id.header_text);
        headerLeftText = (MplTextView) findViewById(R.id.header_left_txt);
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        headerLeftText.setTextColor(getResources().getColor(R.color.colorLink));

        cardInfoLayout = (RelativeLayout) findViewById(R.id.card_info_layout);

        updateButton = (MplButton) findViewById(R.id.payment_details_update_btn);
        addCardText = (MplTextView) findViewById(R.id.pre_transaction_summary_add_card);

        addClubcardText = (MplTextView) findViewById(R.id.pre_transaction_summary_add_clubcard);

        addClubcardText.setOnClickListener(this);

       trumfLayout=(ViewGroup) findViewById(R.id.trans_trumf_layout);
       trumfUserText=(TextView) findViewById(R.id.trans_trumf_user_text);
       addTrumfButton=(Button) findViewById(R.id.trans_account_add_trumf_button);
       trumfTickIcon=(ImageView) findViewById(R.id.trans_trumf_clubcard_tick_icon);
       addTrumfButton.setOnClickListener(this);
       nectarHeaderLyt=(LinearLayout) findViewById(R.id.nectar_header_lyt);
       nectarCardNumber=(TextView) findViewById(R.id.nectar_card_number);
       nectarDetailsLyt=(LinearLayout) findViewById(R.id.nectar_details_lyt);

        preauthLayout = (RelativeLayout) findViewById(R.id.pre_auth_layout);
        preauthAmountText = (MplTextView) findViewById(R.id.pre_transaction_preauth_amount);
        preauthEditText = (MplTextView) findViewById(R.id.pre_transaction_preauth_edit);
        preauthInfoIcon=(ImageView) findViewById(R.id.preauth_info_icon);
        preauthInfoIcon.setVisibility(View.VISIBLE);
        preauthInfoIcon.setOnClickListener(this);

        if(UiUtils.isNectarMarket()){
            addClubcardText.setVisibility(View.GONE);
        }

        // Both card lists use a CustomLayoutManager with scrolling of the list itself turned off.
        RecyclerView rv_paypalList = (RecyclerView) findViewById(R.id.pre_transaction_summary_paypal_list);
        rv_paypalList.setHasFixedSize(true);
        CustomLayoutManager layoutManager = new CustomLayoutManager(this, CustomLayoutManager.VERTICAL, false);
        layoutManager.setScrollEnabled(false);
        rv_paypalList.setLayoutManager(layoutManager);
        // The payment adapter starts empty; handleCardsResponse supplies paymentCards later
        // through setCards.
        paymentCardAdapter = new CardListAdapter2(getApplicationContext(), isGiftCard);
        rv_paypalList.setAdapter(paymentCardAdapter);
        paymentCardAdapter.setOnCardSelectedListener(this);
        layoutManager.setScrollEnabled(false);

        clubcardList = (RecyclerView) findViewById(R.id.pre_transaction_summary_clubcard_list);
        clubcardList.setHasFixedSize(true);
        CustomLayoutManager layoutManager1 = new CustomLayoutManager(this, CustomLayoutManager.VERTICAL, false);
        layoutManager1.setScrollEnabled(false);
        clubcardList.setLayoutManager(layoutManager1);
        // When this runs from onCreate, clubcards is still the empty initial list, so the else
        // branch builds an empty adapter. handleCardsResponse later installs a filled adapter for
        // the markets it checks.
        if(UiUtils.isLoyaltyLoginMarket() && clubcards!=null && clubcards.size()>0){
            clubcardAdapter = new CardListAdapter2(getApplicationContext(),clubcards, isGiftCard);
        }else{
            clubcardAdapter = new CardListAdapter2(getApplicationContext(), isGiftCard);
        }
        clubcardList.setAdapter(clubcardAdapter);
        clubcardAdapter.setOnCardSelectedListener(this);

        addCardText.setOnClickListener(this);
        if(AppConstants.clubcardClickEnabled){
            addClubcardText.setOnClickListener(this);
        }
        updateButton.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);

        preauthLayout.setVisibility(View.GONE);

        // In read-only mode the add links and the pre-auth edit view stop taking clicks, even
        // though their listeners stay set.
        if (AppConstants.readOnlyMode) {
            preauthEditText.setClickable(false);
            addCardText.setClickable(false);
            addClubcardText.setClickable(false);
        }
    }

    private CardListAdapter2 clubcardAdapter = null;

    /**
     * Fetches the customer's cards using the stored user id and the formatted auth token. The call
     * is built before the network check but is only enqueued when a network is available. Without
     * a network only a message is shown, and the lists keep their current content.
     */
    private void loadCards() {

        String customerNumber = PreferenceStore.getInstance(this).getString("USER_ID");
        String userToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        String authToken = AppConstants.formatAuthToken(userToken);
        Call<CommonResponse> call = ApiClient.getService(authToken).getCustomerCards(RequestParams.buildCustomerRequest(customerNumber));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, call, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A call that was cancelled while in flight closes the screen here. A
                    // successful body is processed before the progress indicator is hidden.
                    handleCancelledCall(call);
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        handleCardsResponse(commonResponse);
                        UiUtils.hideProgress();
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplPreTransactionSummaryActivity.this, response);
                        new AnalyticsTracker().init(MplPreTransactionSummaryActivity.this);
                        AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                        analyticsTracker.logApiError(MplPreTransactionSummaryActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // On a transport failure the progress indicator is hidden first. A cancelled
                    // call closes the screen, and any other failure is reported. Both cases are
                    // logged to analytics with an empty code.
                    UiUtils.hideProgress();
                    if (call.isCanceled()) {
                        handleCancelledCall(call);
                    } else {
                        UiUtils.reportError(MplPreTransactionSummaryActivity.this, t.getMessage(), "PaymentSelection");
                    }

                    new AnalyticsTracker().init(MplPreTransactionSummaryActivity.this);
                    AnalyticsTracker analyticsTracker = new AnalyticsTracker();
                    analyticsTracker.logApiError(MplPreTransactionSummaryActivity.class.getSimpleName(), "", t.getMessage(), true);

                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                case 102:
                case 124:
                    loadCards();
                    FirstFuelApplication.getInstance().setCardsUpdated(true);
                    break;
                // A successful login goes through a dialog, and the reload happens when that
                // dialog's button is pressed.
                case trumpLoginRequestCode:
                    showAddCardSuccess();
                    break;
            }
        }

        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadCards();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==addTrumfButton.getId()){
            openTrumpLogin();
        }else if (view.getId() == R.id.pre_transaction_summary_add_card) {
            if (paymentCards.size() < 3) {
                // Records in PreferenceStore that the add-card screen was opened from payment
                // details. Its result under code 100 triggers the reload.
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CARD", true);
                Intent intent = new Intent(this, MplAddPaymentCardActivity.class);
                intent.putExtra("skip_paypal_inter_screen", true);
                startActivityForResult(intent, 100);
                overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
            } else {
                showCardLimitDialog();
            }

        }
        else if(view.getId() == R.id.pre_transaction_summary_add_clubcard) {
            UiUtils.hideKeyboard(this,addClubcardText);
            // The UiUtils.isNectarMarket() check comes before the size test, so in that market the
            // card screen opens with no limit check. Other markets check clubcards against 3.
            if (UiUtils.isNectarMarket()) {
                Intent intent = new Intent(this, MplNectarCardActivity.class);
                intent.putExtra("skip_paypal_inter_screen", true);
                intent.putExtra("fuel_payment_summery", true);
                startActivityForResult(intent, 102);
                overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);

            } else if (clubcards.size() < 3) {
                PreferenceStore.getInstance(this).putBoolean("IS_FROM_PAY_DETAIL_CLUBCARD", true);
                // The loyalty-login market opens its login screen under code 124 and does not
                // override the transition.
                if(UiUtils.isLoyaltyLoginMarket()){
                    Intent intent = new Intent(this, LoyaltyLoginActivity.class);
                    intent.putExtra("IS_FROM_FUELLING_FLOW", true);
                    intent.putExtra("source_screen",MplPreTransactionSummaryActivity.class.getSimpleName());
                    startActivityForResult(intent, 124);
                }else{
                    Intent intent = new Intent(this, MplAddLoyaltyCardActivity.class);
                    intent.putExtra("skip_paypal_inter_screen", true);
                    startActivityForResult(intent, 102);
                    overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
                }
            } else {
                showCardLimitDialog();
            }
        }
        else if (view.getId() == R.id.payment_details_update_btn) {
            UiUtils.hideKeyboard(this, updateButton);
              submitSelection();
        } else if (view.getId() == R.id.header_back_btn || view.getId() == R.id.header_left_txt) {
            new AnalyticsTracker().init(this);
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.trackCancel(MplPreTransactionSummaryActivity.this.getClass().getSimpleName(), true);
            UiUtils.hideKeyboard(this, headerLeftText);
            if (fromTransactionFailure) {
                startActivity(new Intent(MplPreTransactionSummaryActivity.this, MplTransactionFailureActivity.class));
                finish();
            } else {
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        } else if (view.getId() == R.id.pre_transaction_preauth_edit) {
            // The picker opens on the amount already picked on this screen, falling back to the
            // application's stored amount. The user's choice comes back through
            // onDefaultMethodChange.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            String preauthCheckBalance = FirstFuelApplication.getInstance().getPreAuthAmount();
            if (!TextUtils.isEmpty(selectedPreauthAmount)) {
                preauthCheckBalance = selectedPreauthAmount;
            }
            AccountPickerDialogFragment customerPickerDialogFragment = new AccountPickerDialogFragment("PREAUTH", preauthCheckBalance, false);
            customerPickerDialogFragment.setListener(this);
            customerPickerDialogFragment.show(ft, "account_picker");
        } else if (view.getId() == R.id.preauth_info_icon) {
            // The info icon shows the maximum-amount prompt, resolved through Sydalio with an
            // empty argument.
            String str2 = Sydalio.getStringNoDefaultValue(this, R.string.acc_max_amt_prompt_subtitle19);
            String str3 = Sydalio.getString(str2, "");
            UiUtils.showMessage(this, str3);
        }else if (view.getId() == R.id.pre_transaction_add_nectarcard) {
            Intent intent = new Intent(this, MplNectarCardActivity.class);
            intent.putExtra("skip_paypal_inter_screen", true);
            intent.putExtra("fuel_payment_summery", true);
            startActivityForResult(intent, 102);
            overridePendingTransition(R.anim.pull_up, R.anim.push_up_unvisible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.applyWindowSettings(this);
        setContentView(R.layout.activity_pre_transaction_summary);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isGiftCard = bundle.getBoolean("GiftCard");
            isCredit = bundle.getBoolean("CREDIT");
            // creditCardType is read only when CREDIT is true, and handleCardsResponse reads it
            // only under that same condition.
            if (isCredit) {
                creditCardType = bundle.getString("card");
            }
        }
        initViews();
        readIntentData();
        loadCards();
    }

    @Override
    public void onDefaultMethodChange(int requestCode, String accountName, String accountType) {
        if (accountType.equalsIgnoreCase("PREAUTH")) {
            Sydalio.setText(preauthAmountText, accountName);
            selectedPreauthAmount = accountName;
            if (!accountName.equalsIgnoreCase(defaultPreauthAmount)) {
                preauthChanged = true;
                Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.pay_details_btn3));
            } else {
                preauthChanged = false;
                if (!hasPendingSelection()) {
                    Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.continue_btn));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title and the cancel text are set again on every resume.
        Sydalio.setText(headerTitle, Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.pay_details_screen_title), ""));
        headerLeftText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClubcardSelected(int index) {

        for (int s = 0; s < clubcards.size(); s++) {
            Cards card = clubcards.get(s);
            if (card.isSelected()) {
                card.setSelected(false);
                break;
            }
        }

        if (selectedClubcardIndex != index) {
            clubcardChanged = true;
            Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.pay_details_btn3));
        } else {
            clubcardChanged = false;
            if (!hasPendingSelection()) {
                Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.continue_btn));
            }
        }

        if (clubcards != null && index < clubcards.size()) {
            selectedClubcard = clubcards.get(index);
            selectedClubcard.setSelected(true);
        }
        clubcardAdapter.notifyDataSetChanged();
    }

    /**
     * Restores the earlier selection from the FirstFuelApplication singleton and settles the
     * default pre-auth amount.
     */
    private void readIntentData() {
        Bundle extras = getIntent().getExtras();
        // fromTransactionFailure is set only when the extra is present; otherwise it stays false.
        if (extras != null && extras.containsKey("FROM_TRANSACTION_FAILURE")) {
            fromTransactionFailure = extras.getBoolean("FROM_TRANSACTION_FAILURE");
        }

        if (UiUtils.isTrumfMarket()) {
            if (extras != null && extras.getBoolean("from_confirm_screen") && FirstFuelApplication.getInstance().getSelectedCard() != null) {
                selectedCard = FirstFuelApplication.getInstance().getSelectedCard();
            } else if (FirstFuelApplication.getInstance().getSelectedCard() != null) {
                selectedCard = FirstFuelApplication.getInstance().getSelectedCard();
            }
        }

        // Whichever branch ran above, selectedCard ends up as the singleton's stored card, which
        // may be null. In that case handleCardsResponse falls back to the card marked default.
        selectedCard=FirstFuelApplication.getInstance().getSelectedCard();
        selectedClubcard = FirstFuelApplication.getInstance().getClubCard();
        if (!TextUtils.isEmpty(FirstFuelApplication.getInstance().getPreAuthAmount())) {
            defaultPreauthAmount = FirstFuelApplication.getInstance().getPreAuthAmount();
        } else {
            String defaultStringValue = Sydalio.getStringNoDefaultValue(this, R.string.default_pre_auth_amount);
            defaultPreauthAmount = PreferenceStore.getInstance(this).getStringOrDefault("PREAUTH", defaultStringValue);
            FirstFuelApplication.getInstance().setPreAuthAmount(defaultPreauthAmount);
        }
    }

    @Override
    public void onPaymentCardSelected(int index) {
        for (int s = 0; s < paymentCards.size(); s++) {
            Cards card = paymentCards.get(s);
            if (card.isSelected()) {
                card.setSelected(false);
                break;
            }
        }
        if (selectedPaymentIndex != index) {
            paymentCardChanged = true;
            Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.pay_details_btn3));
        } else {
            paymentCardChanged = false;
            if (!hasPendingSelection()) {
                Sydalio.setText(updateButton, Sydalio.getStringNoDefaultValue(this, R.string.continue_btn));
            }
        }

        // Only emptiness is checked, so index must lie within paymentCards as the adapter supplied
        // it.
        if (paymentCards != null && paymentCards.size() > 0) {
            selectedCard = paymentCards.get(index);
            selectedCard.setSelected(true);
            if (paymentCards != null && !paymentCards.get(index).getCardType().equalsIgnoreCase("NA")) {
                FirstFuelApplication.getInstance().setPaymentMethod(paymentCards.get(index).getCardType());
            }
        }
        paymentCardAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the lists only when the status code is 200. A 400 shows the server message, and any
     * other code leaves the screen unchanged. A non-null selectedCard or selectedClubcard is
     * matched by card id so the new Cards objects carry the selected flag.
     */
    private void handleCardsResponse(CommonResponse cardListResponse) {
        if (cardListResponse != null) {

            if ("200".equalsIgnoreCase(cardListResponse.getStatusCode())) {
                cardInfoLayout.setVisibility(View.VISIBLE);
                // All three lists are cleared before refilling, so a reload after adding a card
                // does not duplicate entries.
                clubcards.clear();
                paymentCards.clear();
                allCards.clear();

                // If anything in this block throws, the error is logged and the rest of the method
                // runs on whatever cards were added before the exception.
                try {
                    // Wallet entries go into allCards ahead of the server's cards.
                    addWalletCards(cardListResponse.getResponseData().getCards());
                    if (cardListResponse.getResponseData().getCards() != null && !cardListResponse.getResponseData().getCards().isEmpty()) {
                        this.allCards.addAll(cardListResponse.getResponseData().getCards());
                    }
                    // Drops account types this build does not support. A PAYPAL card is removed
                    // when PayPal is unsupported, and PREPAID cards go when gift cards are
                    // unsupported. A CREDIT card is removed only when credit cards are unsupported
                    // and creditCardAlwaysAllowed is false. S_PAY and G_PAY entries match none of
                    // these types.
                    Iterator<Cards> iterator = allCards.listIterator();
                    while (iterator.hasNext()) {
                        Cards card = iterator.next();
                        if (!Config.isPaypalSupported() && card.getAccountType().equalsIgnoreCase("PAYPAL")) {
                            iterator.remove();
                        } else if (!Config.isCreditCardSupported() && !AppConstants.creditCardAlwaysAllowed && card.getAccountType().equalsIgnoreCase("CREDIT")) {
                            iterator.remove();
                        } else if (!Config.isGiftCardSupported() && card.getAccountType().equalsIgnoreCase("PREPAID")) {
                            iterator.remove();
                        }

                    }
                    for (Cards card : allCards) {
                        // Every non-LOYALTY card, including wallet entries and PAYPAL cards, goes
                        // into paymentCards. With no earlier selection, the first default card is
                        // taken. After that, later cards are compared by id against it.
                        if (!card.getAccountType().equalsIgnoreCase("LOYALTY")) {

                            if (selectedCard == null) {
                                if (card.getIsDefault()) {
                                    card.setSelected(true);
                                    selectedCard = card;
                                }
                            } else {
                                if (card.getCardId().equalsIgnoreCase(selectedCard.getCardId())) {
                                    selectedCard = card;
                                    card.setSelected(true);
                                }

                            }
                            paymentCards.add(card);
                        }
                        else if(card.getAccountType().equalsIgnoreCase("PAYPAL")){
                            if (selectedCard == null) {
                                if (card.getIsDefault()) {
                                    card.setSelected(true);
                                    selectedCard = card;
                                }
                            } else {
                                if (card.getCardId().equalsIgnoreCase(selectedCard.getCardId())) {
                                    selectedCard = card;
                                    card.setSelected(true);
                                }
                            }
                            if(UiUtils.isLoyaltyLoginMarket()){
                                paymentCards.add(card);
                            }
                        }

                        // When paying with a wallet, make the matching wallet the only selected payment card
                        boolean isGooglePay = false;
                        boolean isSamsungPay = false;
                        // This block sits inside the card loop, so it reruns on each pass over the
                        // payment cards gathered so far. Example: with CREDIT and type g while
                        // Google Pay is ready and supported, G_PAY ends up default and selected
                        // and every other card is cleared. If neither wallet applies, nothing
                        // changes.
                        if (isCredit) {
                            if (FirstFuelApplication.getInstance().isGooglePayReady() && Config.isGooglePaySupported() && creditCardType.equalsIgnoreCase("g")) {
                                isGooglePay = true;
                            } else if (FirstFuelApplication.getInstance().isSamsungPayAvailable() && Config.isSamsungPaySupported() && creditCardType.equalsIgnoreCase("s")) {
                                isSamsungPay = true;
                            }
                            for (Cards card2 : paymentCards) {
                                if (isGooglePay || isSamsungPay) {
                                    if ("G_PAY".equalsIgnoreCase(card2.getAccountType()) && isGooglePay) {
                                        card2.setIsDefault(true);
                                        card2.setSelected(true);
                                        selectedCard = card2;
                                    } else if ("S_PAY".equalsIgnoreCase(card2.getAccountType()) && isSamsungPay) {
                                        card2.setIsDefault(true);
                                        card2.setSelected(true);
                                        selectedCard = card2;
                                    } else {
                                        card2.setIsDefault(false);
                                        card2.setSelected(false);
                                    }
                                }
                            }
                        }

                        // LOYALTY cards follow the same restore-or-default rule against
                        // selectedClubcard and are collected in clubcards.
                        if (card.getAccountType().equalsIgnoreCase("LOYALTY")) {
                            if (selectedClubcard == null) {
                                if (card.getIsDefault()) {
                                    card.setSelected(true);
                                    selectedClubcard = card;
                                }
                            } else {
                                if (card.getCardId().equalsIgnoreCase(selectedClubcard.getCardId())) {
                                    selectedClubcard = card;
                                    card.setSelected(true);
                                }
                            }
                            clubcards.add(card);
                        }
                    }
                } catch (Exception e) {
                    Logger2.logError("TransSummary", "Exception in fetching card detail", e);
                }

                // The sort uses the natural order of Cards.
                Collections.sort(paymentCards);
                // Sorting happens after the flags are set, so the index recorded below refers to
                // positions in the sorted list. In the three markets checked here, only a selected
                // PAYPAL card at position 0 sets selectedPaymentIndex. Elsewhere the first card
                // that is default or selected sets it.
                if (UiUtils.isLoyaltyLoginMarket() || UiUtils.isTrumfMarket() || UiUtils.isNectarMarket()) {
                    if (paymentCards.size() > 0) {
                        Cards card = paymentCards.get(0);
                        if (card.getAccountType().equalsIgnoreCase("PAYPAL") && card.isSelected()) {
                            selectedPaymentIndex = 0;
                            card.setSelected(true);
                        }
                    }
                } else {
                    for (int index = 0; index < paymentCards.size(); index++) {
                        Cards card = paymentCards.get(index);
                        if (card.getIsDefault() || card.isSelected()) {
                            selectedPaymentIndex = index;
                            // A PAYPAL card found by this loop is also forced to be both default
                            // and selected.
                            if (card.getAccountType().equalsIgnoreCase("PAYPAL")) {
                                card.setIsDefault(true);
                                card.setSelected(true);

                            }
                            break;
                        }
                    }
                }

                // In the UiUtils.isNectarMarket() market, the first club card is marked selected
                // whenever one exists, on top of any flag set during the restore.
                if(UiUtils.isNectarMarket()){
                    if(clubcards.size()>0){
                        clubcards.get(0).setSelected(true);
                    }

                }


                // selectedClubcardIndex becomes the position of the first selected club card,
                // which is the baseline used by onClubcardSelected.
                for (int index = 0; index < clubcards.size(); index++) {
                    Cards card = clubcards.get(index);
                    if (card.isSelected()) {
                        selectedClubcardIndex = index;
                        break;
                    }
                }

                // With no payment cards, setCards is skipped and the adapter keeps whatever it
                // showed before.
                if (paymentCardAdapter != null && paymentCards != null && paymentCards.size() > 0) {
                    // The adapter receives the same list instance.
                    paymentCardAdapter.setCards(paymentCards);
                }

                if(Config.isClubCardSupported()) {
                    // In this market the trumf layout replaces the club card list. Having any club
                    // card shows the logged-in text, and having none shows the add button that
                    // starts the login screen.
                    if(UiUtils.isTrumfMarket()){
                        trumfLayout.setVisibility(View.VISIBLE);
                        clubcardHeaderLyt.setVisibility(View.GONE);
                        addClubcardText.setVisibility(View.GONE);
                        clubcardDivider.setVisibility(View.GONE);
                        nectarHeaderLyt.setVisibility(View.GONE);
                        nectarDetailsLyt.setVisibility(View.GONE);
                        findViewById(R.id.pre_transaction_summary_add_clubcard).setVisibility(View.GONE);
                        findViewById(R.id.pre_transaction_bottom_divider).setVisibility(View.GONE);

                        if((clubcards!=null)&&(!clubcards.isEmpty())){
                            addTrumfButton.setVisibility(View.GONE);
                            Sydalio.setText(trumfUserText,R.string.trumf_logged_in_user_text);
                            trumfTickIcon.setVisibility(View.INVISIBLE);
                         }else{
                            addTrumfButton.setVisibility(View.VISIBLE);
                            findViewById(R.id.pre_transaction_summary_add_clubcard).setVisibility(View.GONE);
                            Sydalio.setText(trumfUserText,R.string.trumf_non_logged_in_user_text);
                            trumfTickIcon.setVisibility(View.INVISIBLE);
                         }
                    }

                    // When club cards exist, a new adapter over clubcards is installed with this
                    // listener and the add link is hidden. With no club cards, the add link is
                    // shown.
                    if(UiUtils.isLoyaltyLoginMarket() || UiUtils.isNectarMarket()){
                        clubcardDivider.setVisibility(View.VISIBLE);
                        if(clubcards!=null && clubcards.size()>0){
                            clubcardList.setVisibility(View.VISIBLE);
                            if(clubcardAdapter!=null){
                                clubcardAdapter = new CardListAdapter2(getApplicationContext(), clubcards, isGiftCard);
                                clubcardList.setAdapter(clubcardAdapter);
                                clubcardAdapter.setOnCardSelectedListener(this);
                            }
                            addClubcardText.setVisibility(View.GONE);
                        }else{
                            addClubcardText.setVisibility(View.VISIBLE);
                        }
                    }

                }else{
                    // When club cards are unsupported, the loyalty-login market hides the whole
                    // section, while other markets keep the list and divider visible.
                    if(UiUtils.isLoyaltyLoginMarket()) {
                        if (!Config.isClubCardSupported()) {
                            clubcardHeaderLyt.setVisibility(View.GONE);
                            addClubcardText.setVisibility(View.GONE);
                            clubcardDivider.setVisibility(View.GONE);
                        }
                   }else{
                        clubcardList.setVisibility(View.VISIBLE);
                        if (Config.isClubCardSupported() && clubcardAdapter != null && clubcards != null && paymentCards.size() > 0) {
                            clubcardAdapter.setCards(clubcards);
                        }
                        clubcardDivider.setVisibility(View.VISIBLE);
                    }

                }



                // The add links use the link colour below the limit of 3 and the plain text colour
                // at or above it, matching the checks in onClick. For example, 2 payment cards
                // give colorLink and 3 give edit_text_color.
                if (paymentCards.size() < 3) {
                   addCardText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                } else {
                    addCardText.setTextColor(ContextCompat.getColor(this, R.color.edit_text_color));
                }

                if (clubcards.size() < 3) {
                    addClubcardText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
                } else {
                    addClubcardText.setTextColor(ContextCompat.getColor(this, R.color.edit_text_color));
                }

                // For the loyalty-login market this overrides the earlier visibility: the add link
                // shows only when club cards are supported and none exist.
                if (UiUtils.isLoyaltyLoginMarket()) {
                    if (Config.isClubCardSupported() && clubcards.size() == 0) {
                        addClubcardText.setVisibility(View.VISIBLE);
                    } else {
                        addClubcardText.setVisibility(View.GONE);
                    }
                }

                // A picked amount survives reloads; otherwise the default settled in
                // readIntentData is shown.
                if (!TextUtils.isEmpty(selectedPreauthAmount)) {
                    Sydalio.setText(preauthAmountText, selectedPreauthAmount);
                } else {
                    Sydalio.setText(preauthAmountText, defaultPreauthAmount);
                }
            } else if ("400".equalsIgnoreCase(cardListResponse.getStatusCode())) {
                // The lists keep their previous content, and only the server's message is shown.
                String message = cardListResponse.getMessage();
                showErrorDialog(message);
            }
        }
    }

    // Adds Samsung Pay / Google Pay entries; the first one becomes default when the user has no saved cards
    private void addWalletCards(List<Cards> cardList) {

        // isDefaultSet stops G_PAY from also becoming default when S_PAY already did. Example:
        // with no saved cards and both wallets ready, S_PAY becomes default and selected and G_PAY
        // is added unselected. selectedCard is replaced by S_PAY even if a card had been restored.
        boolean isDefaultSet = false;
        boolean empty = cardList == null || cardList.isEmpty();
        // S_PAY needs the wallet to be both available and ready, while G_PAY below needs only
        // ready.
        if (FirstFuelApplication.getInstance().isSamsungPayAvailable() && FirstFuelApplication.getInstance().isSamsungPayReady()) {

            Logger2.log("isSamsungPaySupported", (Object) "true");

            // Each wallet entry uses one string as its account type, card type and card id, so the
            // id-based restore in handleCardsResponse can match it on the next load.
            Cards samsungPayCard = new Cards();
            samsungPayCard.setAccountType("S_PAY");
            samsungPayCard.setCardType("S_PAY");
            samsungPayCard.setNickName(Sydalio.getStringNoDefaultValue(this, R.string.samsung_pay));
            samsungPayCard.setCardId("S_PAY");

            if (empty) {
                samsungPayCard.setIsDefault(true);
                samsungPayCard.setSelected(true);
                isDefaultSet = true;
                selectedCard = samsungPayCard;
            }

            this.allCards.add(samsungPayCard);
        } else {
            Logger2.log("isSamsungPaySupported", (Object) "false");
        }

        if (FirstFuelApplication.getInstance().isGooglePayReady()) {

            Logger2.log("isGooglePaySupported", (Object) "true");

            Cards gPayCard = new Cards();
            gPayCard.setAccountType("G_PAY");
            gPayCard.setCardType("G_PAY");
            gPayCard.setNickName(Sydalio.getStringNoDefaultValue(this, R.string.google_pay));
            gPayCard.setCardId("G_PAY");

            if (empty && !isDefaultSet) {
                gPayCard.setIsDefault(true);
                gPayCard.setSelected(true);
                selectedCard = gPayCard;
            }
            this.allCards.add(gPayCard);
        } else {
            Logger2.log("isGooglePaySupported", (Object) "false");
        }

    }

    /**
     * Not cancelable, so only the OK button closes it, and the screen stays open behind it.
     */
    private void showErrorDialog(final String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MplPreTransactionSummaryActivity.this, R.style.alertDialogTheme);
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Closes the screen when the call was cancelled, using the same slide-down transition as a
     * normal close.
     */
    private void handleCancelledCall(Call call) {
        if (call.isCanceled()) {
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply the localized strings for this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
