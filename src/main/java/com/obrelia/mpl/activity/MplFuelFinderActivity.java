/*
 * Hosts MplFuelFinderFragment inside the content frame of the MplBaseActivity layout and wires the
 * header's back and filter buttons on each resume. The filter button logs the current location and
 * opens MplServicesFacilitiesFilterActivity for a result with request code 5454, and the fragment
 * is set as the current fragment when it is created. Back closes the screen and updates flags in
 * the application singleton so other screens know the finder closed and need refreshing.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplFuelFinderFragment;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;

/**
 * Hosts the fuel finder fragment, with a back button and a filter button in the header.
 */
public class MplFuelFinderActivity extends MplBaseActivity {

    /**
     * Kept as a field so onClick can hide the keyboard from it.
     */
    private ImageView filterView;
    /**
     * Sets up the header back and filter buttons.
     */
    private void registerFcmToken() {
        // Looked up and wired on every onResume, so the listeners are set again each time the
        // screen returns.
        final ImageButton buttonBack = findViewById(R.id.header_back_btn);
        buttonBack.setImageResource(R.drawable.ic_back);
        buttonBack.setVisibility(View.VISIBLE);
        buttonBack.setOnClickListener(this);

        filterView = findViewById(R.id.header_filter);
        filterView.setContentDescription(Sydalio.getStringNoDefaultValue(getResources(), R.string.fuel_finder_filter_btn_txt));
        filterView.setOnClickListener(this);

    }


    @Override
    public void onBackPressed() {
        // Does not call super; it finishes directly, then marks the fuel finder closed and
        // requests a refresh through the application.
        finish();
        FirstFuelApplication.getInstance().setFuelFinderOpen(false);
        FirstFuelApplication.getInstance().setNeedsRefresh(true);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * To handle click event
     *
     * @param view view
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_back_btn) {
            onBackPressed();
        }else if(view.getId() == R.id.header_filter){
            /* Tracker  */
            AnalyticsTracker analyticsTracker = new AnalyticsTracker();
            analyticsTracker.init(getApplicationContext());
            // The AppConstants coordinates are sent as strings through a second tracker instance,
            // not the one just initialised.
            new AnalyticsTracker().trackLocation(AppConstants.currentLatitude+"", AppConstants.currentLongitude+"", true);
            UiUtils.hideKeyboard(this, filterView);
            Intent fuelFacilityListIntent = new Intent(this, MplServicesFacilitiesFilterActivity.class);
            // Opened for a result with request code 5454, using a pull-up transition instead of
            // the slide used by the back path.
            startActivityForResult(fuelFacilityListIntent,5454);
            overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
        }
    }

    /**
     * Calls when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate, so code in the base class's own onCreate sees the value the
        // field had before.
        hamburgerMode = true;

        ViewGroup contentFrame = findViewById(R.id.content_frame);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        MplFuelFinderFragment fragment = new MplFuelFinderFragment();
        // commit is asynchronous, so the fragment attaches after onCreate returns; the tag "a"
        // identifies it in the fragment manager.
        fragmentTransaction.replace(contentFrame.getId(), fragment, "a").commit();
        // The filter screen's result goes to the current fragment (MplBaseActivity.onActivityResult).
        setCurrentFragment(fragment);


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Calls registerFcmToken, which here only wires the header buttons.
        registerFcmToken();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
