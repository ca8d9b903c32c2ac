/*
 * Shows a user's car wash codes in two lists, active codes and used or expired ones, and opens a
 * detail screen for a tapped code. The lists start from a ResponseData JSON passed in the
 * launching intent. They are fetched again from the wash codes API after the detail screen returns
 * RESULT_OK. Both lists are fields of this activity and are handed by reference to the adapters
 * built in updateLists, so a refresh clears and refills them, then rebuilds the adapters and
 * section visibility. A codeUpdated flag, set when a detail screen reports a change, makes closing
 * report RESULT_OK to the caller.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.ActiveWashCodesAdapter;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.ExpiredWashCodesAdapter;
import com.obrelia.mpl.model.carwash.WashCodes;
import com.obrelia.mpl.model.carwash.WashCodesUsedOrExpired;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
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

/**
 * Listens to its own header close text and to taps in both adapters. Each tap handler forwards a
 * non-null item to launchWashCodeScreen with the matching active flag.
 */
public class MplCarWashActivity extends MplCoreActivity implements View.OnClickListener, ActiveWashCodesAdapter.OnItemTapListener, ExpiredWashCodesAdapter.OnItemTapListener {

    private TextView headerLeftText;
    private TextView headerText;
    /**
     * Backing list for the active adapter. It is cleared and refilled in place and never
     * reassigned, so an adapter holding it sees the current contents.
     */
    private final ArrayList<WashCodes> washCodes = new ArrayList<>();
    private final ArrayList<WashCodesUsedOrExpired> expiredWashCodes = new ArrayList<>();
    private ActiveWashCodesAdapter activeAdapter;
    private ExpiredWashCodesAdapter expiredAdapter;
    private ImageView activeCodesTitleIcon;
    private View expiredCodesDivider;
    private TextView activeCodesTitle;
    private TextView expiredCodesTitle;
    private RecyclerView activeCodesList;
    private RecyclerView expiredCodesList;
    /**
     * Set once a detail screen returns RESULT_OK and stays true for the rest of this activity,
     * which turns closing into setResult(RESULT_OK).
     */
    private boolean codeUpdated;
    /**
     * Copied from the launching intent and forwarded to every detail screen opened from here.
     */
    private boolean fromDashboard;

