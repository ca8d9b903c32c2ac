/*
 * Shows FAQ categories from bundled data instead of a network call. onCreate first parses a JSON
 * asset, whose path comes from a string resource, into FaqCategoryDetails and stores it on the
 * application object. It then builds the list from two string-array resources plus the parsed
 * details. Parsing must come first because the adapter receives categoryDetails when it is
 * constructed. Taps open MplFaqsActivity only when details were loaded.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.util.IOUtils;
import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.FaqAssetsAdapter;
import com.obrelia.mpl.model.faq.FaqCategoryDetails;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.Logger2;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class MplFAQFromAssetsActivity extends MplCoreActivity implements View.OnClickListener, FaqAssetsAdapter.FaqCategorySelectListener {
    private RecyclerView categoryList;
    private FaqAssetsAdapter adapter;
    private ImageButton backButton;
    private List<String> categoryNames;
    private List<String> faqNumbers;
    private FaqCategoryDetails categoryDetails;
    private TextView headerText;

    //Initialize header and category list
    private void setupViews() {
        if (UiUtils.isPrimaryFlow() || UiUtils.isPartnerApp()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        headerText = findViewById(R.id.header_text);
        Sydalio.setText(headerText, R.string.help_faq_btn2);
        backButton = (ImageButton) findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        // Category labels and numbers come from resources, not from the JSON, so the rows appear
        // even when the asset could not be read. Arrays.asList gives fixed-size lists backed by
        // the arrays.
        categoryNames = Arrays.asList(Sydalio.getStringArray(getResources(), R.array.faq_category_list));
        faqNumbers = Arrays.asList(Sydalio.getStringArray(getResources(), R.array.faq_number_list));
        categoryList = findViewById(R.id.faq_category_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        adapter = new FaqAssetsAdapter(this, categoryNames, faqNumbers, categoryDetails);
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
        // Must stay before setupViews; otherwise the adapter would be built with a null
        // categoryDetails.
        loadFaqDetails();
        setupViews();
    }

    private void loadFaqDetails() {
        try {
            // An IOException, for example a missing asset, leaves categoryDetails null and skips
            // the caching and analytics steps. Malformed JSON raises Gson's unchecked
            // JsonSyntaxException, which this catch does not handle.
            categoryDetails = readAssetJson(this, Sydalio.getStringNoDefaultValue(this, R.string.path_to_faq_json), FaqCategoryDetails.class);
            // The FAQ list (MplFaqsActivity) shows the application's FAQ answer: the file's.
            FirstFuelApplication.getInstance().setFaqResponse(categoryDetails);
            new AnalyticsTracker().init(MplFAQFromAssetsActivity.this.getApplicationContext());
            new AnalyticsTracker().setFaqLoaded(true);
        } catch (IOException ex) {
            Logger2.logError("Exception", ex.getMessage(), ex);
        }
    }

    @Override
    public void onFaqCategorySelected(int position, String categoryTitle) {
        // Null here means no details were loaded, so the tap is only logged and no screen opens.
        if (categoryDetails != null) {
            Logger2.log("onFaqCategorySelected 1", "called");
            Intent faqListIntent = new Intent(this, MplFaqsActivity.class);
            faqListIntent.putExtra("FAQ_CATEGORY", position);
            faqListIntent.putExtra("FAQ_CATEGORY_TYPE", categoryTitle);
            startActivity(faqListIntent);
            Logger2.log("onFaqCategorySelected 2", "called");
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            Logger2.log("onFaqCategorySelected 2", "called");
        } else {
            Logger2.log("mFaqCategoryDetails", "empty");
        }
    }

    /**
     * Reads the whole asset into one String before parsing, closes the stream after reading, and
     * lets Gson map the text onto classType, so any model class can be loaded this way.
     */
    public final <T> T readAssetJson(Activity context, String assetFileName, Class<T> classType) throws IOException {
        InputStream faqStream = context.getResources().getAssets().open(assetFileName);
        String faqJson = IOUtils.toString(faqStream);
        if (faqStream != null) {
            faqStream.close();
        }
        return new Gson().fromJson(faqJson, classType);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(Sydalio.wrap(base));
    }

}
