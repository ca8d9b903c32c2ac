/*
 * Shows one station as a single marker on a map, titled with its name and drawn with either a
 * mobile-pay icon or a plain one. onCreate requests the map asynchronously, then reads the intent
 * extras through onNewIntent before setupViews runs. This way the header name and the marker data
 * are set before onMapReady can run. Back and the header button both close the screen with the
 * same slide-down transition.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Shows a single station as a marker on a map.
 */
public class MplStaticMapActivity extends FragmentActivity implements View.OnClickListener,
        OnMapReadyCallback {

    private MplTextView headerText;
    private ImageButton backButton;
    /**
     * Both coordinates stay 0.0 unless the intent carries both lat and lag.
     */
    private double latitude;
    private double longitude;
    private String stationName;
    private boolean mobilePayEnabled;
    private BitmapDescriptor noMobilePayIcon;
    private BitmapDescriptor mobilePayIcon;

    /**
     * Setup views.
     *
     * <p>
     * Will be called from onCreate.
     * </p>
     */
    private void setupViews() {
        // These three brand checks share one status bar colour; other brands keep the default.
        if(UiUtils.isTransparentHeaderBrand() || UiUtils.isSiteTrackingVariant() || UiUtils.isDcVariant()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        headerText = findViewById(R.id.header_text);
        backButton = findViewById(R.id.header_back_btn);
        backButton.setOnClickListener(this);
        // stationName must already be read here, which is why setupViews follows onNewIntent in
        // onCreate.
        Sydalio.setText(headerText,stationName);
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard(this, backButton);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_static_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Calling onNewIntent directly reuses one extras parser for the launch intent.
        onNewIntent(getIntent());
        setupViews();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mobilePayIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_mobile_pay);
        noMobilePayIcon = BitmapDescriptorFactory.fromResource(R.drawable.marker_no_mobile_pay);
        // mobilePayEnabled is false when its extra is missing, which gives the no-mobile-pay icon.
        BitmapDescriptor icon = mobilePayEnabled ? mobilePayIcon : noMobilePayIcon;
        LatLng latLng = new LatLng(latitude, longitude);
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .icon(icon).title(stationName));
        // The camera jumps, without animation, to zoom 10.2 centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom
                (latLng, 10.2f));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("station_name")) {
                stationName = intent.getStringExtra("station_name");
            } else {
                // A missing name becomes an empty string, so the header and the marker title are
                // never null.
                stationName = "";
            }
            if(intent.hasExtra("lat") && intent.hasExtra("lag")) {
                // Both coordinates are read together or not at all, so a single key on its own is
                // ignored.
                latitude = intent.getDoubleExtra("lat", 51.50015240);
                longitude = intent.getDoubleExtra("lag", -0.12623620);
            }
            mobilePayEnabled = intent.getBooleanExtra("is_mobile_pay_enabled", false);

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