    @Override
    public void onActiveCodeItemTapped(WashCodes washCodes) {
        if (washCodes != null) {
            launchWashCodeScreen(washCodes, true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 106 is the request code used by launchWashCodeScreen, so only results from that detail
        // screen trigger a refresh. A cancelled or other result leaves the lists unchanged.
        if (resultCode == RESULT_OK && requestCode == 106) {
            codeUpdated = true;
            fetchWashCodes();
        }
    }

    @Override
    public void onBackPressed() {
        // Without codeUpdated the result stays at its default, so the caller sees RESULT_OK only
        // when a code changed during this visit.
        if (codeUpdated) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        // The only view given this listener is the header close text, so any click here closes the
        // screen the same way back does.
        if (codeUpdated) {
            setResult(RESULT_OK);
        }
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_car_wash);

        // initViews must run first because updateLists touches the views. loadDashboardExtras
        // fills the lists before they are shown, so nothing is fetched on first open.
        initViews();
        loadDashboardExtras();
        updateLists(washCodes, expiredWashCodes);
    }

    @Override
    public void onExpiredCodeItemTapped(WashCodesUsedOrExpired washCodesUsed) {
        if (washCodesUsed != null) {
            launchWashCodeScreen(washCodesUsed, false);
        }
    }

    private void initViews() {
        activeCodesList = findViewById(R.id.car_wash_active_codes_list);
        activeCodesList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager1 = new CustomLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        activeCodesList.setLayoutManager(mLayoutManager1);

        expiredCodesList = findViewById(R.id.car_wash_expired_code_list);
        expiredCodesList.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager2 = new CustomLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        expiredCodesList.setLayoutManager(mLayoutManager2);

        headerLeftText = findViewById(R.id.header_left_txt);
        Sydalio.setText(headerLeftText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_close_btn_txt));
        headerLeftText.setVisibility(View.VISIBLE);
        headerLeftText.setTextColor(this.getResources().getColor(R.color.colorLink));
        headerLeftText.setOnClickListener(this);

        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.car_wash));

        activeCodesTitle = findViewById(R.id.car_wash_active_codes_title);
        activeCodesTitleIcon = findViewById(R.id.active_codes_title_icon);

        expiredCodesTitle = findViewById(R.id.car_wash_expired_code_title);
        expiredCodesDivider = findViewById(R.id.car_wash_expired_codes_divider);
    }

    /**
     * codeObject is either a WashCodes or a WashCodesUsedOrExpired serialized to JSON, and
     * isActive tells the detail screen which of the two it received.
     */
    private void launchWashCodeScreen(Object codeObject, boolean isActive) {
        Intent intent = new Intent(this, MplQuickWashActivity.class);
        intent.putExtra("WASH_CODE_DETAILS", JsonUtils.toJson(codeObject));
        intent.putExtra("WASH_CODE_STATUS", isActive);
        intent.putExtra("FROM_DASHBOARD", fromDashboard);
        startActivityForResult(intent, 106);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void loadDashboardExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WASH_CODE_FROM_DASHBOARD")) {
                // A missing or unparseable payload leaves both lists empty, and updateLists then
                // hides both sections.
                ResponseData responseData = JsonUtils.fromJson(extras.getString("WASH_CODE_FROM_DASHBOARD"), ResponseData.class);
                if (responseData != null) {
                    applyResponseData(responseData);
                }
            }
            // Read before any tap can happen, so launchWashCodeScreen forwards the intent's value,
            // or false when the key is absent.
            if (extras.containsKey("FROM_DASHBOARD")) {
                fromDashboard = extras.getBoolean("FROM_DASHBOARD");
            }
        }
    }

    /**
     * Replaces the lists rather than appending to them. A null list in the response leaves that
     * side empty.
     */
    private void applyResponseData(ResponseData responseData) {
        washCodes.clear();
        expiredWashCodes.clear();

        if (responseData.getWashCodes() != null) {
            washCodes.addAll(responseData.getWashCodes());
        }
        if (responseData.getWashCodesUsedOrExpired() != null) {
            expiredWashCodes.addAll(responseData.getWashCodesUsedOrExpired());
        }

        checkExpiringCode(washCodes);
    }

    /**
     * Counts codes that are not used and expire within 0 to 5 days inclusive, remembering the last
     * one found. For example, unused codes with daysToExpire 3, 7 and 0 give a count of 2. Each
     * daysToExpire must parse as an int, or Integer.parseInt throws NumberFormatException out of
     * onCreate.
     */
    private void checkExpiringCode(List<WashCodes> washCodes) {
        int count = 0;
        WashCodes code = null;
        for (int i = 0; i < washCodes.size(); i++) {
            WashCodes current = washCodes.get(i);
            if (!current.isUsed() && Integer.parseInt(current.getDaysToExpire()) >= 0 && Integer.parseInt(current.getDaysToExpire()) <= 5) {
                count++;
                code = current;
            }
        }

        // Only when exactly one code is expiring is its expiry date reformatted. The replacement
        // text is swapped for the date separator, then everything from the last hyphen on is
        // dropped, so a value such as a-b-c becomes a-b.
        if (count == 1) {
            if (code != null) {
                String expiryDate = code.getWashCodeExpireDate();
                if (expiryDate != null) {
                    expiryDate = expiryDate.replace(AppConstants.DATE_TEXT_TO_REPLACE, AppConstants.DATE_SEPARATOR);
                    int hyphenIndex = expiryDate.lastIndexOf('-');
                    if (hyphenIndex >= 0) {
                        expiryDate = expiryDate.substring(0, hyphenIndex);
                    }
                }
            }
        }
    }

    /**
     * A fresh adapter is built on each call and the listener is attached again. A null or empty
     * list sets that section's title, icon or divider, and list to GONE, so it takes no space.
     */
    private void updateLists(ArrayList<WashCodes> washCodes, ArrayList<WashCodesUsedOrExpired> expiredWashCodes) {
        if (washCodes != null && !washCodes.isEmpty()) {
            activeCodesTitle.setVisibility(View.VISIBLE);
            activeCodesTitleIcon.setVisibility(View.VISIBLE);
            activeCodesList.setVisibility(View.VISIBLE);

            activeAdapter = new ActiveWashCodesAdapter(this, washCodes, 1);
            activeCodesList.setAdapter(activeAdapter);
            activeAdapter.setListener(this);
        } else {
            activeCodesTitle.setVisibility(View.GONE);
            activeCodesTitleIcon.setVisibility(View.GONE);
            activeCodesList.setVisibility(View.GONE);
        }

        if (expiredWashCodes != null && !expiredWashCodes.isEmpty()) {
            expiredCodesTitle.setVisibility(View.VISIBLE);
            expiredCodesDivider.setVisibility(View.VISIBLE);
            expiredCodesList.setVisibility(View.VISIBLE);

            expiredAdapter = new ExpiredWashCodesAdapter(this, expiredWashCodes, 2);
            expiredCodesList.setAdapter(expiredAdapter);
            expiredAdapter.setListener(this);
        } else {
            expiredCodesTitle.setVisibility(View.GONE);
            expiredCodesDivider.setVisibility(View.GONE);
            expiredCodesList.setVisibility(View.GONE);
        }
    }

    private void fetchWashCodes() {
        // The request is built from the stored user id and auth token before the network check,
        // but it is only enqueued when a network is available.
        String user_id = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        Call<CommonResponse> carwash = ApiClient.getService(AppConstants.formatAuthToken(authToken)).getWashCodes(RequestParams.buildWashCodesRequest(user_id));

        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, carwash, true);
            carwash.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    // A cancelled call returns at once, leaving the progress indicator and the
                    // lists untouched.
                    if (call.isCanceled()) return;
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplCarWashActivity.this, t.getMessage(),"CarWasScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    if (call.isCanceled()) return;
                    UiUtils.hideProgress();
                    // An unsuccessful HTTP response or an empty body only hides the progress
                    // indicator; no message is shown.
                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse response1 = response.body();
                        handleCodesResponse(response1);
                    }
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Acts only on a status code of 200, compared without regard to case; any other status leaves
     * the screen as it was. A response missing one of the lists keeps that list's previous
     * contents.
     */
    private void handleCodesResponse(CommonResponse response) {
        String statusCode = response.getStatusCode();
        if (statusCode != null && statusCode.equalsIgnoreCase("200")) {
            if (washCodes != null && response.getResponseData() != null && response.getResponseData().getWashCodes() != null) {
                washCodes.clear();
                washCodes.addAll(response.getResponseData().getWashCodes());
            }

            if (expiredWashCodes != null && response.getResponseData() != null && response.getResponseData().getWashCodesUsedOrExpired() != null) {
                expiredWashCodes.clear();
                expiredWashCodes.addAll(response.getResponseData().getWashCodesUsedOrExpired());
            }
            // The existing adapters still hold these same lists, so they are told of the change
            // before updateLists replaces them and recalculates section visibility.
            if (activeAdapter != null) {
                activeAdapter.notifyDataSetChanged();
            }
            if (expiredAdapter != null) {
                expiredAdapter.notifyDataSetChanged();
            }
            updateLists(washCodes, expiredWashCodes);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Sydalio so that string lookups go through its localization.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
