/*
 * Shows FAQ categories fetched from the server. onCreate sets up the header and starts an
 * asynchronous Retrofit request. On a successful reply, the response is stored on the application
 * object and each category's sub-list is sorted by its numeric sequence. Only then does the
 * RecyclerView get an adapter over those categories. Until that point, or when the reply is empty
 * or fails, the list has no adapter; tapping a category opens MplFaqsActivity with the row
 * position and title as extras.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.FaqResponseAdapter;
import com.obrelia.mpl.model.faqnew.FAQCommonResponse;
import com.obrelia.mpl.model.faqnew.FaqSubList;
import com.obrelia.mpl.model.faqnew.ResponseData;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplFAQCategoryActivity extends MplCoreActivity implements View.OnClickListener, FaqResponseAdapter.FaqCategorySelectListener {
    protected RecyclerView categoryList;
    protected FaqResponseAdapter adapter;
    protected TextView headerText;
    private ImageButton backButton;
    /**
     * Set only in handleResponse. setupRecyclerView hands this same list to the adapter, so it
     * must be assigned before the adapter is built.
     */
    private List<ResponseData> responseDataList;

    //Initialize Headers
    private void setupHeader() {
        // Only these four flows recolor the status bar; any other flow keeps the theme's color.
        if (UiUtils.isPrimaryFlow() || UiUtils.isSecondaryTrackingBrand() || UiUtils.isPartnerApp() || UiUtils.isTertiaryFlow()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, R.string.help_faq_btn2);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    //Initialize recycler View
    private void setupRecyclerView() {
        // Called only from handleResponse after a non-empty reply, so the list view has no layout
        // manager or adapter before data arrives.
        categoryList = findViewById(R.id.faq_category_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        adapter = new FaqResponseAdapter(this, responseDataList);
        adapter.setCategorySelectListener(this);
        categoryList.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view registered with this listener, in setupHeader.
        if (v.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, backButton);
            onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_faqcategory);
        setupHeader();
        // The request is asynchronous, so onCreate returns before any category exists; the list is
        // built later from the callback.
        loadFaqCategories();
    }

    private void loadFaqCategories() {
        // The try covers only the synchronous part: building the header, creating the call and
        // enqueuing it. The callbacks run later, outside this block, so their exceptions are not
        // caught here.
        try {
            if (UiUtils.isNetworkAvailable(this)) {
                UiUtils.showProgress(this);
                ApiClient.getService("")
                        .getFaqCategories(RequestParams.createHeader(Sydalio.getStringNoDefaultValue(this, R.string.header_app_id),
                                UiUtils.formatLocale(Locale.getDefault().toString())))
                        .enqueue(new Callback<FAQCommonResponse>() {
                    @Override
                    public void onResponse(Call<FAQCommonResponse> call, Response<FAQCommonResponse> response) {
                        UiUtils.hideProgress();
                        // A 2xx reply with a null body is handled like an error reply and goes to
                        // handleErrorResponse together with the raw Response.
                        if (response.isSuccessful() && response.body() != null) {
                            handleResponse(response.body());
                            new AnalyticsTracker().init(getApplicationContext());
                            new AnalyticsTracker().setFaqLoaded(true);
                        } else {
                            UiUtils.handleErrorResponse(MplFAQCategoryActivity.this, response);
                            new AnalyticsTracker().init(MplFAQCategoryActivity.this);
                            new AnalyticsTracker().logApiError(MplFAQCategoryActivity.this.getClass().getSimpleName(), String.valueOf(response.code()), response.message(), true);
                        }

                    }

                    @Override
                    public void onFailure(Call<FAQCommonResponse> call, Throwable t) {
                        // No HTTP status exists on this path, so the code argument is an empty
                        // string, and the throwable's message is both logged and reported under
                        // the "FaqScreen" tag.
                        UiUtils.hideProgress();
                        new AnalyticsTracker().init(MplFAQCategoryActivity.this);
                        new AnalyticsTracker().logApiError(MplFAQCategoryActivity.class.getSimpleName(), "", t.getMessage(), true);
                        UiUtils.reportError(MplFAQCategoryActivity.this, t.getMessage(), "FaqScreen");
                    }
                });
            } else {
                // Without a connection the user gets the plain message and then a dialog whose
                // button closes the activity, because nothing can load offline.
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
                UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2), "network error", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage(), ex);
        }
    }

    //Handle Service response
    private void handleResponse(FAQCommonResponse faqResponse) {
        // The response is cached on the application object before the emptiness check, so a reply
        // with no categories still replaces any earlier one there.
        if (faqResponse != null) {
            FirstFuelApplication.getInstance().setFaqResponse(faqResponse);
            responseDataList = faqResponse.getResponseData();
            if (responseDataList != null && !responseDataList.isEmpty()) {
                for (ResponseData responseData : responseDataList) {
                    //Sort FaqSubList by its sequence no
                    if (responseData.getFaqSubList() != null) {
                        // Sorts each sub-list in place by its sequence parsed as an int, so "2"
                        // comes before "10" numerically rather than as text. A sequence that is
                        // null or not a decimal integer makes parseInt throw, which stops the loop
                        // before setupRecyclerView is reached.
                        Collections.sort(responseData.getFaqSubList(), new Comparator<FaqSubList>() {
                            public int compare(FaqSubList object1, FaqSubList object2) {
                                return Integer.compare(Integer.parseInt(object1.getSequence()), Integer.parseInt(object2.getSequence()));
                            }
                        });
                    }
                }
                setupRecyclerView();

            }
        }
    }

    @Override
    public void onFaqCategorySelected(int position, String categoryTitle) {
        // Both extras use the same keys as MplFAQFromAssetsActivity, so MplFaqsActivity is started
        // the same way from either screen: position is the adapter row index and categoryTitle its
        // label.
        Intent faqListIntent = new Intent(this, MplFaqsActivity.class);
        faqListIntent.putExtra("FAQ_CATEGORY", position);
        faqListIntent.putExtra("FAQ_CATEGORY_TYPE", categoryTitle);
        startActivity(faqListIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Wrapping the base context lets Sydalio supply the localized strings used throughout this
     * screen.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }
}
