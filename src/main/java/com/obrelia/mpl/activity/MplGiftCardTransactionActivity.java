/*
 * Shows the transaction history of one gift card. onCreate sets up the header and the list, reads
 * the card id from the SELECTED_GIFT_CARD_ID extra, and then requests the history for that card
 * and the stored user. This order matters because the request needs the id read from the intent. A
 * response with status code 200 replaces the transaction list and installs a new
 * TransactionListAdapter, and the back button closes the screen.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.TransactionListAdapter;
import com.obrelia.mpl.model.giftcard.GiftCardHistoryResponse;
import com.obrelia.mpl.model.giftcard.ListPrepaidTransResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplGiftCardTransactionActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView headerText;
    private ImageButton backButton;
    private RecyclerView historyList;
    private TransactionListAdapter adapter;
    private String giftCardId;
    /**
     * Replaced by the list from the response rather than filled in place.
     */
    private List<ListPrepaidTransResponse> transactions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_gift_card_transaction);
        initViews();
        readIntentExtras();
        loadTransactionHistory();
    }

    private void initViews(){
        // On these variants only the status bar color changes.
        if (UiUtils.isServiceFacilityBrand() || UiUtils.isServiceStationBuild()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }

        backButton = findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this,R.string.menu_gift_card_activity));

        historyList = findViewById(R.id.giftcard_history_list);
        historyList.setHasFixedSize(true);
        historyList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void readIntentExtras(){
        Bundle bundle = this.getIntent().getExtras();
        // Without the extra, giftCardId stays null and no history is requested.
        if (bundle != null && bundle.containsKey("SELECTED_GIFT_CARD_ID")) {
            giftCardId = bundle.getString("SELECTED_GIFT_CARD_ID");
        }
    }

    private void loadTransactionHistory(){

        // When offline, a network message is shown. When online but with no card id, nothing
        // happens and no message is shown.
        if (UiUtils.isNetworkAvailable(this)) {
            if(!TextUtils.isEmpty(giftCardId)) {
                String userId = PreferenceStore.getInstance(this).getString("USER_ID");
                // The user id and the auth token come from PreferenceStore, and the request pairs
                // the user with the chosen card id.
                Call<GiftCardHistoryResponse> call = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).getGiftCardHistory(RequestParams.giftCardHistoryRequest(userId,giftCardId));
                // show the progress indicator
                UiUtils.showProgress(this);
                call.enqueue(new Callback<GiftCardHistoryResponse>() {
                    @Override
                    public void onResponse(Call<GiftCardHistoryResponse> call, Response<GiftCardHistoryResponse> response) {
                        UiUtils.hideProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            GiftCardHistoryResponse giftCardHistoryResponse = response.body();
                            showTransactionHistory(giftCardHistoryResponse);
                        } else {
                            // Non-success responses and empty bodies are shown to the user and
                            // logged with the HTTP code. Transport failures below log an empty
                            // code instead.
                            UiUtils.handleErrorResponse(MplGiftCardTransactionActivity.this, response);
                            new AnalyticsTracker().init(MplGiftCardTransactionActivity.this);
                            new AnalyticsTracker().logApiError(MplGiftCardTransactionActivity.class.getSimpleName(), response.code()+ "", response.message(), true);
                        }

                    }

                    @Override
                    public void onFailure(Call<GiftCardHistoryResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        new AnalyticsTracker().init(MplGiftCardTransactionActivity.this);
                        new AnalyticsTracker().logApiError(MplGiftCardTransactionActivity.class.getSimpleName(), "", t.getMessage(), true);
                        UiUtils.reportError(MplGiftCardTransactionActivity.this, t.getMessage(), "");
                    }
                });
            }

        } else {
            UiUtils.showMessage(MplGiftCardTransactionActivity.this, Sydalio.getStringNoDefaultValue(this,R.string.network_error_prompt2));
        }
        
    }
    
    private void showTransactionHistory(GiftCardHistoryResponse response){
        // The body's own status code must be 200 and its response data must be non-null. Any other
        // body leaves the list as it was, with no message.
        if (!TextUtils.isEmpty(response.getStatusCode()) && response.getStatusCode().equalsIgnoreCase("200") && response.getResponseData()!=null) {
            transactions = response.getResponseData().getListPrepaidTransResponse();
            // The adapter receives both the transaction list and the full response data object.
            adapter = new TransactionListAdapter(transactions,response.getResponseData(),this);
            historyList.setAdapter(adapter);
        }
            
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any click closes the screen.
        finish();
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
