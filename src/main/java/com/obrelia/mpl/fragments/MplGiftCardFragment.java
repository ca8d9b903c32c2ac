/*
 * Lists the user's account cards. onCreateView sets the toolbar header, binds the list and back
 * button in initView, then getGiftCardsAPICall sends an account details request built from the
 * stored user id and formatted token. A successful body reaches handleSuccessResponse, which
 * replaces the contents of mGiftCardModelList and attaches a new GiftCardAdapter, or shows the
 * empty layout when there are no cards. HTTP errors and transport failures hide the progress
 * indicator, log an API error through AnalyticsTracker and show an error. onGiftCardSelected looks
 * up the card by position in mGiftCardModelList, so that list has to match what the adapter
 * displays.
 */
package com.obrelia.mpl.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplGiftCardTransactionActivity;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.GiftCardAdapter;
import com.obrelia.mpl.model.customerdetails.accounts.AccountDetails;
import com.obrelia.mpl.model.customerdetails.accounts.Cards;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

/**
 * Lists the user's "PREPAID" account cards, loaded through CarWashApi.getAccountDetails. Tapping a card
 * opens its transactions.
 */
public class MplGiftCardFragment extends BaseFragment implements View.OnClickListener, GiftCardAdapter.OnGiftCardSelectedListener {
    private RecyclerView mGiftCardList;
    private GiftCardAdapter mGiftCardActivityAdapter;
    /**
     * The adapter receives this same list, and onGiftCardSelected indexes into it by position.
     */
    private List<Cards> mGiftCardModelList = new ArrayList<>();
    private ImageButton mBackBtn;
    private Button mAddFundBtn, mMergeFundBtn;
    private ViewGroup giftCardAvailLayout, emptyGiftCardLayout;
    private TextView mEditTextView;
    private boolean editMode = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Passing the container with attachToRoot false resolves the root layout params against
        // the container, and the fragment manager does the attaching.
        View v = inflater.inflate(R.layout.giftcard_fragment_lyt, container, false);
        if (UiUtils.isActivityAlive((MplBaseActivity) getActivity())) {
            ((MplBaseActivity) getActivity()).setToolbarVisible(true);
            ((MplBaseActivity) getActivity()).setHeaderTitle(getString(R.string.menu_gift_card_activity));
        }

        initView(v);
        // The request is sent every time the view is created.
        getGiftCardsAPICall();
        return v;
    }

    private void getGiftCardsAPICall() {
        // Without a network neither progress nor a request is started, and only the error prompt
        // appears.
        if (UiUtils.isNetworkAvailable((Context) getActivity())) {
            UiUtils.showProgress((Context) getActivity());
            String userId = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
            String accesstoken = AppConstants.formatAuthToken(PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN"));
            CarWashApi apiService = ApiClient.getService(accesstoken);
            Call<AccountDetails> call = apiService.getAccountDetails(RequestParams.accountDetailsRequest(userId, "PREPAID"));

            // Unlike the car wash screen, the callbacks do not check isCanceled, so they update
            // the views whenever the fragment is still attached.
            call.enqueue(new Callback<AccountDetails>() {

                @Override
                public void onFailure(Call<AccountDetails> call, Throwable t) {
                    UiUtils.hideProgress();
                    AnalyticsTracker tracker = new AnalyticsTracker();
                    tracker.init(getActivity());
                    new AnalyticsTracker();
                    // No HTTP response exists on a failure, so an empty code is logged, unlike
                    // onResponse, which logs response.code().
                    AnalyticsTracker.logApiError(MplGiftCardFragment.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(getActivity(), t.getMessage(), "GiftCardScreen");
                }

                @Override
                public void onResponse(Call<AccountDetails> call, Response<AccountDetails> response) {
                    // Progress is hidden first, whether the body is usable or not.
                    UiUtils.hideProgress();
                    if (response.isSuccessful() && response.body() != null) {
                        AccountDetails accountDetails = response.body();
                        handleSuccessResponse(accountDetails);
                    } else {
                        UiUtils.handleErrorResponse(getActivity(), response);
                        AnalyticsTracker tracker = new AnalyticsTracker();
                        tracker.init(getActivity());
                        new AnalyticsTracker();
                        // The HTTP status is logged as a string, for example 404 becomes "404".
                        AnalyticsTracker.logApiError(MplGiftCardFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
        }

    }

    private void handleSuccessResponse(AccountDetails accountDetails) {
        // A response that arrives after the fragment is detached is ignored, since the adapter
        // needs the activity's application context.
        if (accountDetails != null && getActivity() != null) {
            // A null responseData, a null card list or an empty card list all lead to the empty
            // layout.
            if (accountDetails.getResponseData() != null && accountDetails.getResponseData().getCards() != null && !accountDetails.getResponseData().getCards().isEmpty()) {
                // Clearing before addAll replaces the contents, so a repeated load does not
                // duplicate cards.
                mGiftCardModelList.clear();
                mGiftCardModelList.addAll(accountDetails.getResponseData().getCards());
                mGiftCardActivityAdapter = new GiftCardAdapter(mGiftCardModelList, getActivity().getApplicationContext());
                // setListener is called through the class, so the listener is static, and it is
                // set before the adapter is attached.
                GiftCardAdapter.setListener(this);
                mGiftCardList.setAdapter(mGiftCardActivityAdapter);
                giftCardAvailLayout.setVisibility(View.VISIBLE);
                emptyGiftCardLayout.setVisibility(View.GONE);
            } else {
                showEmptyGiftCardLayout();
            }
        }
    }

    private void initView(View v) {
        mGiftCardList = v.findViewById(R.id.gift_card_list_view);
        giftCardAvailLayout = v.findViewById(R.id.giftcard_avail_layout);
        emptyGiftCardLayout = v.findViewById(R.id.giftcard_empty_list_layout);
        mGiftCardList.setHasFixedSize(true);
        // Only vertical, non-reversed layout is used, with the application context rather than the
        // activity.
        CustomLayoutManager mLayoutManager = new CustomLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mGiftCardList.setLayoutManager(mLayoutManager);
        mBackBtn = v.findViewById(R.id.header_back_btn);
        // The back button is made visible and routed to this fragment's onClick.
        mBackBtn.setVisibility(View.VISIBLE);
        mBackBtn.setOnClickListener(this);
    }

    private void showEmptyGiftCardLayout() {
        giftCardAvailLayout.setVisibility(View.GONE);
        emptyGiftCardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.header_right_txt) {
            v.getId();
        }
    }

    @Override
    public void onGiftCardSelected(int position) {
        Intent giftCardTransactionIntent = new Intent(getActivity(), MplGiftCardTransactionActivity.class);
        // The position indexes mGiftCardModelList, so a position outside it throws
        // IndexOutOfBoundsException; the card id is passed as SELECTED_GIFT_CARD_ID.
        giftCardTransactionIntent.putExtra("SELECTED_GIFT_CARD_ID", mGiftCardModelList.get(position).getCardId());
        startActivity(giftCardTransactionIntent);
    }
}
