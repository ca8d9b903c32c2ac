/*
 * Lists a station's services in a vertical list with a close action, reading them from a
 * StationDetails object that the launching intent carries under the "services" key. onCreate reads
 * that list through onNewIntent before setupViews builds the adapter and copies the services into
 * it.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.ServicesAdapter;
import com.obrelia.mpl.model.fuelfinder.Services;
import com.obrelia.mpl.model.fuelstationdetails.StationDetails;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Station Details Service view activity.
 */

public class MplStationServicesActivity extends MplCoreActivity implements View.OnClickListener {
    private ServicesAdapter servicesAdapter;
    private ArrayList<Services> serviceList = new ArrayList<>();
    /**
     * The list taken from StationDetails; serviceList is the one bound to the adapter and receives
     * these entries.
     */
    private List<Services> services;

    private void setupViews() {
        // The status bar color is changed only on small screens, tablets or legacy devices and is
        // left as it is elsewhere.
        if (UiUtils.isSmallScreen() || UiUtils.isTablet() || UiUtils.isLegacyDevice()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        TextView closeButton = (TextView) findViewById(R.id.header_left_txt);
        Sydalio.setText(closeButton, Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt));
        closeButton.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);
        TextView headerTxt = (TextView) findViewById(R.id.header_text);
        Sydalio.setText(headerTxt, Sydalio.getStringNoDefaultValue(this, R.string.station_details_subtitle9));
        RecyclerView rvServices = (RecyclerView) findViewById(R.id.rvServices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvServices.setLayoutManager(layoutManager);
        servicesAdapter = new ServicesAdapter(this, serviceList);
        rvServices.setAdapter(servicesAdapter);
        populateServices();
    }

    private void populateServices() {
        if (null != services) {
            // Runs once from setupViews; a null services list leaves the adapter over an empty
            // list.
            serviceList.addAll(services);
            servicesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_txt:
            // Either id finishes the screen with the same transition as onBackPressed.
            case R.id.header_right_btn:
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                break;
        }

    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_station_services);

        // Must run before setupViews, which copies services into the adapter's list.
        onNewIntent(getIntent());
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent must carry a StationDetails under "services", since neither the intent nor
        // the extra is checked for null; later intents only replace services and do not refresh
        // the displayed list.
        StationDetails stationDetails = (StationDetails) intent.getSerializableExtra("services");
        services = stationDetails.getServices();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(Sydalio.wrap(context));
    }
}
