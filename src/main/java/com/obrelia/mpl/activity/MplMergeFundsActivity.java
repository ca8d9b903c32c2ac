/*
 * Lets the user pick a source and a destination gift card and then sends one request that adds
 * funds to the destination card from the source card. onClick opens a shared account-picker dialog
 * for each side. It sets sourceSelected first, so that the single onDefaultMethodChange callback
 * knows which card id it is filling. Once both ids are set, the merge button calls mergeFunds,
 * which sends the request and, on a 201 status, opens the transaction-complete screen and closes
 * this one.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.model.giftcard.AddGiftCardFundRequest;
import com.obrelia.mpl.model.giftcard.DeviceInfo;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

/**
 * Acts as both the click handler for every tappable view and the listener that receives the card
 * chosen in AccountPickerDialogFragment.
 */
public class MplMergeFundsActivity extends AppCompatActivity implements View.OnClickListener, AccountPickerDialogFragment.IDefaultPaymentListener {
    private TextView headerText, sourceCardNumber, destCardNumber;
    private ImageButton headerBackButton;
    private LinearLayout sourceCardLayout, destCardLayout;
    private Button mergeFundButton;
    /**
     * Both ids stay null until the user picks a card; mergeFunds does nothing while either one is
     * null or empty.
     */
    private String fundingCardId, destinationCardId;
    /**
     * The full-screen loader is shown while the merge request is in flight and hidden in both
     * callbacks.
     */
    private RelativeLayout progressLoader;

