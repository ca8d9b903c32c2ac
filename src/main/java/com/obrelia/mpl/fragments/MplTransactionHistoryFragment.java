/*
 * Shows the signed-in user's receipts page by page in a RecyclerView, and lets the user open one
 * receipt or select several in an edit mode and send them in one request. onCreateView fetches
 * page 1 through transactionHistoryAPICall, and handleSuccessResponse replaces the lists on page 1
 * and appends to them on later pages. A scroll listener asks for the next page when the list
 * reaches its bottom. When loyalty is enabled, two tabs split the data into all receipts and those
 * with isDcapplied set, and FirstFuelApplication's loyalty mode records which tab is chosen. The
 * hosting MplBaseActivity drives edit mode through onRightSideTextTapped, onBackButtonPressed and
 * sendReceipts, and the fragment calls back into it to update the header, tab bar and selection
 * count.
 */
package com.obrelia.mpl.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplFullReceiptActivity;
import com.obrelia.mpl.adapter.ReceiptHistoryAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.receipt.Receipt;
import com.obrelia.mpl.model.receipt.ReceiptDetails;
import com.obrelia.mpl.model.receipt.Receipts;
import com.obrelia.mpl.model.receipt.SendReceiptsRequest;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.SessionUtils;
import com.obrelia.mpl.utils.UiUtils;
import com.google.gson.Gson;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

public class MplTransactionHistoryFragment extends BaseFragment implements View.OnClickListener, ReceiptHistoryAdapter.ReceiptItemListener {

    private View mDivider;
    /**
     * Within this fragment it is set true only after a refused send and set false when leaving
     * edit mode, through setmIsEditModeOn. While true, item taps toggle selection instead of
     * opening the receipt.
     */
    private boolean mIsEditModeOn = false;
    private RecyclerView mTransactionHistoryList;
    private ReceiptHistoryAdapter mAdapter;
    /**
     * Edit-mode lists that excludePendingReceiptTxnInEditMode rebuilds from the current tab. The
     * first holds every receipt that can be sent and the second only those with isDcapplied set.
     * Both stay null until edit mode is first entered, and in edit mode adapter positions index
     * into them.
     */
    private List<Receipts> mReceiptDataForEditMode,mLoyaltyReceiptDataForEditMode;
    /**
     * Every receipt loaded so far, in server order: page 1 replaces it and later pages append to
     * it. Without loyalty it backs the list directly, and outside the loyalty tab item positions
     * index into it.
     */
    private List<Receipts> mReceiptData;
    private TextView mHistoryDays;
    /**
     * Set once edit mode has been entered, so that pages loaded afterwards are also filtered into
     * the edit-mode lists; only onCreateView sets it back to false.
     */
    private boolean isSelected;
   private View emptyHistoryLayout;
   private TextView emptyHistoryContentView;
   LinearLayoutManager lTransactionLayoutManger;
   /**
    * Counters filled by checkForSingleZeroReceipt, which only ever increments them; sendReceipts
    * and onBackButtonPressed set them back to 0 so that each check starts fresh.
    */
   private int numberOfZeroReceipts=0;
    private int numberOfSelectedReceipts=0;
    private Button mAppTranscation,mLoyaltyTranscation;
    private LinearLayout historyTab;
    /**
     * Tab lists used when loyalty is enabled. mReceiptList mirrors mReceiptData in the same order,
     * and mLoyaltyReceiptList keeps only the receipts with isDcapplied set, in the same relative
     * order.
     */
    private List<Receipts> mLoyaltyReceiptList=new ArrayList<>();
    private List<Receipts> mReceiptList=new ArrayList<>();



    private static final int PAGE_START = 0;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int TOTAL_PAGES = 1;
    private int currentPage = PAGE_START;
    private int updatedPaginationCount = 0;

