/*
 * Shows the user's prepaid gift cards in a list, loaded from the account-details service with the
 * PREPAID type, and lets the user add funds, open the merge screen, or select and delete one card.
 * loadAccounts feeds handleAccountDetails, which refills allCards, caches it in the application
 * object and rebuilds the adapter through setupAdapter. Card taps come back through
 * onCardSelected, which keeps at most one card selected and records its id in selectedCardId. The
 * header right button runs a two-step edit mode: the first tap enters it, and the second either
 * asks to delete the selected card or leaves edit mode. A successful delete, a fund-added result
 * on request code 120, or the application's updated flag in onResume all lead back to
 * loadAccounts.
 */
package com.obrelia.mpl.activity;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CardListAdapter;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.fragments.AccountPickerDialogFragment;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.accounts.AccountDetails;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * Acts as the listener for its own buttons, for card taps from CardListAdapter, and for the
 * account picker's choice of card to fund.
 */
public class MplGiftCardFundUpdateActivity extends AppCompatActivity implements View.OnClickListener, CardListAdapter.OnCardSelectListener, AccountPickerDialogFragment.IDefaultPaymentListener {

    private CardListAdapter adapter;
    private RecyclerView cardListView;
    /**
     * Holds every card from the last load. handleAccountDetails clears and refills it, and
     * openAddFund indexes into it.
     */
    private List<Cards> allCards = new ArrayList<>();
    private Button addFundButton, mergeFundButton;
    private TextView headerText, editButton;
    private ImageButton backButton;
    /**
     * True while the cards are shown in selectable edit mode. The header button, the back button
     * and a back press all read and reset it.
     */
    private boolean editMode = false;
    /**
     * After a load this names the same list object as allCards, so selection flags set through it
     * are seen through both fields.
     */
    private List<Cards> displayedCards = new ArrayList<>();
    /**
     * Id of the one selected card, or empty when none is selected. deleteSelectedCard sends it and
     * does nothing when it is empty.
     */
    private String selectedCardId;
    private LinearLayout addMergeBtnLayout;