    /**
     * Sends the merge request only when both cards are chosen and the device reports a network;
     * otherwise it returns silently or shows the network error prompt.
     */
    private void mergeFunds() {
        if (TextUtils.isEmpty(fundingCardId) || TextUtils.isEmpty(destinationCardId)) {
            return;
        }
        if (UiUtils.isNetworkAvailable(this)) {
            // The user id and auth token come from PreferenceStore; the token is passed through
            // formatAuthToken before the API service is built with it.
            String userId = PreferenceStore.getInstance(this).getString("USER_ID");
            String authToken = AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"));
            CarWashApi carWashApi = ApiClient.getService(authToken);
            AddGiftCardFundRequest addGiftCardFundRequest = buildGiftCardRequest();
            // The user id goes into the URL built by RequestParams, and the two card ids travel in
            // the request body.
            Call<CommonResponse> call = carWashApi.addGiftCardFund(RequestParams.buildAddFundUrl(userId), addGiftCardFundRequest);
            progressLoader.setVisibility(View.VISIBLE);

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    progressLoader.setVisibility(View.GONE);
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplMergeFundsActivity.this, t.getMessage(), "MergeFundScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    progressLoader.setVisibility(View.GONE);
                    CommonResponse commonResponse = response.body();

                    // A non-2xx code or an empty body goes to the shared error handler.
                    if (response.isSuccessful() && commonResponse != null) {

                            // Only the status code "201" (matched ignoring case) moves on; any
                            // other code in a successful response just leaves the screen as it is,
                            // with the loader hidden.
                            if (commonResponse.getStatusCode().equalsIgnoreCase("201")) {
                                Intent intent = new Intent(MplMergeFundsActivity.this, MplGiftCardTxnCompleteActivity.class);
                                // The same intent carries the GiftCard flag as the activity result
                                // and as the start intent for the completion screen.
                                intent.putExtra("GiftCard", true);
                                setResult(Activity.RESULT_OK, intent);
                                startActivity(intent);
                                finish();


                        }

                    } else {
                        UiUtils.handleErrorResponse(MplMergeFundsActivity.this, response);
                    }
                }
            });

        } else {
            UiUtils.showMessage(MplMergeFundsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));

        }

    }

    /**
     * Builds the body from the two chosen ids plus a DeviceInfo whose kind is always "android".
     */
    private AddGiftCardFundRequest buildGiftCardRequest() {
        AddGiftCardFundRequest addGiftCardFundRequest = new AddGiftCardFundRequest();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setKind("android");
        addGiftCardFundRequest.setDestinationCardId(destinationCardId);
        addGiftCardFundRequest.setDeviceInfo(deviceInfo);
        addGiftCardFundRequest.setFundingcardId(fundingCardId);


        return addGiftCardFundRequest;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.header_back_btn) {
            finish();
        } else if (v.getId() == R.id.source_card_lyt) {
            // Set before the dialog opens, because the shared callback reads this flag to decide
            // whether the pick fills the source or the destination.
            sourceSelected = true;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            AccountPickerDialogFragment obj = new AccountPickerDialogFragment("PREPAID", sourceCards);
            obj.setListener(this);
            // Both pickers share the tag "account_picker".
            obj.show(ft, "account_picker");
        } else if (v.getId() == R.id.dest_card_lyt) {
            sourceSelected = false;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            AccountPickerDialogFragment obj2 = new AccountPickerDialogFragment("PREPAID", destinationCards);
            obj2.setListener(this);
            obj2.show(ft, "account_picker");
        } else if (v.getId() == R.id.merge_fund_btn) {
            mergeFunds();
        }
    }

    /**
     * Filled in initViews from the application's gift card list and then copied into both
     * sourceCards and destinationCards.
     */
    private List<Cards> cardsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_merge_funds);
        initViews();

    }

    public List<Cards> sourceCards = new ArrayList<>();
    public List<Cards> destinationCards = new ArrayList<>();
    /**
     * True while the source picker is the one most recently opened; the destination picker sets it
     * back to false.
     */
    public boolean sourceSelected = false;

    /**
     * A pick is rejected with an error message when its id equals the other side's id, ignoring
     * case. For example, with destinationCardId "A1", picking "a1" as the source shows
     * gift_card_select_error and leaves fundingCardId unchanged. Otherwise, the id is stored and
     * the card alias is shown after four asterisks.
     */
    @Override
    public void onDefaultMethodChange(int i, String id, String type) {
        if (sourceSelected){
            if (!TextUtils.isEmpty(destinationCardId)){
                if (destinationCardId.equalsIgnoreCase(id)){
                    UiUtils.showMessage(MplMergeFundsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.gift_card_select_error));
                }else {
                    fundingCardId=id;
                    // The index i is read from sourceCards; both lists are filled from the same
                    // gift card list, so a position means the same card in either one.
                    String cardNumber = sourceCards.get(i).getCardAlias();
                    Sydalio.setText(sourceCardNumber,"****"+cardNumber);
                }
            }else {
                fundingCardId=id;
                String cardNumber = sourceCards.get(i).getCardAlias();
                Sydalio.setText(sourceCardNumber,"****"+cardNumber);
            }
        } else {
            if (!TextUtils.isEmpty(fundingCardId)){
                if (fundingCardId.equalsIgnoreCase(id)){
                    UiUtils.showMessage(MplMergeFundsActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.gift_card_select_error));
                }else{
                    destinationCardId=id;
                    String cardNumber = destinationCards.get(i).getCardAlias();
                    Sydalio.setText(destCardNumber,"****"+cardNumber);
                }
            }else{
                destinationCardId=id;
                String cardNumber = destinationCards.get(i).getCardAlias();
                Sydalio.setText(destCardNumber,"****"+cardNumber);
            }


        }

    }


    private void initViews() {
        sourceCardNumber = findViewById(R.id.source_card_number);
        destCardNumber = findViewById(R.id.dest_card_number);
        mergeFundButton = findViewById(R.id.merge_fund_btn);
        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.merge_cards));
        headerBackButton = findViewById(R.id.header_back_btn);
        progressLoader = (RelativeLayout) findViewById(R.id.progress_bar_loader);
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setOnClickListener(this);
        sourceCardLayout = findViewById(R.id.source_card_lyt);
        destCardLayout = findViewById(R.id.dest_card_lyt);
        sourceCardLayout.setOnClickListener(this);
        destCardLayout.setOnClickListener(this);
        mergeFundButton.setOnClickListener(this);
        // Both pickers start from the same full list, so the same card can be chosen on either
        // side; duplicates are blocked only in onDefaultMethodChange.
        cardsList = FirstFuelApplication.getInstance().getGiftCards();
        sourceCards.addAll(cardsList);
        destinationCards.addAll(cardsList);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context lets Sydalio supply localized strings for this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
