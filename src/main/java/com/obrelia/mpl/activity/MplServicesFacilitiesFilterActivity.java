/*
 * Lets the user tick service and facility filters, and hands the result back through the
 * FirstFuelApplication singleton. onCreate copies the stored selections into a local map, then
 * builds one model per filter key from the application's parallel key and display-text lists,
 * marking the ones already chosen. Row taps arrive in onServicesFilterItemClick, which toggles the
 * model and keeps the count on the apply button current. Apply replaces the stored map with the
 * local one, recomputes the global filter-applied flag and returns RESULT_OK. Cancel sets the
 * reset flag and leaves the stored selections in place.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.FilterAdapter;
import com.obrelia.mpl.model.fuelfinder.ServicesFacilitiesFilterModel;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This activity class is media to selects filter preferences & on selections save in application class object
 * selects filter value & based-on filter UI updates
 */
public class MplServicesFacilitiesFilterActivity extends MplCoreActivity implements View.OnClickListener, FilterAdapter.FilterItemListener
{
    private TextView titleText;
    private Button applyButton = null;
    private RecyclerView filterList = null;
    private ImageButton headerRightButton;
    private TextView cancelText;
    private int pendingCount = 0;
    private FilterAdapter filterAdapter = null;
    private List<ServicesFacilitiesFilterModel> filterModels = null;
    private ServicesFacilitiesFilterModel selectedModel;
    /**
     * Number of ticked rows shown on the apply button. loadFilterItems recounts it from scratch,
     * and after that each tap moves it by one.
     */
    private int selectedCount = 0;
    /**
     * Working copy of the selections, shared with FilterAdapter. onCreate replaces it with a fresh
     * map filled from the application's map, so edits stay local until apply.
     */
    private HashMap<String, Boolean> selectedFilters = new HashMap<>();
    /**
     * Becomes true on the first tap and stays true. updateFilterState uses it to tell an untouched
     * empty selection from one the user emptied.
     */
    private boolean filterChanged = false;
    /**
     * Display texts of the rows ticked in this session; a text is removed again when its row is
     * unticked.
     */
    private ArrayList<String> selectedKeys = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Closes the screen without applying the filters.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    /**
     * Handles the cancel and apply buttons.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.header_left_txt || v.getId() == R.id.header_back_btn) {
            UiUtils.hideKeyboard((Context) this, (View)cancelText);
            // Marks that the screen was left by cancel; setupViews cleared this flag when the
            // screen opened.
            FirstFuelApplication.getInstance().setFilterReset(true);
            // Runs before leaving, so an empty stored map counts as a filter applied, the same
            // outcome as applying an untouched empty selection.
            updateFilterFlag();
            onBackPressed();
        }
        else if (v.getId() == R.id.serv_fac_apply_filter_btn)
        {
            UiUtils.hideKeyboard((Context) this, (View)applyButton);
            // The map currently held by the application is emptied first, then the local copy is
            // handed over in its place.
            clearFilterSelections();
            FirstFuelApplication.getInstance().setSelectedFilters(selectedFilters);
            Iterator<Map.Entry<String, Boolean>> entries = selectedFilters.entrySet().iterator();
            // The flag is first reset to false and then set by updateFilterState. The loop
            // afterwards forces it true if any entry is true, so entries {A:false, B:true} end
            // with the flag true whatever updateFilterState decided.
            FirstFuelApplication.getInstance().setFilterApplied(false);
            // Reads the map just handed to the application; an empty map yields true only if no
            // row was tapped in this session.
            updateFilterState();
            while (entries.hasNext())
            {
                Map.Entry<String, Boolean> entry = entries.next();
                if (entry.getValue()) {
                    FirstFuelApplication.getInstance().setFilterApplied(true);
                    break;
                }
            }
            // Analytics only; the selections are already stored at this point.
            saveSelectedFilters();
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    /**
     * on create initialize all views when render the screen
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_by_lyt);
        selectedFilters = new HashMap<>();
        // A null stored map leaves the local copy empty, so no row starts ticked.
        if (FirstFuelApplication.getInstance().getSelectedFilters() != null) {
            selectedFilters.putAll(FirstFuelApplication.getInstance().getSelectedFilters());
        }
        setupViews();
        loadFilterItems();
    }

    /**
     * when resume the activity set string value for component
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        Sydalio.setText(titleText, Sydalio.getStringNoDefaultValue(getResources(), R.string.station_fliter_screen_title));
    }

    /**
     * method initialize all view elements
     */
    private void setupViews()
    {
        if (UiUtils.isLollipopOrAbove()
                || UiUtils.isKitKat()
                || UiUtils.isGalaxyS6Edge()
                || UiUtils.isNexus5X()) {
            UiUtils.setStatusBarColor(MplServicesFacilitiesFilterActivity.this, R.color.service_facility_status_bar_color);
        }

        //Resetting fuel filter reset flag when activity is initialized.
        FirstFuelApplication.getInstance().setFilterReset(false);
        titleText = (TextView) findViewById(R.id.header_text);
        applyButton = (Button) findViewById(R.id.serv_fac_apply_filter_btn);
        Map<String, Boolean> selectedMap = FirstFuelApplication.getInstance().getSelectedFilters();

        // With stored selections the button first shows a count of 1, and then selectedCount takes
        // the map size. loadFilterItems resets the count to 0 and relabels the button for each
        // matching row. If two of three stored keys match, for example, the label ends on a count
        // of 2.
        if (selectedMap != null && selectedMap.size() > 0) {
            selectedCount = selectedCount + 1;
            String selectedOct = Sydalio.getQuantityStringNoDefaultValue(getResources(), R.plurals.apply_filter_btn, selectedCount, selectedCount);
            Sydalio.setText(applyButton, selectedOct);
            selectedCount = (selectedMap.size());
        }
        else
        {
            Sydalio.setText(applyButton, Sydalio.getStringNoDefaultValue(this, R.string.apply_btn));
        }
        filterList = (RecyclerView) findViewById(R.id.serv_fac_filter_by_list);
        filterList.setHasFixedSize(true);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        filterList.setLayoutManager(lm);
        filterModels = new ArrayList<>();
        // filterModels is filled afterwards by loadFilterItems, into this same list object.
        filterAdapter = new FilterAdapter(this, filterModels, selectedFilters);
        filterList.setAdapter(filterAdapter);
        // Registered through a static method on FilterAdapter; row taps come back to this activity
        // through onServicesFilterItemClick.
        FilterAdapter.registerFilterListener(this);
        headerRightButton = (ImageButton) findViewById(R.id.header_right_btn);
        cancelText = (TextView) findViewById(R.id.header_left_txt);
        applyButton.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        headerRightButton.setOnClickListener(this);
        // The header's right button is hidden, and the left cancel text is shown in its place.
        headerRightButton.setVisibility(View.GONE);
        cancelText.setVisibility(View.VISIBLE);
        Sydalio.setText(cancelText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));
        cancelText.setTextColor(ContextCompat.getColor(this,R.color.colorLink));

