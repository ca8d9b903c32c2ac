/*
 * Shows a user's offers in two expandable lists, loyalty and non-loyalty, plus a footer list, all
 * filled from one customer-details request. onActivityCreated calls fetchDataFromAPI, which reads
 * the user id and auth token from PreferenceStore. It builds the request with three stored flags
 * and enqueues it while a progress indicator shows. A usable response goes to setDataToUI, which
 * fills both lists and the footer, while a missing or empty one goes to
 * UiUtils.handleErrorResponse. The footer adapter's onAddLoyaltyTapped callback opens
 * MplNectarCardActivity with request code 102, and an OK result for that code runs the fetch
 * again.
 */
package com.obrelia.mpl.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplNectarCardActivity;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.VisitProgressAdapter;
import com.obrelia.mpl.adapter.LoyaltyOffersExpandableAdapter;
import com.obrelia.mpl.adapter.NonLoyaltyOffersExpandableAdapter;
import com.obrelia.mpl.adapter.OffersAdapter;
import com.obrelia.mpl.adapter.OfferFooterAdapter;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.offers.NonLoyaltyOffers;
import com.obrelia.mpl.model.offers.OfferDetails;
import com.obrelia.mpl.model.offers.Offers;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplTextView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

public class MplOffersFragment extends Fragment implements View.OnClickListener, OfferFooterAdapter.OnFooterItemSelectedListener {

    private OffersAdapter mOffersAdapter;
    private List<Offers> mOffersList;
    private ExpandableListView mLoyaltyOffersListView, mNonLoyaltyOffersListView;
    private TextView mFooterTitle, mFooterDesc, mClubCardInfo, mLoginCDBtn;
    private LinearLayout mFooterLyt, mOffersLyt, mTickMarkLyt;
    private RelativeLayout mNoOffersLyt;
    private RecyclerView mVisitProgressListView;
    private TextView mlogedInLoyaltyStatus;
    private RecyclerView visitCountProgressRV;
    private VisitProgressAdapter visitProgressRecyclerAdapter;
    private MplTextView rewardsAmount;
    private RelativeLayout loyalityCardLyt;