    /**
     * 1-based page number sent with the history request. The scroll listener raises it before a
     * request, and every failure path lowers it again, never below 1.
     */
    private int mPage =1;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_history_lyt, container, false);
        // Each new view starts from page 1 and with no edit-mode data being collected, so the
        // first response replaces the lists.
        mPage=1;
        isSelected=false;
        AppConstants.setScreenState(0);
        initView(rootView);

        if(UiUtils.isActivityAlive((MplBaseActivity) getActivity())) {
            ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.transaction_history_title1));
            ((MplBaseActivity) getActivity()).setToolbarVisible(true);
        }
        // The first page is requested as soon as the view exists; the list stays empty until
        // handleSuccessResponse fills it.
        transactionHistoryAPICall();
        return rootView;
    }
    @Override
    public void onClick(View view) { 
       // Choosing the app tab turns loyalty mode off. navigateToReceiptDetailsScreen and
       // onAddressItemClick read that mode to decide which list the adapter positions belong to.
       if (view.getId()== R.id.app_transcation){
           FirstFuelApplication.getInstance().setLoyaltyMode(false);
           historyTab.setBackground(getActivity().getDrawable(R.drawable.history_toggle_1));
           mAppTranscation.setTextColor( getActivity().getColor(R.color.white));
           mLoyaltyTranscation.setTextColor( getActivity().getColor(R.color.colorPrime));
           if (UiUtils.isLoyaltyEnabled()) {
               ((MplBaseActivity) getActivity()).updateHeaderForFragment();
           }
           ((MplBaseActivity) getActivity()).setTransactionButtonState(ismIsEditModeOn(),(mReceiptList != null && mReceiptList.isEmpty()));
           if (mReceiptList != null && mReceiptList.size()> 0) {
               mTransactionHistoryList.setVisibility(View.VISIBLE);
               emptyHistoryLayout.setVisibility(View.GONE);
               mHistoryDays.setVisibility(View.VISIBLE);
               mDivider.setVisibility(View.VISIBLE);
               // Selections are cleared so that ticks are not carried over between tabs.
               // mReceiptList holds the same Receipt objects as mReceiptData, so this also clears
               // them there.
               if (mReceiptList != null && mReceiptList.size() > 0) {
                   for (int i = 0; i < mReceiptList.size(); i++) {
                       Receipt receiptObject = mReceiptList.get(i).getReceipt();
                       if (receiptObject.isSelected()) {
                           receiptObject.setSelected(false);
                       }
                   }
               }
               setDataToAdatper(mReceiptList, mIsEditModeOn);
              // If the user was in edit mode, the edit-mode lists are rebuilt from this tab, so
              // the selectable list matches the tab just shown.
              if (ismIsEditModeOn()){
                  AppConstants.setScreenState(0);
                  onRightSideTextTapped(ismIsEditModeOn());
              }
           } else {
               // With no app receipts, the empty text is set back to the general no-history
               // message, replacing the loyalty text that showDCEmptyHistoryView may have set.
               Sydalio.setText(emptyHistoryContentView, Sydalio.getString(getString(R.string.notransaction_history_subtitle), ""));
               ((MplBaseActivity) getActivity()).setRightHeaderEnabled(true);
           }

       }
        // Loyalty tab: the same steps are run on mLoyaltyReceiptList, except that the header is
        // always refreshed and an empty list shows the loyalty-specific empty view and resets the
        // header.
        if (view.getId()== R.id.loyalty_transcation){

            FirstFuelApplication.getInstance().setLoyaltyMode(true);
            historyTab.setBackground(getActivity().getDrawable(R.drawable.history_toggle_2));
            mAppTranscation.setTextColor( getActivity().getColor( R.color.colorPrimary));
            mLoyaltyTranscation.setTextColor( getActivity().getColor(R.color.white));
            ((MplBaseActivity) getActivity()).updateHeaderForFragment();
            ((MplBaseActivity) getActivity()).setTransactionButtonState(ismIsEditModeOn(),(mLoyaltyReceiptList != null && mLoyaltyReceiptList.isEmpty()));
            if (mLoyaltyReceiptList != null && mLoyaltyReceiptList.size()> 0) {
                mHistoryDays.setVisibility(View.VISIBLE);
                mDivider.setVisibility(View.VISIBLE);
                if (mLoyaltyReceiptList != null && mLoyaltyReceiptList.size() > 0) {
                    for (int i = 0; i < mLoyaltyReceiptList.size(); i++) {
                        Receipt receiptObject = mLoyaltyReceiptList.get(i).getReceipt();
                        if (receiptObject.isSelected()) {
                            receiptObject.setSelected(false);
                        }
                    }
                }
                setDataToAdatper(mLoyaltyReceiptList, mIsEditModeOn);
                if (ismIsEditModeOn()){
                    AppConstants.setScreenState(0);
                    onRightSideTextTapped(ismIsEditModeOn());
                }
            } else {
                showDCEmptyHistoryView();
                ((MplBaseActivity) getActivity()).resetHeader();
            }
        }

    }


    /**
     * init views
     */
    private void initView(View view) {
        if (UiUtils.isLoyaltyEnabled() || UiUtils.isTutorialStatusBarTheme()) {
            UiUtils.setStatusBarColor(getActivity(), R.color.tutorial_status_bar_color);
        }
        mTransactionHistoryList = view.findViewById(R.id.transaction_history_list);
        mTransactionHistoryList.setHasFixedSize(true);
       lTransactionLayoutManger = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mTransactionHistoryList.setLayoutManager(lTransactionLayoutManger);
        emptyHistoryLayout = view.findViewById(R.id.empty_history_layout);
        emptyHistoryContentView = view.findViewById(R.id.mpl_empty_tv);
        historyTab = view.findViewById(R.id.history_tab);
        // The tab bar is hidden from the start when history is hidden or only car wash is on;
        // handleSuccessResponse later shows or hides it again depending on loyalty.
        if (UiUtils.isHistoryHidden()||UiUtils.isCarWashOnly()){
            historyTab.setVisibility(View.GONE);
        }
        mAppTranscation  = view.findViewById(R.id.app_transcation);
        mLoyaltyTranscation  = view.findViewById(R.id.loyalty_transcation);
        mAppTranscation.setOnClickListener(this);
        mLoyaltyTranscation.setOnClickListener(this);
        // Without car wash, the empty view shows the standard no-history message from the start.
        if (!Config.isCarWashEnabled())
        //setting emptyContent for history screen
        Sydalio.setText(emptyHistoryContentView, Sydalio.getString(getString(R.string.notransaction_history_subtitle), ""));

        mHistoryDays = view.findViewById(R.id.transaction_days);

        mDivider = view.findViewById(R.id.help_section_divider);


        // Pagination: when the list cannot scroll further down, the next page is requested only if
        // no request is running and the item count is a multiple of 25. For example, 50 items ask
        // for page 3, while 47 items mean the last page was short, so nothing is sent.
        mTransactionHistoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(!recyclerView.canScrollVertically(1)){
                    // to check size to be divisible by 25 only
                    if(!isLoading && (recyclerView.getAdapter().getItemCount())%25 == 0) {
                        mPage++;
                        transactionHistoryAPICall();
                    }

                }
            }
        });
    }

    /**
     * init history APICall
     */
    private void transactionHistoryAPICall() {

        // Set before the request so the scroll listener cannot start a second one; the response,
        // failure and offline paths all set it back to false.
        isLoading = true;

      // The session is restored first when the application holds no CommonResponse.
      if( FirstFuelApplication.getInstance().getCommonResponse()==null)
      {
          SessionUtils.restoreSession(getActivity());
      }

        // Start time for the analytics timing, which is sent once a response body arrives.
        String start_time = new Timestamp(new Date().getTime()).toString();
        String userId = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
        // The request carries the formatted stored auth token, the user id, the current mPage and
        // the page size from the config feature flags, so the config response must already be
        // loaded.
        Call<CommonResponse> call = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getTransactionHistory(RequestParams.buildTransactionHistoryParams(userId,mPage,FirstFuelApplication.getInstance().getConfigResponse().getFeatureFlags().getTransactionHistoryPaginationValue()));
        if (UiUtils.isNetworkAvailable(getActivity())) {
            UiUtils.showProgress(getActivity(), call, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // Runs before anything else: if the call was canceled, the screen is left
                    // through the activity's back press.
                    cancelApiCallNdNavigateBackScreen(call);
                    UiUtils.hideProgress();
                    isLoading = false;
                    // Results that arrive after the fragment is detached are dropped; by then
                    // isLoading has already been cleared.
                    if(!isAdded()) {
                        return;
                    }
                    if (response.body() != null) {


                        // Errors in the timing analytics are caught so they cannot stop the
                        // response from being shown.
                        try {
                            String endTime = new Timestamp(new Date().getTime()).toString();
                            new AnalyticsTracker().init(getContext());
                            new AnalyticsTracker().trackTiming(start_time,endTime,true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        CommonResponse responseObj = response.body();
                        handleSuccessResponse(responseObj, response.message());
                    } else {
                        UiUtils.handleErrorResponse(getActivity(), response);
                        // A failed page is stepped back so the next scroll to the bottom asks for
                        // the same page again. For example, a failed page 3 leaves mPage at 2, and
                        // the next scroll raises it to 3 again.
                        if (mPage > 1) {
                            mPage--;
                        }
                        if(UiUtils.isActivityAlive((MplBaseActivity) getActivity()))
                        {
                            ((MplBaseActivity) getActivity()).setRightHeaderEnabled(true);
                        }

                        new AnalyticsTracker().init(getActivity());
                        new AnalyticsTracker().logApiError(MplTransactionHistoryFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    cancelApiCallNdNavigateBackScreen(call);
                    UiUtils.hideProgress();
                    isLoading = false;
                    // Same step back as for an error response.
                    if (mPage > 1) {
                        mPage--;
                    }
                    if(UiUtils.isActivityAlive(getActivity()))
                    {
                        UiUtils.reportError(getActivity(), t.getMessage(), "TransactionHistoryScreen");
                        ((MplBaseActivity) getActivity()).setRightHeaderEnabled(true);
                    }
                    new AnalyticsTracker().init(getActivity());
                    new AnalyticsTracker().logApiError(MplTransactionHistoryFragment.class.getSimpleName(), "", t.getMessage(), true);
                }
            });


        } else {
            // Offline, no request is sent and the page number is stepped back.
            isLoading = false;
            if (mPage > 1) {
                mPage--;
            }
            if(UiUtils.isActivityAlive(getActivity())) {
                showAlertMessage(getString(R.string.network_error_prompt2));
                ((MplBaseActivity) getActivity()).setRightHeaderEnabled(true);
            }
        }

    }


    /**
     * Checks only the call's canceled flag. A canceled call leaves the screen through
     * onBackPressed when the activity is alive, and the caller still goes on to handle the result.
     */
    private void cancelApiCallNdNavigateBackScreen(Call call) {
        if (call.isCanceled()) {
            if(UiUtils.isActivityAlive((MplBaseActivity)getActivity()))
                ((MplBaseActivity) getActivity()).onBackPressed();
        }
    }



    /**
     * success response data parsing and setting the data
     */
    private void handleSuccessResponse(CommonResponse commonResponse, String msg) {

        ResponseData responseData = commonResponse.getResponseData();
        // The whole response data is serialized with Gson and printed to standard output on every
        // successful response.
        System.out.println("responseData--->"+new Gson().toJson(responseData));

        // Nothing changes when there is no response data or the activity is gone.
        if (responseData == null||!UiUtils.isActivityAlive((MplBaseActivity)getActivity())) {
            return;
        }

        // The status code in the body, not the HTTP code, decides the branch. "200" updates the
        // lists, "401" marks the session expired, and anything else shows the HTTP message in an
        // alert.
        if (commonResponse.getStatusCode().equals("200")) {

            // Page 1 replaces all loaded data; any other page is appended in the else branch
            // below.
            if(mPage ==1) {
                mReceiptData = responseData.getReceipts();



                if(mReceiptData!=null)
                {
                    // An empty first page shows the empty layout and hides the list and the days
                    // header; the history tab stays visible only when loyalty is enabled.
                    if(mReceiptData.isEmpty())
                    {
                        ((MplBaseActivity)getActivity()).setTabBarVisible(true);
                        ((MplBaseActivity)getActivity()).setRightHeaderEnabled(true);
                        mTransactionHistoryList.setVisibility(View.GONE);
                        emptyHistoryLayout.setVisibility(View.VISIBLE);
                        mHistoryDays.setVisibility(View.GONE);
                        if (UiUtils.isLoyaltyEnabled()) {
                            historyTab.setVisibility(View.VISIBLE);
                        } else {
                            historyTab.setVisibility(View.GONE);
                        }
                        mDivider.setVisibility(View.GONE);
                    }
                    else {
                        // Having receipts turns the welcome flag off in preferences, hides the
                        // activity's tab bar and disables its right header.
                        PreferenceStore.getInstance(getActivity()).putBoolean("IS_WELCOME_MESSAGE", false);
                        ((MplBaseActivity)getActivity()).setTabBarVisible(false);
                        ((MplBaseActivity)getActivity()).setRightHeaderEnabled(false);
                        mHistoryDays.setVisibility(View.VISIBLE);
                        mDivider.setVisibility(View.VISIBLE);
                        // With loyalty, both tab lists are rebuilt from scratch, loyalty mode goes
                        // back to the app tab, and the adapter shows the full list. For example, 5
                        // receipts of which 2 have isDcapplied set give tab lists of 5 and 2.
                        if (UiUtils.isLoyaltyEnabled()) {
                            mLoyaltyReceiptList.clear();
                            mReceiptList.clear();
                            FirstFuelApplication.getInstance().setLoyaltyMode(false);
                            historyTab.setVisibility(View.VISIBLE);
                            for (Receipts receiptsObject : mReceiptData) {
                                if (receiptsObject.getReceipt().isDcapplied()) {
                                    mLoyaltyReceiptList.add(receiptsObject);
                                }
                                mReceiptList.add(receiptsObject);
                            }
                            setDataToAdatper(mReceiptList, mIsEditModeOn);

                        }
                        else {
                            // Without loyalty, the adapter is built directly on mReceiptData; any
                            // exception while creating it is logged and the list stays as it was.
                            try {
                                mAdapter = new ReceiptHistoryAdapter(mReceiptData, getActivity().getApplicationContext(), mIsEditModeOn);
                                mTransactionHistoryList.setAdapter(mAdapter);


                                mAdapter.setReceiptItemListener(this);
                            } catch (Exception e) {
                                Logger2.logError("ERRORLOGRECYCLER", e.getMessage());
                            }
                        }
                    }
                }
                else{
                    // A null receipt list shows the empty layout like an empty one, but does not
                    // change the activity's tab bar, the days header or the divider.
                    mTransactionHistoryList.setVisibility(View.GONE);
                    emptyHistoryLayout.setVisibility(View.VISIBLE);
                    if (UiUtils.isLoyaltyEnabled()) {
                        historyTab.setVisibility(View.VISIBLE);
                    } else {
                        historyTab.setVisibility(View.GONE);
                    }

                    ((MplBaseActivity)getActivity()).setRightHeaderEnabled(true);
                }
            }
            else
            {
                // Later pages go into mReceiptData, and with loyalty into the tab lists. Once edit
                // mode has been entered, the selectable ones also go into the edit-mode lists, and
                // the current adapter is then refreshed. An empty page changes nothing.
                if(responseData.getReceipts()!=null&&!responseData.getReceipts().isEmpty())
                {

                      mReceiptData.addAll(responseData.getReceipts());
                      if (UiUtils.isLoyaltyEnabled()) {
                          for (Receipts receiptsObject : responseData.getReceipts()) {
                              if (receiptsObject.getReceipt().isDcapplied()) {
                                  mLoyaltyReceiptList.add(receiptsObject);
                              }
                              mReceiptList.add(receiptsObject);
                          }
                      }
                      if (isSelected) {
                          // In the loyalty tab only loyalty receipts join mReceiptDataForEditMode,
                          // matching how excludePendingReceiptTxnInEditMode builds that list from
                          // mLoyaltyReceiptList; the same availability and zero-amount checks
                          // apply.
                          boolean loyaltyTab = UiUtils.isLoyaltyEnabled() && FirstFuelApplication.getInstance().isLoyaltyMode();
                          for (Receipts receiptObj : responseData.getReceipts()) {
                              Receipt receipt = receiptObj.getReceipt();
                              String fuelTotalAmount = receipt.getFuelTotalAmount();
                              if (receipt.isReceiptAvailable() && !TextUtils.isEmpty(fuelTotalAmount)
                                      && !fuelTotalAmount.equalsIgnoreCase(getString(R.string.zero_txn_amount))) {
                                  if (!loyaltyTab || receipt.isDcapplied()) {
                                      mReceiptDataForEditMode.add(receiptObj);
                                  }
                                  if (UiUtils.isLoyaltyEnabled() && receipt.isDcapplied()) {
                                      mLoyaltyReceiptDataForEditMode.add(receiptObj);
                                  }
                              }
                          }
                      }

                       // The current adapter is redrawn rather than rebuilt.
                       mAdapter.notifyDataSetChanged();

                }


            }






        } else if ("401".equalsIgnoreCase(commonResponse.getStatusCode())) {
            // A 401 in the body marks the session expired in the application and shows its
            // session-expired prompt with the server message.
            FirstFuelApplication.getInstance().setSessionExpired(true);
            FirstFuelApplication.getInstance().showSessionExpired(getActivity(), commonResponse.getMessage());
        } else {
            showAlertMessage(msg);
        }
    }

    /**
     * Empty view for the loyalty tab: hides the list, the days header and the divider, and shows
     * the loyalty-specific empty text.
     */
    private void showDCEmptyHistoryView() {
        mTransactionHistoryList.setVisibility(View.GONE);
        emptyHistoryLayout.setVisibility(View.VISIBLE);
        mHistoryDays.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);
        Sydalio.setText(emptyHistoryContentView, Sydalio.getString(getString(R.string.empty_dc_history_txt),""));

    }

    /**
     * alertDialog for error prompt
     */
    private void showAlertMessage(String msg) {
        // The dialog cannot be dismissed by the back key or by tapping outside it; only the OK
        // button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        builder.setMessage(msg)
                .setCancelable(false);
        // Only the offline prompt gets a title, found by comparing the message text with that
        // string.
        if (msg.equalsIgnoreCase(Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error_prompt2))) {
            builder.setTitle(Sydalio.getStringNoDefaultValue(FirstFuelApplication.getInstance(), R.string.network_error));

        }
        builder.setPositiveButton(getString(R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onAddressItemClick(int position,int count) {
        // In edit mode, a tap toggles the selection of the edit-mode receipt at that position,
        // because that list backs the adapter in edit mode, and the adapter's count is passed to
        // the activity. Outside edit mode, the tap opens the receipt.
        if (ismIsEditModeOn() && UiUtils.isActivityAlive((MplBaseActivity)getActivity())) {
            ((MplBaseActivity) getActivity()).updateResultCount(count);

            if (UiUtils.isLoyaltyEnabled()) {
                // The loyalty tab toggles entries in mLoyaltyReceiptDataForEditMode and the app
                // tab in mReceiptDataForEditMode.
                if (FirstFuelApplication.getInstance().isLoyaltyMode()) {
                    if(mLoyaltyReceiptDataForEditMode!=null && !mLoyaltyReceiptDataForEditMode.isEmpty()) {
                        mLoyaltyReceiptDataForEditMode.get(position).getReceipt().setSelected(!mLoyaltyReceiptDataForEditMode.get(position).getReceipt().isSelected());
                    }
                } else {
                    if(mReceiptDataForEditMode!=null && !mReceiptDataForEditMode.isEmpty()) {
                        mReceiptDataForEditMode.get(position).getReceipt().setSelected(!mReceiptDataForEditMode.get(position).getReceipt().isSelected());
                    }
                }

            } else {
                if(mReceiptDataForEditMode!=null && !mReceiptDataForEditMode.isEmpty())
                mReceiptDataForEditMode.get(position).getReceipt().setSelected(!mReceiptDataForEditMode.get(position).getReceipt().isSelected());
            }
            // Only the tapped row is rebound.
            mAdapter.notifyItemChanged(position);
        } else {
            navigateToReceiptDetailsScreen(position);
        }
    }

    /**
     * navigating to receiptDetails screen
     */
    private void navigateToReceiptDetailsScreen(final int position) {
        AppConstants.receiptScreenOpen = true;
        Intent intent = new Intent(getActivity(), MplFullReceiptActivity.class);
        intent.putExtra("IS_FROM_PAYINSIDE", false);
        // With no receipts loaded, no screen is opened.
        if(mReceiptData==null||mReceiptData.isEmpty())
        {
            return;
        }



        Receipts selectedReceipts;
        // In the loyalty tab positions index mLoyaltyReceiptList; otherwise they index
        // mReceiptData, which has the same order as mReceiptList in the app tab.
        if (UiUtils.isLoyaltyEnabled() && FirstFuelApplication.getInstance().isLoyaltyMode()) {
            selectedReceipts = mLoyaltyReceiptList.get(position);
        } else {
            selectedReceipts = mReceiptData.get(position);
        }
        Receipt receipt = selectedReceipts.getReceipt();
        intent.putExtra("receipt", JsonUtils.toJson(receipt));


        // receipt_available is false for an unavailable receipt or one whose amount, with the
        // currency symbol removed, parses to zero or less. It is true otherwise, including when
        // the amount is empty. For example, an amount that parses to 0.0 gives false and 12.5
        // gives true.
        if (receipt.isReceiptAvailable()) {

            if (!TextUtils.isEmpty(receipt.getFuelTotalAmount())) {
                if (Double.valueOf(Double.parseDouble(UiUtils.removeCurrencySymbol(receipt.getFuelTotalAmount())))<=0) {
                    intent.putExtra("receipt_available", false);
                } else {
                    intent.putExtra("receipt_available", true);
                }
            } else {
                intent.putExtra("receipt_available", true);
            }

        } else {
            intent.putExtra("receipt_available", false);
        }



        // flag the latest transaction
        if (position == 0) {
            // The first row is flagged as the latest transaction. When the welcome has been shown,
            // its receipt is treated as available whatever the checks above found.
            if(FirstFuelApplication.getInstance().isWelcomeShown()){
                intent.putExtra("receipt_available", true);
            }
            intent.putExtra("LATEST_TRANSACTION", true);
        }

        // in-store sale flag for the receipt screen
        try {
            // Any sale position other than OUTSIDE_STORE counts as in-store; any exception while
            // reading it, such as a null position, counts as outside the store.
            if (receipt.getSalePosition().equalsIgnoreCase("OUTSIDE_STORE")) {
                AppConstants.inStoreSale = false;
            } else {
                AppConstants.inStoreSale = true;
            }
        } catch (Exception e) {
            AppConstants.inStoreSale = false;
        }

        intent.putExtra("globalTransactionId", selectedReceipts.getGlobalTransactionId());
        // Request code 107 is the one onActivityResult checks before reloading after a memo
        // change.
        startActivityForResult(intent, 107);

        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }




    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            // The history is fetched again only when the receipt screen returns RESULT_OK with a
            // memo change. The first page is fetched, replacing the loaded pages.
            if (requestCode == 107) {
                if (data != null) {
                    if (data.hasExtra("memoInfo")) {
                        mPage = 1;
                        transactionHistoryAPICall();
                    }
                }
            }
        }
    }


    public boolean ismIsEditModeOn() {
        return mIsEditModeOn;
    }

    public void setmIsEditModeOn(boolean mIsEditModeOn) {
        this.mIsEditModeOn = mIsEditModeOn;
    }

    /**
     * Leaves edit mode: clears the flag, every selection and the send counters, then shows the
     * full list of the current tab again, passing isEditMode to the adapter as given.
     */
    public void onBackButtonPressed(boolean isEditMode) {
        setmIsEditModeOn(false);
        if (mReceiptList != null) {
            mHistoryDays.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);

        }

        resetSelection();
        numberOfZeroReceipts=0;
        numberOfSelectedReceipts = 0;

        // The loyalty tab is rebound only when it has receipts; otherwise the list keeps its
        // current adapter.
        if (UiUtils.isLoyaltyEnabled() && FirstFuelApplication.getInstance().isLoyaltyMode()) {
            if (mLoyaltyReceiptList != null && mLoyaltyReceiptList.size() > 0) {
                setDataToAdatper(mLoyaltyReceiptList, isEditMode);
            }
        } else {
            setDataToAdatper(mReceiptData, isEditMode);
        }
        // With loyalty, the tab bar and the list are made visible again, in case an empty
        // edit-mode list had hidden the list.
        if (UiUtils.isLoyaltyEnabled()) {
            historyTab.setVisibility(View.VISIBLE);
            if (mTransactionHistoryList != null && mTransactionHistoryList.getVisibility() == View.GONE) {
                mTransactionHistoryList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the list into edit mode with only the selectable receipts.
     */
    public void onRightSideTextTapped(boolean isEditMode) {
        // Marks that edit-mode lists exist, so that later pages are filtered into them too.
        isSelected = true;
        mHistoryDays.setVisibility(View.GONE);
        mDivider.setVisibility(View.GONE);

        // Selections are cleared before the edit lists are rebuilt, so entering edit mode starts
        // with nothing selected.
        resetSelection();
        // When the chosen tab has no receipts, listData stays an empty new list and both edit
        // lists come out empty.
        List<Receipts> listData = new ArrayList<>();
        if (UiUtils.isLoyaltyEnabled()) {
            historyTab.setVisibility(View.VISIBLE);
            if (FirstFuelApplication.getInstance().isLoyaltyMode()) {
                if (mLoyaltyReceiptList != null && mLoyaltyReceiptList.size() > 0) {
                    listData = mLoyaltyReceiptList;
                }
              } else {
                if (mReceiptList != null && mReceiptList.size() > 0) {
                    listData = mReceiptList;
                }
            }
            excludePendingReceiptTxnInEditMode(listData);
        } else {
            // Without loyalty, the edit lists are rebuilt only when mReceiptData has receipts;
            // otherwise they keep their last contents.
            if (mReceiptData != null && mReceiptData.size() > 0) {
                excludePendingReceiptTxnInEditMode(mReceiptData);
            }
        }
        // The adapter is rebuilt on the filtered list, which setDataToAdatper hides when it is
        // empty.
        if (mReceiptDataForEditMode != null) {
            setDataToAdatper(mReceiptDataForEditMode, isEditMode);
        }
    }

    /**
     * Builds a new adapter on the given list each time and registers this fragment for taps. A
     * null or empty list only hides the RecyclerView and leaves the old adapter in place.
     */
    private void setDataToAdatper(List<Receipts> receiptData, boolean isEditMode) {
        if (receiptData != null && receiptData.size() > 0) {
            mTransactionHistoryList.setVisibility(View.VISIBLE);
            mAdapter = new ReceiptHistoryAdapter(receiptData, getActivity().getApplicationContext(), isEditMode);
            mTransactionHistoryList.setAdapter(mAdapter);
            mAdapter.setReceiptItemListener(this);
        } else {
            mTransactionHistoryList.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the selection flag on every loaded receipt.
     */
    private void resetSelection() {
        // Receipts in the tab lists are the same objects as in mReceiptData, so clearing them here
        // clears them in both tabs.
        if (mReceiptData != null && mReceiptData.size() > 0) {

            for (int i = 0; i < mReceiptData.size(); i++) {
                Receipt receiptObject = mReceiptData.get(i).getReceipt();
                if (receiptObject.isSelected()) {
                    receiptObject.setSelected(false);
                }
            }
        }
    }

    /**
     * Builds the edit mode lists, leaving out receipts that are not available or have a zero amount.
     */
    private void excludePendingReceiptTxnInEditMode(List<Receipts> listData) {
        // Both lists are replaced by new ones on each call. A receipt qualifies when it is
        // available, its fuel amount is not empty and the amount does not equal the zero-amount
        // string, compared ignoring case.
        mReceiptDataForEditMode = new ArrayList<>();
        mLoyaltyReceiptDataForEditMode = new ArrayList<>();
        for (int i = 0; i < listData.size(); i++) {
            String fuelTotalAmount = listData.get(i).getReceipt().getFuelTotalAmount();
            if (listData.get(i).getReceipt().isReceiptAvailable() && !TextUtils.isEmpty(fuelTotalAmount)) {

                if (!fuelTotalAmount.equalsIgnoreCase(getString(R.string.zero_txn_amount))) {
                    Receipts receiptObj = listData.get(i);
                        mReceiptDataForEditMode.add(receiptObj);
                    if (UiUtils.isLoyaltyEnabled()) {
                        if (receiptObj.getReceipt().isDcapplied()) {
                            mLoyaltyReceiptDataForEditMode.add(receiptObj);
                        }
                    }
                }
            }
        }
        if (UiUtils.isLoyaltyEnabled()) {
            if (mLoyaltyReceiptDataForEditMode != null && mLoyaltyReceiptDataForEditMode.isEmpty()) {
                setDataToAdatper(mLoyaltyReceiptDataForEditMode, true);
            }
        }
    }

    /**
     * call for sendReceipts
     */

    public void sendReceipts() {


        // Selections are counted before deciding whether anything can be sent.
        checkForSingleZeroReceipt();

        //analytics
        new AnalyticsTracker().init(getContext());
        new AnalyticsTracker().trackSelectedCount(String.valueOf(numberOfSelectedReceipts),true);

        // The send is refused when only zero-amount receipts are selected or when the two counts
        // are equal, which includes selecting nothing. For example, 3 selected with 1 at zero
        // sends, while 0 selected, or 2 selected with 2 at zero, shows the error and keeps edit
        // mode on.
        if (((numberOfZeroReceipts != 0) && (numberOfSelectedReceipts <= 0))||(numberOfZeroReceipts==numberOfSelectedReceipts)) {

            showAlertMessage(Sydalio.getStringNoDefaultValue(getActivity(), R.string.transaction_history_select_error));
            setmIsEditModeOn(true);

        } else {
            String userId = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
            // The body is built from the selected edit-mode receipts, and the call is created
            // before the network check.
            Call<BaseResponse> call = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN")))
                    .sendReceipts(getSendReceiptRequestBody(), RequestParams.buildSendReceiptParams(userId));
            if (UiUtils.isNetworkAvailable(getActivity())) {
                UiUtils.showProgress(getActivity());
                call.enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        UiUtils.hideProgress();
                        // A successful HTTP response goes to handleSendReceiptSuccess, which still
                        // checks the status code in the body.
                        if (response != null && response.isSuccessful()) {
                            handleSendReceiptSuccess(response.body());
                        } else {

                            UiUtils.handleErrorResponse(getActivity(), response);
                            new AnalyticsTracker().init(getActivity());
                            new AnalyticsTracker().logApiError(MplTransactionHistoryFragment.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        UiUtils.hideProgress();
                        new AnalyticsTracker().init(getActivity());
                        new AnalyticsTracker().logApiError(MplTransactionHistoryFragment.class.getSimpleName(), "", t.getMessage(), true);

                        UiUtils.reportError(getActivity(), t.getMessage(), "TranscationHistoryScreen");
                    }
                });
            } else {
                // Offline, no request is sent, and the counters are still reset below.
                UiUtils.showMessage(getActivity(), Sydalio.getStringNoDefaultValue(getActivity(), R.string.network_error_prompt2));
            }


        }
        // The counters are reset on every path so the next send recounts from zero.
        numberOfZeroReceipts=0;
        numberOfSelectedReceipts = 0;


    }

    /**
     * setting sendReceipts response success
     */
    private void handleSendReceiptSuccess(BaseResponse baseResponse) {
        // Only a body with status 200 shows its message; pressing OK leaves edit mode and shows
        // the days header and divider again.
        if (baseResponse != null && baseResponse.getStatusCode().equalsIgnoreCase("200")) {
            UiUtils.showMessage(getActivity(), baseResponse.getMessage(), "", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if(UiUtils.isActivityAlive((MplBaseActivity)getActivity()))
                    {
                        ((MplBaseActivity) getActivity()).updateHeaderForFragment();
                        onBackButtonPressed(false);
                        mHistoryDays.setVisibility(View.VISIBLE);
                        mDivider.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    }

    /**
     * setting sendReceiptRequestBody
     */
    private SendReceiptsRequest getSendReceiptRequestBody() {
        // Each selected receipt whose total transaction amount is not null and not the zero-amount
        // string becomes one ReceiptDetails carrying the transaction id, memo, date and receipt
        // number.
        SendReceiptsRequest sendReceiptsRequest = new SendReceiptsRequest();
        List<ReceiptDetails> mReceiptRequest = new ArrayList<>();
        if (mReceiptDataForEditMode != null && mReceiptDataForEditMode.size() > 0) {

            for (int i = 0; i < mReceiptDataForEditMode.size(); i++) {
                Receipt receiptObject = mReceiptDataForEditMode.get(i).getReceipt();
                if (receiptObject.isSelected() && receiptObject.getTotalTransactionAmount() != null
                        && !receiptObject.getTotalTransactionAmount().equalsIgnoreCase(getString(R.string.zero_txn_amount))) {
                    ReceiptDetails receiptDetails = new ReceiptDetails();
                    receiptDetails.setGlobalTransactionId(mReceiptDataForEditMode.get(i).getGlobalTransactionId());
                    if (receiptObject.getMemo() != null) {
                        receiptDetails.setNote(receiptObject.getMemo());
                    } else {
                        // A missing memo is sent as a single space.
                        receiptDetails.setNote(" ");
                    }
                    receiptDetails.setReceiptDate(receiptObject.getTransactionDate());
                    receiptDetails.setReceiptNo(receiptObject.getReceiptNo());
                    mReceiptRequest.add(receiptDetails);
                }

            }
        }
        // The details and the user's email, stored through setFirstName, are set only when at
        // least one receipt qualifies; otherwise the request is returned with neither set.
        if (!mReceiptRequest.isEmpty()) {
            sendReceiptsRequest.setReceiptDetails(mReceiptRequest);

            String email = FirstFuelApplication.getInstance().getUserEmail();
            sendReceiptsRequest.setFirstName(email);
        }
        return sendReceiptsRequest;
    }

    /**
     * Counts the selected receipts and those among them with a zero amount.
     */
    private void checkForSingleZeroReceipt() {

        // The app list is checked against the fuel total amount and the loyalty list below against
        // the total transaction amount, each compared with the zero-amount string ignoring case.
        if (mReceiptDataForEditMode != null && mReceiptDataForEditMode.size() > 0) {

            for (int i = 0; i < mReceiptDataForEditMode.size(); i++) {
                Receipt receiptObject = mReceiptDataForEditMode.get(i).getReceipt();

                if (receiptObject.isSelected()) {
                    numberOfSelectedReceipts++;
                }

                if (receiptObject.isSelected() && (receiptObject.getFuelTotalAmount().equalsIgnoreCase(getString(R.string.zero_txn_amount)))){

                    numberOfZeroReceipts++;
                }
            }
        }

        if (mLoyaltyReceiptDataForEditMode != null && mLoyaltyReceiptDataForEditMode.size() > 0) {

            for (int i = 0; i < mLoyaltyReceiptDataForEditMode.size(); i++) {
                Receipt receiptObject = mLoyaltyReceiptDataForEditMode.get(i).getReceipt();

                if (receiptObject.isSelected()) {
                    numberOfSelectedReceipts++;
                }

                if (receiptObject.isSelected() && (receiptObject.getTotalTransactionAmount().equalsIgnoreCase(getString(R.string.zero_txn_amount)))) {

                    numberOfZeroReceipts++;
                }
            }
        }

    }


}
