/*
 * Shows the user's car wash codes in two lists, active and used-or-expired, fetched from
 * CarWashApi.getWashCodes. onCreateView binds the views in initView, styles the toolbar, then
 * calls loadCarWashCodesFromAPi, which sends a location-based request when the host activity's
 * selected station has mobile pay and a user-only request otherwise. The asynchronous callback
 * passes a usable body to handleSuccessResponse, which clears the shared mActivelist and
 * mExpiredlist, then either shows the empty layout or fills both lists through
 * setAdapterForActualData. Tapping a code opens MplQuickWashActivity with request code 106, and an
 * OK result from it turns off showExpiryMsg, sets the WASHCODE_UPDATED preference and reloads the
 * codes.
 */
package com.obrelia.mpl.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplQuickWashActivity;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.ActiveWashCodesAdapter;
import com.obrelia.mpl.adapter.ExpiredWashCodesAdapter;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.fuelfinder.StationList;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.SessionUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.CarWashApi;
import unnamed.ApiClient;

public class MplCarWashFragment extends BaseFragment implements
        ActiveWashCodesAdapter.OnItemTapListener, ExpiredWashCodesAdapter.OnItemTapListener {

    private RecyclerView mActiveCodesList = null;
    private TextView activeCodeTitle, expiredCodeTitle;
    private RecyclerView mExpiredCodesList = null;
    private ScrollView mRootLayout;
    /**
     * handleSuccessResponse clears these lists and setAdapterForActualData fills them, and each
     * new adapter is given these same list instances rather than copies made here.
     */
    private ArrayList<WashCodes> mActivelist = new ArrayList<>();
    private ArrayList<WashCodesUsedOrExpired> mExpiredlist = new ArrayList<>();
    private View emptyCarwashLayout;
    private View expiredCodeTitleDivider;
    private ImageView activeCodeIcon;
    /**
     * True for the first load, so the expiry check runs; onActivityResult sets it to false, so
     * every reload after a code screen returns OK skips showWashCodeExpiryMsg.
     */
    private boolean showExpiryMsg = true;

    /**
     * Counts codes that are unused and expire within 0 to 5 days, e.g. daysToExpire "3" counts and
     * "6" or "-1" does not. Integer.parseInt throws on a null or non-numeric value, which
     * handleSuccessResponse catches after the lists have been updated.
     */
    private void handleCarwashCodeList(List<WashCodes> washCodes) {
        // When the loop ends this holds the last element of the list, or stays null when the list
        // is empty.
        WashCodes washCode = null;
        int activeWashCodes = 0;

        for (int i = 0; i < washCodes.size(); i++) {
            washCode = washCodes.get(i);
            if (!washCode.isUsed() && Integer.parseInt(washCode.getDaysToExpire()) >= 0
                    && Integer.parseInt(washCode.getDaysToExpire()) <= 5) {
                activeWashCodes++;
            }
        }

        if (activeWashCodes <= 1) {
            if (activeWashCodes == 1 && washCode != null) {
                String expdown = washCode.getWashCodeExpireDate();
                if (expdown != null) {
                    expdown = expdown.replace("/", AppConstants.DATE_SEPARATOR);
                    expdown = expdown.replace(AppConstants.OTHER_DATE_SEPARATOR, AppConstants.DATE_SEPARATOR);
                    expdown = expdown.substring(0, expdown.lastIndexOf("-"));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The value from the base class is discarded, and the view inflated below is returned
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the layout params of the XML root are not resolved against a
        // container, and false leaves attaching the view to the fragment manager.
        View v = inflater.inflate(R.layout.activity_carwash_lyt, null, false);
        initView(v);
        // The casts assume the host is an MplBaseActivity, and a different host would throw
        // ClassCastException.
        if (UiUtils.isActivityAlive((MplBaseActivity) getActivity())) {
            ((MplBaseActivity) getActivity()).setToolbarVisible(true);
            ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.car_wash));

        }

        // On Lollipop and above, the status bar and the host's toolbar get app_bkg_color; the
        // toolbar is looked up in the activity's hierarchy, not in v, so it can be null.
        if (UiUtils.isLollipopOrAbove()) {
            UiUtils.setStatusBarColor(getActivity(), R.color.app_bkg_color);
            RelativeLayout toolbar = getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.setBackgroundColor(getResources().getColor(R.color.app_bkg_color));
            }
        }

        // The fetch starts on every onCreateView, so a recreated view always loads fresh codes.
        loadCarWashCodesFromAPi();
        return v;
    }

    /**
     * statusCode is the status string in the response body and is separate from the HTTP code.
     * "401" expires the session, and any other non-"200" value shows the server message, falling
     * back to errorMessage, which is the HTTP reason phrase.
     */
    private void handleSuccessResponse(CommonResponse responseModel, String errorMessage) {
        // The null check comes first because equalsIgnoreCase on a null status would throw; in the
        // 401 branch the literal is the receiver, so a null status falls through to the alert.
        if (responseModel.getStatusCode() != null && responseModel.getStatusCode().equalsIgnoreCase("200")) {
            if (responseModel.getResponseData() != null) {
                try {
                    List<WashCodes> washCodes = responseModel.getResponseData().getWashCodes();
                    List<WashCodesUsedOrExpired> washCodesExpiredList = responseModel.getResponseData().getWashCodesUsedOrExpired();

                    // Clearing before setAdapterForActualData adds to these lists keeps a reload
                    // from appending duplicates of the previous result.
                    if (mActivelist != null) {
                        mActivelist.clear();
                    }
                    if (mExpiredlist != null) {
                        mExpiredlist.clear();
                    }

                    // Only a non-null empty list shows the empty layout, and it hides the whole
                    // scroll view even when expired codes exist. A null washCodes goes to
                    // setAdapterForActualData, which then shows just the expired list if it has
                    // entries.
                    if (washCodes != null && washCodes.isEmpty()) {
                        mRootLayout.setVisibility(View.GONE);
                        emptyCarwashLayout.setVisibility(View.VISIBLE);
                    } else {
                        setAdapterForActualData(washCodes, washCodesExpiredList);
                    }

                    // This is true on the first load, and after onActivityResult clears it the
                    // reload skips the check.
                    if (showExpiryMsg) {
                        showWashCodeExpiryMsg(washCodes);
                    }


                } catch (Exception e) {
                    Logger2.logError("CarWash", "exception in car wash", e);
                }
            } else {
                // A 200 status with no responseData is treated the same as having no codes.
                mRootLayout.setVisibility(View.GONE);
                emptyCarwashLayout.setVisibility(View.VISIBLE);
            }
        } else if ("401".equalsIgnoreCase(responseModel
                .getStatusCode())) {
            // The application is marked as session-expired before it shows the server message.
            FirstFuelApplication.getInstance().setSessionExpired(true);
            FirstFuelApplication.getInstance().showSessionExpired(getActivity(), responseModel.getMessage());
        } else {
            showAlertMessage(responseModel.getMessage() != null ? responseModel.getMessage() : errorMessage);
        }
    }

    private void initView(View v) {
        mActiveCodesList = v.findViewById(R.id.car_wash_active_codes_list);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // so it can skip re-measuring itself.
        mActiveCodesList.setHasFixedSize(true);
        mRootLayout = v.findViewById(R.id.mScrollView);
        // Each RecyclerView gets its own layout manager because one LayoutManager cannot be
        // attached to two RecyclerViews.
        CustomLayoutManager mLayoutManager = new CustomLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mActiveCodesList.setLayoutManager(mLayoutManager);
        mExpiredCodesList = v.findViewById(R.id.car_wash_expired_code_list);
        mExpiredCodesList.setHasFixedSize(true);
        CustomLayoutManager mLayoutManager1 = new CustomLayoutManager(getActivity().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        mExpiredCodesList.setLayoutManager(mLayoutManager1);
        activeCodeTitle = v.findViewById(R.id.car_wash_active_codes_title);
        activeCodeIcon = v.findViewById(R.id.active_codes_title_icon);
        expiredCodeTitle = v.findViewById(R.id.car_wash_expired_code_title);
        expiredCodeTitleDivider = v.findViewById(R.id.car_wash_expired_codes_divider);
        emptyCarwashLayout = v.findViewById(R.id.empty_car_wash_layout);
    }

    private void loadCarWashCodesFromAPi() {
        // When the application holds no cached CommonResponse, the session is restored before the
        // credentials are read below.
        if (FirstFuelApplication.getInstance().getCommonResponse() == null) {
            SessionUtils.restoreSession(getActivity());
        }
        String userId = PreferenceStore.getInstance(getActivity()).getString("USER_ID");
        // The stored token is passed through formatAuthToken before ApiClient builds the service
        // with it.
        String accessToken = AppConstants.formatAuthToken(PreferenceStore.getInstance(getActivity()).getString("LOGGED_IN_USER_AUTH_TOKEN"));
        CarWashApi apiService = ApiClient.getService(accessToken);
        Call<CommonResponse> call;
        // getActivity returns null once the fragment is detached, and in that case the user-only
        // request is used.
        if (getActivity() != null) {
            StationList selectedStation = ((MplBaseActivity) getActivity()).getSelectedStation();
            // Coordinates are turned into strings by concatenating them with "", so a latitude of
            // 12.5 is sent as "12.5".
            if (selectedStation!= null && selectedStation.getHasMobilePay()) {
                call = apiService.getWashCodes(RequestParams.buildWashCodesLocationRequest(userId, "" + selectedStation.getLatitude(), "" + selectedStation.getLongitude()));
            } else {
                call = apiService.getWashCodes(RequestParams.buildWashCodesRequest(userId));
            }
        } else {
            call = apiService.getWashCodes(RequestParams.buildWashCodesRequest(userId));
        }

        // Without a network no call is made, and only the error prompt is shown.
        if (UiUtils.isNetworkAvailable((Context) getActivity())) {
            UiUtils.showProgress(getActivity(), call, true);
            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A canceled call returns at once, without hiding the progress indicator or
                    // touching any views.
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    // Only an HTTP success with a body reaches handleSuccessResponse, with
                    // response.message() as the fallback alert text. Any HTTP error or empty body
                    // goes to UiUtils.handleErrorResponse.
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse carWashResponseModel = response.body();
                        handleSuccessResponse(carWashResponseModel, response.message());
                    } else {
                        UiUtils.handleErrorResponse(getActivity(), response);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    if (call.isCanceled()) {
                        return;
                    }
                    UiUtils.hideProgress();
                    // Transport failures such as a timeout are reported under the CarWashScreen
                    // tag, and the lists keep whatever they showed before.
                    UiUtils.reportError(getActivity(), t.getMessage(), "CarWashScreen");
                }
            });
        } else {
            UiUtils.showMessage(getActivity(), getString(R.string.network_error_prompt2));
        }
    }

    private void setAdapterForActualData(List<WashCodes> washCodes, List<WashCodesUsedOrExpired> washCodesExpired) {
        ActiveWashCodesAdapter activeWashCodeAdapter;
        ExpiredWashCodesAdapter expiredWashCodeAdapter;

        // A null or empty input skips addAll, so the list stays as handleSuccessResponse cleared
        // it.
        if (null != washCodesExpired && !washCodesExpired.isEmpty()) {
            mExpiredlist.addAll(washCodesExpired);
        }

        if (null != washCodes && !washCodes.isEmpty()) {
            mActivelist.addAll(washCodes);
        }

        // Visibility is decided from the field lists after the merge, not from the arguments.
        if (!mActivelist.isEmpty()) {
            mActiveCodesList.setVisibility(View.VISIBLE);
            // A new adapter is built on each load and replaces the previous one, and its listener
            // is set right after attaching so taps reach this fragment.
            activeWashCodeAdapter = new ActiveWashCodesAdapter(getActivity(), mActivelist,
                    1);
            mActiveCodesList.setAdapter(activeWashCodeAdapter);
            activeWashCodeAdapter.setListener(this);
            activeCodeTitle.setVisibility(View.VISIBLE);
            activeCodeIcon.setVisibility(View.VISIBLE);
        } else {
            mActiveCodesList.setVisibility(View.GONE);
            activeCodeTitle.setVisibility(View.GONE);
            activeCodeIcon.setVisibility(View.GONE);
        }

        // The expired section follows the same pattern, and its title and divider are hidden
        // together with the list.
        if (mExpiredlist != null && !mExpiredlist.isEmpty()) {
            mExpiredCodesList.setVisibility(View.VISIBLE);
            expiredWashCodeAdapter = new ExpiredWashCodesAdapter(getActivity(), mExpiredlist,
                    2);
            mExpiredCodesList.setAdapter(expiredWashCodeAdapter);
            expiredWashCodeAdapter.setListener(this);
            expiredCodeTitle.setVisibility(View.VISIBLE);
            expiredCodeTitleDivider.setVisibility(View.VISIBLE);
        } else {
            mExpiredCodesList.setVisibility(View.GONE);
            expiredCodeTitle.setVisibility(View.GONE);
            expiredCodeTitleDivider.setVisibility(View.GONE);
        }
    }

    private void showAlertMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        // A non-cancelable dialog can be dismissed only with the OK button.
        builder.setMessage(msg).setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // The dialog is shown only while the activity is alive, and otherwise the message is
        // dropped.
        if (UiUtils.isActivityAlive(getActivity())) {
            builder.show();
        }
    }

    private void showWashCodeExpiryMsg(List<WashCodes> washCodes) {
        // A null list skips the expiry check.
        if (washCodes != null) {
            handleCarwashCodeList(washCodes);
        }
    }

    @Override
    public void onActiveCodeItemTapped(WashCodes activeWashCode) {
        if (null != activeWashCode) {
            Intent intent = new Intent(getActivity(), MplQuickWashActivity.class);
            // The tapped code is sent as JSON, and WASH_CODE_STATUS true marks it as active, while
            // the expired handler below passes false.
            intent.putExtra("WASH_CODE_DETAILS", JsonUtils.toJson(activeWashCode));
            intent.putExtra("WASH_CODE_STATUS", true);
            // The request code 106 must match the check in onActivityResult, or the list will not
            // reload.
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onExpiredCodeItemTapped(WashCodesUsedOrExpired expiredWashCode) {
        if (null != expiredWashCode) {
            Intent intent = new Intent(getActivity(), MplQuickWashActivity.class);
            intent.putExtra("WASH_CODE_DETAILS", JsonUtils.toJson(expiredWashCode));
            intent.putExtra("WASH_CODE_STATUS", false);
            startActivityForResult(intent, 106);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are required, so a canceled result or a different request code leaves
        // the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 106) {
            showExpiryMsg = false;
            // The preference records that a wash code changed before the codes are fetched again.
            PreferenceStore.getInstance(getActivity()).putBoolean("WASHCODE_UPDATED", true);
            loadCarWashCodesFromAPi();
        }
    }
}
