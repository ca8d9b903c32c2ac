/*
 * Lets the user choose one car wash, or none, for the current pump visit and stores the choice in
 * the application singleton. onCreate restores the previously stored index, parses the pump's
 * store data from an intent extra, and builds the list with a fixed no-car-wash entry at index 0
 * followed by the first resource's items. The adapter reports taps to onItemSelected, which moves
 * the single selection and relabels the button. On OK, submitSelection saves the index and, for a
 * real car wash, a SelectedResource built from the chosen item, then returns the item name; cancel
 * returns RESULT_CANCELED and saves nothing.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.CarWashAdapter;
import com.obrelia.mpl.adapter.CustomLayoutManager;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.pump.Item;
import com.obrelia.mpl.model.pump.ItemList;
import com.obrelia.mpl.model.pump.ResourceList;
import com.obrelia.mpl.model.pump.SelectedResource;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;

import java.util.ArrayList;
import java.util.List;

public class MplAddCarWashActivity extends MplCoreActivity implements View.OnClickListener
        , CarWashAdapter.OnItemSelectedListener {

    private TextView headerText;
    private TextView headerLeftText;
    private MplButton okButton = null;
    private RecyclerView carWashList = null;
    private CarWashAdapter adapter = null;
    private ResponseData responseData;
    private List<Item> items;
    /**
     * Index into items of the current choice; 0 is the no-car-wash entry.
     */
    private int selectedIndex;
    /**
     * Index stored from an earlier visit, or -1 when none was stored; used only to restore the
     * checked row when the list is loaded.
     */
    private int initialSelection = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        Context newContext = Sydalio.wrap(newBase);
        super.attachBaseContext(newContext);
    }

    private void setupViews() {
        // Brands A and E use the service-facility status bar colour and a transparent header, when
        // the layout has a header container.
        if (UiUtils.isBrandA() || UiUtils.isBrandE()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
            RelativeLayout headerLyt = (RelativeLayout) findViewById(R.id.header_lyt);
            if (headerLyt != null) {
                headerLyt.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        headerText = (TextView) findViewById(R.id.header_text);
        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        headerLeftText.setVisibility(View.VISIBLE);
        headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        String stringToLocalize = Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt);
        Sydalio.setText(headerLeftText, stringToLocalize);
        okButton = (MplButton) findViewById(R.id.add_car_wash_ok_btn);
        carWashList = (RecyclerView) findViewById(R.id.add_wash_car_list);
        carWashList.setHasFixedSize(true);
        CustomLayoutManager layoutManager = new CustomLayoutManager(getApplicationContext(), LinearLayoutManager
                .VERTICAL, false);
        carWashList.setLayoutManager(layoutManager);
        okButton.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);
    }

    /**
     * The list is cleared first so it starts with exactly one no-car-wash entry, priced from the
     * zero_txn_amount string; Double.valueOf throws NumberFormatException if that localized string
     * is not a plain number.
     */
    private void loadCarWashItems(ResponseData responseData){
        items.clear();
        Item noCarWashItem = new Item();
        noCarWashItem.setIsSelected(true);
        noCarWashItem.setItemName(Sydalio.getStringNoDefaultValue(this, R.string.no_car_wash));
        String payAmount = Sydalio.getStringNoDefaultValue(this, R.string.zero_txn_amount);
        noCarWashItem.setItemPrice(Double.valueOf(payAmount));
        items.add(noCarWashItem);
        if(responseData != null) {
            List<ResourceList> resourceLists = responseData.getResourceList();
            if (resourceLists != null && resourceLists.size() > 0) {
                // Only the first resource is used; any further resources in the response are
                // ignored.
                ResourceList resourceList = resourceLists.get(0);
                ItemList itemList = resourceList.getItemList();
                if(itemList != null) {
                    items.addAll(itemList.getItem());
                }
                // With a stored index, exactly that row is checked and all others, including the
                // no-car-wash row, are cleared, so a stored 2 checks the second car wash; with -1
                // the loop is skipped and the flags already on the items stay as they are.
                if(initialSelection != -1) {
                    for (int i = 0; i < items.size(); i++) {
                        if (i == initialSelection) {
                            items.get(i).setIsSelected(true);
                        } else {
                            items.get(i).setIsSelected(false);
                        }
                    }
                }
            }
        }
        // A new adapter is built on each load, and the selection listener is set through a static
        // method of the adapter class.
        adapter = new CarWashAdapter(items, getApplicationContext());
        carWashList.setAdapter(adapter);
        CarWashAdapter.setItemSelectedListener(this);
    }

    private void submitSelection(){
        SelectedResource selectedResource = new SelectedResource();
        ItemList itemList = new ItemList();
        List<Item> selectedCarWash = new ArrayList<>();
        // Index 0 means no car wash: any previously stored SelectedResource is cleared and only
        // the name is returned.
        if(items != null && selectedIndex == 0) {
                FirstFuelApplication.getInstance().setCarWashIndex(selectedIndex);
                FirstFuelApplication.getInstance().setSelectedResource(null);
                Item item = items.get(selectedIndex);
                Intent intent = new Intent();
                intent.putExtra("SELECTED_CAR_WASH", item.getItemName());
                setResult(RESULT_OK, intent);
        }else if(items != null){
            // Indexes above 0 exist only when the response had a resource list, so responseData
            // and its first resource are present on this path. The chosen item's fields are copied
            // into a new Item, which becomes the single entry of a SelectedResource carrying that
            // first resource's id and name and marked available.
            FirstFuelApplication.getInstance().setCarWashIndex(selectedIndex);
            Item item = items.get(selectedIndex);
            Item newItem = new Item();
            newItem.setItemDescription(item.getItemDescription());
            newItem.setId(item.getId());
            newItem.setItemName(item.getItemName());
            newItem.setItemPrice(item.getItemPrice());
            newItem.setPosCode(item.getPosCode());
            newItem.setPosCodeModifier(item.getPosCodeModifier());
            newItem.setPosCodeFormat(item.getPosCodeFormat());
            newItem.setUnitOfMeasurement(item.getUnitOfMeasurement());
            newItem.setProductCode(item.getProductCode());
            selectedCarWash.add(newItem);
            itemList.setItem(selectedCarWash);
            selectedResource.setItemList(itemList);
            List<ResourceList> resourceList = responseData.getResourceList();
            selectedResource.setId(resourceList.get(0).getId());
            selectedResource.setName(resourceList.get(0).getName());
            selectedResource.setAvailable(true);
            FirstFuelApplication.getInstance().setSelectedResource(selectedResource);
            Intent intent = new Intent();
            intent.putExtra("SELECTED_CAR_WASH", item.getItemName());
            setResult(RESULT_OK, intent);
        }
    }

    @Override
    public void onClick(View v) {
        int resID = v.getId();
        if (resID == R.id.add_car_wash_ok_btn) {
            submitSelection();
            finish();
        }else if (resID == R.id.header_left_txt) {
            // Cancel leaves the stored index and SelectedResource as they were.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_carwash_lyt);
        setupViews();
        items = new ArrayList<>();
        int previousIndex = FirstFuelApplication.getInstance().getCarWashIndex();
        initialSelection = previousIndex;
        // A stored -1 becomes selection 0, the no-car-wash row.
        selectedIndex = previousIndex == -1? 0: previousIndex;
        //initially selecting the one that's already selected.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("PumpInfoUsingGeoLocation")) {
            String storeInfo = bundle.getString("PumpInfoUsingGeoLocation");
            responseData = JsonUtils.fromJson(storeInfo, ResponseData.class);
        }
        loadCarWashItems(responseData);
        // Clamped after loading: a stored 3 with only a no-car-wash row and two car washes (size
        // 3) falls back to 0.
        if (selectedIndex >= items.size()) {
            selectedIndex = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String stringToLocalize = Sydalio.getStringNoDefaultValue(this.getResources(), R.string.add_car_wash_text);
        Sydalio.setText(headerText, stringToLocalize);
    }

    @Override
    public void onItemSelected(int index) {
        if(items == null || items.isEmpty()){
            return;
        }
        // The previous row is unchecked before the new one is checked, so moving the choice keeps
        // a single checked row while selectedIndex points at it.
        items.get(selectedIndex).setIsSelected(false);
        items.get(index).setIsSelected(true);
        selectedIndex = index;
        // Row 0 labels the button as continue and any car wash as add; notifyDataSetChanged
        // redraws every row so both changed rows update.
        if(index == 0){
            Sydalio.setText(okButton, Sydalio.getStringNoDefaultValue(this, R.string.continue_btn));
        }else {
            Sydalio.setText(okButton, Sydalio.getStringNoDefaultValue(this, R.string.add_card_wash_btn_txt));
        }
        adapter.notifyDataSetChanged();
    }
}