        /** Analytics tracker added for track the screen view for service and facility filter screen*/
        new AnalyticsTracker().init(getApplicationContext());
        new AnalyticsTracker().trackScreen(AppConstants.SERVICES_FILTER_PAGE_NAME,AppConstants.SERVICES_FILTER_SECTION,true);
    }

    /**
     * Track analytics each selected filter value
     */
    private void saveSelectedFilters()
    {
        StringBuilder fuelCategories = new StringBuilder();

        // Walks the models rather than the map, so only keys present in the current filter list
        // are reported.
        for (int index = 0; index < filterModels.size(); index++)
        {
            ServicesFacilitiesFilterModel model = filterModels.get(index);
            if (model != null && model.isSelected()) {
                String fuelCategory = model.getServicesFilterCategory();
                // Each category is appended with a trailing space, so two picks give "x y " with
                // the final space kept.
                fuelCategories.append(UiUtils.toAnalyticsValue(fuelCategory) + " ");
            }
        }
        if(fuelCategories.length() > 0) {
            new AnalyticsTracker().init(getApplicationContext());
            new AnalyticsTracker().trackServiceFilters(fuelCategories.toString(), true);
        }
    }

    /**
     * This method sets the filter flag when no filter is stored
     */
    private void updateFilterFlag()
    {
        Map<String, Boolean> selectedMap = FirstFuelApplication.getInstance().getSelectedFilters();
        // Only an empty, non-null map sets the flag; a non-empty or null map leaves it unchanged.
        if (selectedMap != null && selectedMap.size() == 0) {
            FirstFuelApplication.getInstance().setFilterApplied(true);
        }
    }

    /**
     * update filter selections
     */
    private void updateFilterState()
    {
        Map<String, Boolean> selectedMap = FirstFuelApplication.getInstance().getSelectedFilters();
        // An empty map with no taps gives true, and an empty map after any tap gives false. Any
        // non-empty map gives false, though the apply loop may still raise the flag to true.
        if (selectedMap != null && selectedMap.size() == 0) {
            if (!filterChanged) {
                FirstFuelApplication.getInstance().setFilterApplied(true);
            }
            else {
                FirstFuelApplication.getInstance().setFilterApplied(false);
            }
        }
        else {
            FirstFuelApplication.getInstance().setFilterApplied(false);
        }
    }

    /**
     * clear filter selections
     */
    private void clearFilterSelections()
    {
        // Calls clear() directly on the result of getSelectedFilters(), so that getter must return
        // a map here.
        FirstFuelApplication.getInstance().getSelectedFilters().clear();
    }

    /**
     * Builds the filter items and marks the stored selections
     */
    private void loadFilterItems()
    {
        filterModels.clear();
        // Keys and display texts are parallel lists read by the same index, so the values list
        // needs at least as many entries as the keys list.
        ArrayList<String> filterList = FirstFuelApplication.getInstance().getFuelFilterKeys();
        ArrayList<String> htmlList = FirstFuelApplication.getInstance().getFuelFilterValues();


        selectedCount = 0;

        for (int index = 0; index < filterList.size(); index++)
        {
            ServicesFacilitiesFilterModel model = new ServicesFacilitiesFilterModel();
            model.setServicesFilterCategory(filterList.get(index));
            // The key goes into the category field and the HTML-decoded display text into the
            // filter-key field. Html.fromHtml turns entities such as &reg; into their characters.
            model.setServicesFilterKey(String.valueOf(Html.fromHtml(htmlList.get(index))));//to handle special characters like ® insted of be it &reg;
            // A stored key also matches with one trailing space appended, so "Car Wash " in the
            // map ticks the "Car Wash" row.
            if ((selectedFilters != null && selectedFilters.containsKey(filterList.get(index))) || selectedFilters.containsKey(filterList.get(index) + " "))
            {
                model.setIsSelected(true);
                selectedCount = selectedCount + 1;
                String selectedOct = Sydalio.getQuantityStringNoDefaultValue(getResources(), R.plurals.apply_filter_btn, selectedCount, selectedCount);
                Sydalio.setText(applyButton, selectedOct);

            }
            else
            {
                model.setIsSelected(false);
            }
            filterModels.add(model);
        }
    }

    /**
     * Toggles the selection of a filter item and updates the apply button
     * @param position index of the selected model from list
     */
    @Override
    public void onServicesFilterItemClick(int position)
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ContextCompat.checkSelfPermission(MplServicesFacilitiesFilterActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MplServicesFacilitiesFilterActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        filterChanged = true;
        // Unticking decrements the count and drops the row's text from selectedKeys if it is
        // there; ticking increments the count and appends the text.
        if (filterModels.get(position).isSelected()) {
            filterModels.get(position).setIsSelected(false);
            selectedCount = selectedCount - 1;
            if (selectedKeys.size() > 0 && selectedKeys.contains(filterModels.get(position).getServicesFilterKey())) {
                selectedKeys.remove(filterModels.get(position).getServicesFilterKey());
            }
        }
        else {
            filterModels.get(position).setIsSelected(true);
            selectedCount = selectedCount + 1;
            selectedKeys.add(filterModels.get(position).getServicesFilterKey());
        }
        // At zero the plain apply label returns instead of a count; for example, unticking the
        // only selected row shows the plain label.
        if (selectedCount > 0)
        {
            String selectedOct = Sydalio.getQuantityStringNoDefaultValue(getResources(), R.plurals.apply_filter_btn, selectedCount, selectedCount);
            Sydalio.setText(applyButton, selectedOct);
        }
        else {
            Sydalio.setText(applyButton, Sydalio.getStringNoDefaultValue(this, R.string.apply_btn));
        }
        selectedModel = filterModels.get(position);
        // Redraws only the tapped row, so its tick matches the model.
        filterAdapter.notifyItemChanged(position);
    }
}