    /**
     * init UI views
     */
    private void initViews() {
        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this,R.string.gift_card));

        addMergeBtnLayout = findViewById(R.id.add_merge_btn_layout);
        // On these brand or build variants the add and merge buttons are hidden and the status bar
        // takes the service-facility color.
        if (UiUtils.isServiceFacilityBrand() || UiUtils.isServiceStationBuild() || UiUtils.isRestrictedBuild()) {
            addMergeBtnLayout.setVisibility(View.GONE);
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        cardListView = findViewById(R.id.gift_card_list_view);
        cardListView.setHasFixedSize(true);
        // use a vertical layout manager
        CustomLayoutManager mLayoutManager = new CustomLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        cardListView.setLayoutManager(mLayoutManager);

        backButton = findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        editButton = findViewById(R.id.header_right_txt);
        Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.global_edit_btn_txt));

        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        addFundButton = findViewById(R.id.add_fund_btn);
        addFundButton.setOnClickListener(this);

        mergeFundButton = findViewById(R.id.merge_fund_btn);
        mergeFundButton.setOnClickListener(this);
    }

    /**
     * Replaces the card lists with the response's cards and rebuilds the list. A missing cards
     * list or an empty one closes the screen, while a null response only leaves both lists
     * cleared.
     */
    private void handleAccountDetails(AccountDetails accountDetails) {
        // Both lists are cleared first so that a reload does not append to the cards from an
        // earlier load.
        allCards.clear();
        displayedCards.clear();
        if (accountDetails != null) {
            if (accountDetails.getResponseData() != null && accountDetails.getResponseData().getCards() != null) {

                List<Cards> cardDetailsArrayList = accountDetails.getResponseData().getCards();
                // Merging needs at least two cards. With exactly one card the button is disabled
                // and greyed; with 3 cards, or with 0, it stays enabled.
                if (!cardDetailsArrayList.isEmpty() && cardDetailsArrayList.size() == 1) {
                    mergeFundButton.setEnabled(false);
                    mergeFundButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_flat_disabled));
                } else {
                    mergeFundButton.setEnabled(true);
                    mergeFundButton.setBackground(ContextCompat.getDrawable(this, R.drawable.button_background_flat));
                }

                allCards.addAll(cardDetailsArrayList);

                // This assigns the same list rather than a copy, so from here on both fields point
                // at one list.
                displayedCards = allCards;

                // Edit mode at load time follows the application-wide gift card edit switch, not
                // the user's earlier toggle on this screen.
                if (FirstFuelApplication.getInstance().isGiftCardEditEnabled()) {
                    editMode = true;
                } else {
                    editMode = false;
                }

                Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.global_edit_btn_txt));

                // Cache remaining card info in the application
                FirstFuelApplication.getInstance().setGiftCards(allCards);

                setupAdapter(editMode);

                // An empty card list closes the screen, but only after the adapter and the cached
                // cards have already been updated.
                if(cardDetailsArrayList.isEmpty()){
                    finish();
                }

            } else {
                finish();
            }
        }
    }

    /**
     * Loads the prepaid cards of the user
     */
    private void loadAccounts() {
        // showing the progress indicator
        UiUtils.showProgress(this);
        // The user id and the auth token both come from PreferenceStore, and the request asks only
        // for PREPAID accounts.
        final String userId = PreferenceStore.getInstance(this).getString("USER_ID");

        CarWashApi apiClient = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        Call<AccountDetails> call = apiClient.getAccountDetails(RequestParams.accountDetailsRequest(userId, "PREPAID"));
        call.enqueue(new Callback<AccountDetails>() {
            @Override
            public void onResponse(Call<AccountDetails> call, Response<AccountDetails> response) {
                // The progress indicator is hidden on every outcome before the result is handled.
                UiUtils.hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    handleAccountDetails(response.body());
                } else {
                    // Non-success HTTP responses and empty bodies are shown to the user and logged
                    // to analytics with the status code.
                    UiUtils.handleErrorResponse(MplGiftCardFundUpdateActivity.this, response);
                    new AnalyticsTracker().init(MplGiftCardFundUpdateActivity.this);
                    new AnalyticsTracker().logApiError(MplGiftCardFundUpdateActivity.this.getClass().getSimpleName(), response.code() + "", response.message(), true);
                }
            }

            @Override
            public void onFailure(Call<AccountDetails> call, Throwable t) {
                UiUtils.hideProgress();
                new AnalyticsTracker().init(MplGiftCardFundUpdateActivity.this);
                // Transport failures have no status code, so an empty code string is logged.
                new AnalyticsTracker().logApiError(MplGiftCardFundUpdateActivity.this.getClass().getSimpleName(), "", t.getMessage(), true);
                UiUtils.reportError(MplGiftCardFundUpdateActivity.this, t.getMessage(), "");
            }
        });
    }

    /**
     * Method to setup adapter with payment methods
     *
     * @param editEnabled flag to save whether edit is enabled or not
     */
    private void setupAdapter(boolean editEnabled) {
        // In edit mode the adapter gets displayedCards, otherwise allCards. After a load both are
        // the same list.
        if (editEnabled) {
            adapter = new CardListAdapter(displayedCards, this, editEnabled);
        } else {
            adapter = new CardListAdapter(allCards, this, editEnabled);
        }
        // The select listener is set through a static method on CardListAdapter, and each rebuild
        // sets this activity again.
        CardListAdapter.setCardSelectListener(this);
        if (allCards != null) {
            cardListView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // Request code 120 is the code that openAddFund uses to start the add fund screen.
                case 120:
                    // Cards are reloaded only when the result carries a true GiftCard extra. This
                    // is the key that the transaction complete screen's done button returns with
                    // RESULT_OK.
                    if (data!=null && data.getExtras().containsKey("GiftCard")){
                    boolean isGiftFundAdded = data.getExtras().getBoolean("GiftCard");
                    if (isGiftFundAdded) {
                        loadAccounts();
                    }}
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // In edit mode a back press only leaves edit mode: it clears the selection and the chosen
        // id and shows the plain list. Outside edit mode the screen closes as usual.
        if (editMode) {
            clearCardSelection();
            editMode = false;
            selectedCardId="";
            Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.global_edit_btn_txt));
            setupAdapter(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles the selection of the card at the given position
     * and clears the selection of all other cards
     *
     * @param position position of the item in recycler view
     */
    @Override
    public void onCardSelected(int position) {

        if (displayedCards != null && !displayedCards.isEmpty()) {
            // Example with three unselected cards and position 1: card 1 becomes selected and its
            // id is stored, while cards 0 and 2 are set unselected. Tapping position 1 again
            // deselects it and empties selectedCardId.
            for (int i = 0; i < displayedCards.size(); i++) {
                if (i == position) {
                    boolean isSelected = displayedCards.get(i).isSelected();
                    displayedCards.get(i).setSelected(!isSelected);

                    if (displayedCards.get(i).isSelected()) {
                        selectedCardId=displayedCards.get(i).getCardId();
                    }else{
                        selectedCardId="";
                    }

                } else {
                    displayedCards.get(i).setSelected(false);
                }
            }
        }
        if (adapter != null) {
            // The whole list is redrawn because other rows may have lost their selection.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_fund_btn) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // The picker gets the full card list and the PREPAID type, and its choice returns
            // through onDefaultMethodChange.
            AccountPickerDialogFragment dialogFragment = new AccountPickerDialogFragment("PREPAID",allCards);
            dialogFragment.setListener(this);
            dialogFragment.show(ft, "account_picker");

        } else if (v.getId() == R.id.merge_fund_btn) {
            openMergeFunds();
        } else if (v.getId() == R.id.header_right_txt) {
            // Second tap in edit mode. With a selected card it asks to confirm the delete and
            // stays in edit mode; with none it switches back to the plain list.
            if (editMode) {
                Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.delete));
                setupAdapter(editMode);
                if (!TextUtils.isEmpty(selectedCardId)) {
                    showDeleteConfirmDialog();
                }else{
                    editMode = false;
                    Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.global_edit_btn_txt));
                    setupAdapter(false);
                }
            } else {
                Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.delete));
                setupAdapter(true);
                // First tap: the label changes to delete and the selectable list is shown, then
                // the flag flips to true.
                editMode = !editMode;
            }
        } else if (v.getId() == R.id.header_back_btn) {
            // The header back button mirrors onBackPressed, but outside edit mode it calls the
            // superclass back handling directly.
            if (editMode) {
                clearCardSelection();
                editMode = false;
                selectedCardId="";
                Sydalio.setText(editButton, Sydalio.getStringNoDefaultValue(this,R.string.global_edit_btn_txt));
                setupAdapter(false);
            } else {
                super.onBackPressed();
            }
        }
    }

    private void openMergeFunds() {
        Intent intent = new Intent(this, MplMergeFundsActivity.class);
        startActivity(intent);
    }

    /**
     * this method will open add fund screen
     *
     * @param index Index in arraylist
     * @param cardId selected card id
     */
    private void openAddFund(int index, String cardId) {
        Intent addFundIntent = new Intent(this, MplAddFundActivity.class);
        // An index of -1 or less opens the add fund screen with no preselected card. Otherwise the
        // index must lie within allCards, and that card is passed as JSON.
        if (index > -1) {
            addFundIntent.putExtra("SELECTED_CARD_DETAILS", JsonUtils.toJson(allCards.get(index)));
        }
        // Started for a result so that onActivityResult can reload the cards once funding
        // completes.
        startActivityForResult(addFundIntent, 120);
    }

    /**
     * Method to handle card remove response; shows the server message when the removal failed
     *
     * @param baseResponse card remove Response
     */
    private void handleDeleteResponse(BaseResponse baseResponse) {

        if (baseResponse != null) {
            // A body status code of 204 counts as a successful removal and shows a dialog that
            // reloads the cards when it is closed. Any other code only shows the server message.
            if ("204".equalsIgnoreCase(baseResponse.getStatusCode())) {
                showMessageDialog(baseResponse.getMessage(), true);
            } else {
                UiUtils.showMessage(this, baseResponse.getMessage());
            }
        }
    }

    /**
     * this method will show alert dialog
     *
     * @param description this is the description for message dialog
     * @param isFunded    whether the cards are reloaded after the dialog is closed
     */
    private void showMessageDialog(String description, final boolean isFunded) {
        // instantiate the dialog with the custom Theme
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // The dialog cannot be dismissed by tapping outside or pressing back, so the follow-up
        // below runs only through the OK button.
        dialog.setMessage(description).setCancelable(false);

        final String postiveButtonText = Sydalio.getStringNoDefaultValue(this,R.string.global_ok_btn_txt);

        dialog.setPositiveButton(postiveButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int id) {
                dialog.cancel();
                if (isFunded) {
                    clearCardSelection();
                    loadAccounts();
                    // Setting the updated flag also makes the next onResume load the cards again.
                    FirstFuelApplication.getInstance().setGiftCardsUpdated(true);
                }
            }
        });
        dialog.show();
    }

    /**
     * this method will clear card selection
     */
    private void clearCardSelection() {
        // Only resets the flags on the cards. The caller redraws the list through setupAdapter or
        // a reload.
        if (displayedCards != null && !displayedCards.isEmpty()) {
            for (int i = 0; i < displayedCards.size(); i++) {
                displayedCards.get(i).setSelected(false);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_gift_card_fund_update);
        initViews();
        // Resetting the flag before the first load keeps onResume, which runs right after
        // onCreate, from starting a second request unless the flag is set again in the meantime.
        FirstFuelApplication.getInstance().setGiftCardsUpdated(false);

        loadAccounts();
    }

    @Override
    public void onDefaultMethodChange(int position, String cardNumber, String type) {

        // Only the PREPAID type is handled, and any other type is ignored. The picker's position
        // is used as an index into allCards.
        switch (type) {
            case "PREPAID":
                openAddFund(position, cardNumber);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads when the application-wide flag says the gift cards changed, for example after a
        // successful delete on this screen.
        if (FirstFuelApplication.getInstance().isGiftCardsUpdated()) {
            loadAccounts();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context lets Sydalio resolve this screen's strings.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * show popup to confirm for card delete
     */
    private void showDeleteConfirmDialog() {
        // Hides the keyboard, then shows a non-cancelable dialog. Its delete button calls
        // deleteSelectedCard, and its cancel button only closes the dialog, keeping edit mode and
        // the selection.
        UiUtils.hideKeyboard(this);
        final String posRight = Sydalio.getStringNoDefaultValue(this.getResources(), R.string.delete_caps);
        final String negLeft = Sydalio.getStringNoDefaultValue(this.getResources(), R.string.cancel_caps);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        builder.setMessage(Sydalio.getStringNoDefaultValue(MplGiftCardFundUpdateActivity.this,R.string.edit_payment_delete_card_msg)).setCancelable(false);
        builder.setPositiveButton(posRight, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                deleteSelectedCard();
            }
        });
        builder.setNegativeButton(negLeft, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);
        builder.show();
    }

    private void deleteSelectedCard() {
        CarWashApi client = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(MplGiftCardFundUpdateActivity.this).getString("LOGGED_IN_USER_AUTH_TOKEN")));
        String userId = PreferenceStore.getInstance(MplGiftCardFundUpdateActivity.this).getString("USER_ID");

        // Nothing is sent when no card is selected.
        if (!TextUtils.isEmpty(selectedCardId)) {
            Call<BaseResponse> call = client.deleteCard(RequestParams.deleteCardParams(userId, selectedCardId));

            // The call is built first but only enqueued when the network is available. Otherwise a
            // network message is shown and the selection stays.
            if (UiUtils.isNetworkAvailable(MplGiftCardFundUpdateActivity.this)) {
                UiUtils.showProgress(MplGiftCardFundUpdateActivity.this);
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        UiUtils.hideProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            // The selected id is cleared on any successful HTTP response, before
                            // the body's own status code is checked.
                            selectedCardId = "";
                            BaseResponse baseResponse = response.body();
                            handleDeleteResponse(baseResponse);
                        } else {
                            UiUtils.handleErrorResponse(MplGiftCardFundUpdateActivity.this, response);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        UiUtils.reportError(MplGiftCardFundUpdateActivity.this, t.getMessage(), "");
                    }
                });

            } else {
                UiUtils.showMessage(MplGiftCardFundUpdateActivity.this, Sydalio.getStringNoDefaultValue(MplGiftCardFundUpdateActivity.this,R.string.network_error_prompt2));
            }
        }
    }
}
