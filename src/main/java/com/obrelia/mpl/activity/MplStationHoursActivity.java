/*
 * Shows a station's fueling hours and shop hours in two lists, taken from a StationDetails object
 * that the launching intent carries under the "services" key. onCreate reads that object through
 * onNewIntent before setupViews runs, because setupViews only builds the adapters and fills the
 * lists when the object is present. Each populate method copies the valid entries into the list
 * handed to its adapter and then notifies the adapter. If the station has no list of that kind,
 * the matching label is hidden instead. Close and back both finish the screen with the same exit
 * transition.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.adapter.ShopHoursAdapter;
import com.obrelia.mpl.adapter.FuelingHoursAdapter;
import com.obrelia.mpl.model.fuelfinder.FuelingHours;
import com.obrelia.mpl.model.fuelfinder.ShopHours;
import com.obrelia.mpl.model.fuelstationdetails.StationDetails;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for showing the fuel station hours details.
 */

public class MplStationHoursActivity extends MplCoreActivity implements View.OnClickListener {

    private FuelingHoursAdapter fuelingAdapter;
    private ShopHoursAdapter shopAdapter;
    private TextView closeButton;
    private TextView fuelingHoursLabel;
    private TextView shopHoursLabel;
    /**
     * Both lists start empty and are given to the adapters when they are built; only
     * populateFuelingHours and populateShopHours add to them.
     */
    private ArrayList<FuelingHours> fuelingHours = new ArrayList<>();
    private ArrayList<ShopHours> shopHours = new ArrayList<>();
    private Context context;
    /**
     * Null when the intent carries no "services" extra; setupViews then builds no adapters and
     * populates nothing.
     */
    private StationDetails stationDetails;

    private void setupViews() {
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);

        closeButton = (TextView) findViewById(R.id.header_left_txt);
        Sydalio.setText(closeButton, Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt));
        closeButton.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this);

        TextView headerTxt = (TextView) findViewById(R.id.header_text);
        Sydalio.setText(headerTxt, Sydalio.getStringNoDefaultValue(this, R.string.station_details_subtitle3));

        ImageButton backButton = (ImageButton) findViewById(R.id.header_back_btn);
        backButton.setVisibility(View.GONE);

        fuelingHoursLabel = (TextView) findViewById(R.id.lblFuelingHours);
        final RecyclerView rvHours = (RecyclerView) findViewById(R.id.rvHours);
        // Vertical scrolling is switched off for this list so it never scrolls its rows by itself;
        // the shop list below is set up the same way.
        CustomLayoutManager fuelingLayoutManager = new CustomLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        if (null != stationDetails) {
            fuelingAdapter = new FuelingHoursAdapter(context, fuelingHours, stationDetails
                    .getCurrentDayKeyName());
            rvHours.setAdapter(fuelingAdapter);
            rvHours.setLayoutManager(fuelingLayoutManager);
        }

        shopHoursLabel = (TextView) findViewById(R.id.lblShopHours);
        final RecyclerView rvShopHours = (RecyclerView) findViewById(R.id.rvShopHours);
        CustomLayoutManager shopLayoutManager = new CustomLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        if (null != stationDetails) {
            shopAdapter = new ShopHoursAdapter(context, shopHours, stationDetails.getCurrentDayKeyName());
            rvShopHours.setLayoutManager(shopLayoutManager);
            rvShopHours.setAdapter(shopAdapter);
            // Both populate calls sit here because they dereference stationDetails and both
            // adapters; the fueling adapter already exists, since the first block tested the same
            // field.
            populateFuelingHours();
            populateShopHours();
        }
    }

    private void populateShopHours() {
        List<ShopHours> fetchedShopHours = stationDetails.getShopHours();
        if (fetchedShopHours != null) {
            for (int pos = 0; pos < fetchedShopHours.size(); pos++) {
                ShopHours tempShopHours = fetchedShopHours.get(pos);
                // An entry is kept only if it is non-null and both key and value are non-empty;
                // for example, from Mon to 6-22, Tue to an empty value and a null entry, only the
                // Mon entry is added.
                if ((tempShopHours != null) && !TextUtils.isEmpty(tempShopHours.getKey())
                        && !TextUtils.isEmpty(tempShopHours.getValue())) {
                    shopHours.add(tempShopHours);
                }
            }
            // This also runs when every entry was filtered out, which leaves the label visible
            // over an empty list; only a null list hides the label.
            shopAdapter.notifyDataSetChanged();
        } else {
            shopHoursLabel.setVisibility(View.GONE);
        }
    }

    private void populateFuelingHours() {
        List<FuelingHours> fetchedFuelingHours = stationDetails.getFuelingHours();

        if (fetchedFuelingHours != null) {
            for (int pos = 0; pos < fetchedFuelingHours.size(); pos++) {
                FuelingHours tempFuelingHours = fetchedFuelingHours.get(pos);
                if ((tempFuelingHours != null) && !TextUtils.isEmpty(tempFuelingHours.getKey())
                        && !TextUtils.isEmpty(tempFuelingHours.getValue())) {
                    fuelingHours.add(tempFuelingHours);
                }

            }
            fuelingAdapter.notifyDataSetChanged();
        } else {
            fuelingHoursLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses no_anim for the screen coming back and push_down for this one; onClick applies the
        // same pair.
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close text and the header_right_btn id share one path: hide the keyboard, then
            // finish with the same transition as onBackPressed.
            case R.id.header_left_txt:
            case R.id.header_right_btn:
                UiUtils.hideKeyboard(this, closeButton);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
                break;
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_staion_opening_hours);
        context = MplStationHoursActivity.this;
        // Called directly so that stationDetails is read from the launching intent before
        // setupViews needs it.
        onNewIntent(getIntent());
        setupViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            stationDetails = (StationDetails) intent.getSerializableExtra("services");
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Sydalio string lookups in this screen resolve
        // through it.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