    /**
     * This same list object is cleared and refilled on each response and handed to every new
     * LoyaltyOffersExpandableAdapter.
     */
    private List<Offers> mLoyaltyOffersList = new ArrayList<>();
    /**
     * Cleared on each response, then either left empty or replaced by the response's own list when
     * that list has items.
     */
    private List<NonLoyaltyOffers> mNonLoyaltyOffersList = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_mpl_offers, container, false);
        // Only when useCustomHeader is false does this fragment set the activity's header title
        // and show its toolbar.
        if (!AppConstants.useCustomHeader) {
            ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.offers_header));
            ((MplBaseActivity) getActivity()).setToolbarVisible(true);
        }
        // Views are bound here. The request starts later in onActivityCreated, so every view that
        // setDataToUI touches already exists.
        initUI(rootView);
        Logger2.log("onCreateView", (Object) "called");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fetchDataFromAPI();
        Logger2.log("onActivityCreated", (Object) "called");
    }


    private void fetchDataFromAPI() {
        String userId = PreferenceStore.getInstance(getActivity()).getStringOrDefault("USER_ID", "null");
        String authtoken = PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN");

        // Only the text "null" (stored at logout, or no USER_ID stored) skips the request.
        // Nothing is shown to the user in that case.
        if (!("null".equals(userId))) {
            // A new service is obtained on every fetch, using the token as formatted by
            // AppConstants.
            CarWashApi customerDetailsAPI = ApiClient.getService(AppConstants.formatAuthToken(authtoken));

            boolean isTipsShown = PreferenceStore.getInstance(getActivity()).getBoolean("IS_TIPS_SCREEN_SHOWN");

            // The call is built before the network check, so when offline it is created but never
            // enqueued.
            final Call<CommonResponse> customerDetails = customerDetailsAPI.getCustomerDetails(RequestParams.buildValidateUserParams(userId,
                    PreferenceStore.getInstance(getActivity()).getBoolean("IS_WELCOME_MESSAGE"),
                    isTipsShown,
                    PreferenceStore.getInstance(getActivity()).getBoolean("whats_new")));
            if (UiUtils.isNetworkAvailable((Context) getActivity())) {
                UiUtils.showProgress((Context) getActivity());
                customerDetails.enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                        // The progress is hidden before the isAdded check, so it does not stay on
                        // screen after the fragment has left its activity.
                        UiUtils.hideProgress();
                        if (!isAdded())
                            return;
                        // The data counts as usable only if the body and its responseData are
                        // non-null and responseData's toString is not "{}". For example, a body
                        // whose responseData prints as "{}" is handled the same way as a missing
                        // body.
                        if (response.body() != null && (response.body().getResponseData() != null) && !(response.body().getResponseData().toString().equals("{}"))) {

                            setDataToUI(response.body().getResponseData());
                        } else {
                            UiUtils.handleErrorResponse(getActivity(), response);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // Network or conversion failures hide the progress and report the
                        // throwable's message under the "OfferScreen" tag.
                        UiUtils.hideProgress();
                        UiUtils.reportError(getActivity(), t.getMessage(), "OfferScreen");
                    }
                });
            } else {
                // Offline, no progress is shown and only the prompt is displayed, and the screen
                // keeps whatever it showed before.
                UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
            }
        }
    }

    private void initUI(View view) {

        // With a flat header, the status bar colour and dark status-bar icons are set only on API
        // 23 and up. The toolbar colour is set on every API level when the toolbar is found.
        // setSystemUiVisibility replaces the whole flag set, so other system UI flags are cleared.
        if (UiUtils.isFlatHeaderEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
            //set the toolbar color.
            RelativeLayout toolbar = (RelativeLayout) getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.app_bkg_color));
            }
        } else if (UiUtils.isDarkStatusBar())
            UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);

        mVisitProgressListView = (RecyclerView) view.findViewById(R.id.offer_progress_list);
        mNonLoyaltyOffersListView = (ExpandableListView) view.findViewById(R.id.nonloyalty_offers_point_list_view);
        mLoyaltyOffersListView = (ExpandableListView) view.findViewById(R.id.offers_points_list_view);
        mFooterTitle = (TextView) view.findViewById(R.id.title_text_view);
        mFooterDesc = (TextView) view.findViewById(R.id.desc_text_view);
        mClubCardInfo = (TextView) view.findViewById(R.id.clubcard_info_text_view);
        mFooterLyt = (LinearLayout) view.findViewById(R.id.pointsLyt);
        mTickMarkLyt = (LinearLayout) view.findViewById(R.id.footer_lyt);
        mNoOffersLyt = (RelativeLayout) view.findViewById(R.id.no_offers_lyt);
        mClubCardInfo = (TextView) view.findViewById(R.id.clubcard_info_text_view);

        visitCountProgressRV = (RecyclerView) view.findViewById(R.id.visitCountProgressRV);
        mlogedInLoyaltyStatus = (TextView) view.findViewById(R.id.txtregi_redeem);
        mLoginCDBtn = (TextView) view.findViewById(R.id.login_dc_btn);
        // The login button may be absent from the layout, so its text and click listener are set
        // only when it is found.
        if (mLoginCDBtn != null) {
            Sydalio.setText(mLoginCDBtn, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.login_deustland), ""));
            mLoginCDBtn.setOnClickListener(this);
        }

        if (!UiUtils.isFlatHeaderEnabled())
            UiUtils.isStatusBarStyled();

        UiUtils.isDarkStatusBar();

    }

    /**
     * Without offer details both expandable lists are hidden, and the footer list keeps its
     * previous state.
     */
    private void setDataToUI(ResponseData data) {
        OfferDetails offerDetails = null;
        if (data != null)
            offerDetails = data.getOfferDetails();

        if (offerDetails != null) {
            setLoyaltyOffersUI(offerDetails);
            setNonLoyaltyOffersUI(offerDetails);
            handleOfferFooterUI(offerDetails);
        } else {
            mNonLoyaltyOffersListView.setVisibility(View.GONE);
            mLoyaltyOffersListView.setVisibility(View.GONE);
        }
    }


    /**
     * The list view is made visible only when offers exist and is never hidden here. An adapter is
     * set in every case, so a response with no non-loyalty offers gets an adapter over an empty
     * list, and the view keeps its earlier visibility.
     */
    private void setNonLoyaltyOffersUI(OfferDetails offerDetails) {
        mNonLoyaltyOffersList.clear();
        if (offerDetails.getNonLoyaltyOffers() != null && offerDetails.getNonLoyaltyOffers().size() > 0) {
            mNonLoyaltyOffersList = offerDetails.getNonLoyaltyOffers();
            mNonLoyaltyOffersListView.setVisibility(View.VISIBLE);
        }
        NonLoyaltyOffersExpandableAdapter mAdapter = new NonLoyaltyOffersExpandableAdapter(getActivity(), mNonLoyaltyOffersList, mNonLoyaltyOffersListView);
        mNonLoyaltyOffersListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    /**
     * Setting the Loyalty Offer section with the data from Webservice
     *
     * @param offerDetails
     */
    private void setLoyaltyOffersUI(OfferDetails offerDetails) {
        mLoyaltyOffersList.clear();
        // Unlike the non-loyalty section, an adapter is built only when offers exist, and the view
        // is hidden otherwise.
        if (offerDetails.getOffers() != null && offerDetails.getOffers().size() > 0) {
            mLoyaltyOffersListView.setVisibility(View.VISIBLE);
            mLoyaltyOffersList.addAll(offerDetails.getOffers());
            LoyaltyOffersExpandableAdapter mAdapter = new LoyaltyOffersExpandableAdapter(getActivity(), mLoyaltyOffersList, mLoyaltyOffersListView);
            mLoyaltyOffersListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();

        } else {
            mLoyaltyOffersListView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onAddLoyaltyTapped() {
        Intent intent = new Intent(getActivity(), MplNectarCardActivity.class);
        intent.putExtra("skip_paypal_inter_screen", true);
        intent.putExtra("FROM_LOYALTY_TYPE1_SCREEN", true);
        // Request code 102 is the only code that onActivityResult acts on.
        startActivityForResult(intent, 102);
    }

    private void handleOfferFooterUI(OfferDetails offerDetails) {
        // A new layout manager is built and set on every response, with vertical scrolling always
        // allowed.
        CustomLayoutManager mvr = new CustomLayoutManager(getActivity().getApplicationContext(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        mVisitProgressListView.setLayoutManager(mvr);

        // Hidden here when the response has no footer items, and shown again when a later
        // response has them.
        if (offerDetails != null && offerDetails.getOfferFooterList() != null && !offerDetails.getOfferFooterList().isEmpty()) {
            OfferFooterAdapter offerFooterAdapter = new OfferFooterAdapter(offerDetails.getOfferFooterList(), mVisitProgressListView, getActivity());
            mVisitProgressListView.setVisibility(View.VISIBLE);
            mVisitProgressListView.setAdapter(offerFooterAdapter);
            // Registering this fragment is what routes the footer's add-loyalty tap to
            // onAddLoyaltyTapped.
            offerFooterAdapter.setOnFooterItemSelectedListener(this);
        } else {
            mVisitProgressListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 102 fetches again, so a cancelled return from the card screen
        // leaves the offers as they are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 102:
                    fetchDataFromAPI();
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
