/*
 * Lets the user pick a postal address from search results and hands it back to the calling
 * activity through setResult. Each search goes either to the app's own lookup endpoint or to
 * Google Places autocomplete, chosen on every call by the app config's isAddressSearchByGoogle
 * flag. Lookup results fill lookUpResults and autocomplete results fill filteredResults, and one
 * AddressAdapter shows whichever list is current. Tapping a row reaches onAddressSelected, which
 * marks that row and keeps it in selectedResult or selectedFilteredResult. Confirming returns a
 * lookup Result as a parcelable, or geocodes an autocomplete description first and returns the
 * first geocoding result as JSON along with derived address lines.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.AddressAdapter;
import com.obrelia.mpl.model.addresslookup.AddressLookUp;
import com.obrelia.mpl.model.addresslookup.AutoCompleteResults;
import com.obrelia.mpl.model.addresslookup.FilteredResult;
import com.obrelia.mpl.model.addresslookup.Predictions;
import com.obrelia.mpl.model.addresslookup.Result;
import com.obrelia.mpl.model.reversegeocoding.GeocodingResult;
import com.obrelia.mpl.model.reversegeocoding.Results;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.StickyHeaders;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * Handles its own view clicks and row taps. Row taps arrive because initViews registers this
 * activity through AddressAdapter's static setItemClickListener, so every adapter created later
 * reports back here.
 */
public class MplAddressLookUpActivity extends MplCoreActivity implements View.OnClickListener, AddressAdapter.OnItemClickListener {

    private MplButton selectButton = null;
    private RecyclerView addressRecyclerView = null;
    private AddressAdapter addressAdapter = null;
    /**
     * Rows shown in lookup mode. showLookupResults replaces the whole list, so adapter positions
     * index into it only while lookup mode is active.
     */
    private List<Result> lookUpResults = new ArrayList<>();
    /**
     * Index of the last tapped row, used to clear that row's flag on the next tap. It is saved and
     * restored with the instance state and checked against the size of the current list before
     * use, because a newer search may have produced a shorter list.
     */
    private int previousPosition = 0;
    private RelativeLayout addressListLayout;
    private RelativeLayout noResultLayout;
    private RelativeLayout searchLayout;
    private EditText searchEditText;
    private TextView headerTitle, headerRightTxt, noAddressFoundTxt, noResultSearchTxt,
            addressTv, enterManuallyTxt, addressSearchTv;
    private LinearLayout noResultLinearLayout;
    private ImageView closeImage, searchIcon;
    private ImageButton backButton;
    private String postalCode;
    /**
     * One entry per autocomplete prediction. searchGoogleAutocomplete clears it before each
     * response is filtered, so entries from two queries are never mixed.
     */
    private ArrayList<FilteredResult> filteredResults = new ArrayList<>();
    private List<Results> geocodingResults;
    private Results selectedGeocodingResult;
    private FilteredResult selectedFilteredResult;
    /**
     * Starts empty and is filled by buildFirstAddressLine. It is sent as the "addressLine2" extra
     * only when it is non-empty.
     */
    private String addressLine2 = "";
    /**
     * Returned under "address_lookup" as a parcelable. It is set to null whenever the search text
     * reaches five characters, so a new row must be tapped before it is filled again.
     */
    Result selectedResult;
    /**
     * True by default. It becomes false when UiUtils.useHeaderSelection() holds, and then the
     * header right text acts as the confirm control in place of the select button.
     */
    protected Boolean lookupSelectable = true;

    @Override
    public void onAddressSelected(int position) {
        // The select button is relabelled on every tap, not only on the first one.
        Sydalio.setText(selectButton, Sydalio.getStringNoDefaultValue(this, R.string.select_address_txt));
        // In header-selection mode the header text turns into an active, link-coloured confirm
        // control. updateHeaderButton greys it out again whenever new autocomplete results arrive.
        if (!lookupSelectable) {
            headerRightTxt.setVisibility(View.VISIBLE);
            headerRightTxt.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
            headerRightTxt.setEnabled(true);
        }
        // The mode is read again from the current app config, so positions point into
        // lookUpResults unless Google search is on. For example, if previousPosition is 3 and the
        // new list has 2 rows, the size check skips the clear and no index error occurs.
        if (!(FirstFuelApplication.getInstance().getAppConfig() != null && FirstFuelApplication.getInstance().getAppConfig().isAddressSearchByGoogle())) {
            if (lookupSelectable) {
                selectButton.setVisibility(View.VISIBLE);
            }
            if (previousPosition < lookUpResults.size()) {
                lookUpResults.get(previousPosition).setIsSelected(false);
            }
            lookUpResults.get(position).setIsSelected(true);
            selectedResult = lookUpResults.get(position);
        } else {
            if (previousPosition < filteredResults.size()) {
                filteredResults.get(previousPosition).setSelected(false);
            }
            filteredResults.get(position).setSelected(true);
            selectedFilteredResult = filteredResults.get(position);
        }
        selectButton.setEnabled(true);
        previousPosition = position;
        // A full refresh is used so that both the old row and the newly selected row redraw.
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide-back animation follows every exit from this screen, including the plain back
        // press.
        overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.header_back_btn:

                // The keyboard is hidden at once and again 100 ms later, just before the back
                // press runs, so it is closed before the screen leaves.
                UiUtils.hideKeyboard(this);

                backButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.hideKeyboard(MplAddressLookUpActivity.this, backButton);
                        onBackPressed();
                        overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                    }
                }, 100);

                break;

            case R.id.address_lookup_select_btn:
                // The launching intent is reused as the result, so the caller gets back its own
                // extras, such as POSTALCODE, plus the chosen address under "address_lookup".
                Intent resultIntent = getIntent();
                Bundle addressBundle = new Bundle();
                addressBundle.putParcelable("address_lookup", selectedResult);
                resultIntent.putExtras(addressBundle);
                setResult(RESULT_OK, resultIntent);
                finish();
                overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                break;

            // Both this tap and "enter manually" close the screen without calling setResult, so
            // the caller receives the default canceled result.
            case R.id.address_lookup_address_tv:
                finish();
                overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                break;

            case R.id.enter_manually:
                finish();
                overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                break;

            // An autocomplete pick with a non-empty description is geocoded first, and that
            // request finishes the screen asynchronously. Anything else returns selectedResult at
            // once, even when it is null.
            case R.id.header_right_txt:
                if (selectedFilteredResult != null
                        && selectedFilteredResult.getAddress() != null
                        && !TextUtils.isEmpty(selectedFilteredResult.getAddress())){
                    geocodeSelectedAddress();
                }
                else {
                    resultIntent = getIntent();
                    addressBundle = new Bundle();
                    addressBundle.putParcelable("address_lookup", selectedResult);
                    resultIntent.putExtras(addressBundle);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                    overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                }
                    // Runs on both paths, including the geocoding path, where the screen is still
                    // open while the request is in flight.
                    UiUtils.hideKeyboard(this);
                break;

            // Clearing the text triggers afterTextChanged with empty text. That shows the
            // no-result block, hides the select button and makes the close image invisible, and
            // the next line then sets it to GONE.
            case R.id.close_img:
                if (searchEditText != null)
                    Sydalio.setText(searchEditText, "");
                if (closeImage != null)
                    closeImage.setVisibility(View.GONE);
                    break;

            case R.id.address_search_icon:
                // The icon searches any non-blank text of any length, unlike typing, which needs
                // five trimmed characters. The query is passed untrimmed.
                if(searchEditText!=null
                        &&searchEditText.getText()!=null
                        &&!TextUtils.isEmpty(searchEditText.getText().toString())
                        &&!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                            searchAddress(searchEditText.getText().toString());
                        }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply the translated strings used throughout
        // this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_lookup_lyt);
        // Views must exist before handleIntentExtras runs, because it writes into searchEditText
        // and may start a search whose callbacks update the list views.
        initViews();
        handleIntentExtras();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the selected index comes back; the result lists are not saved, so the index serves
        // just the bounds-checked clear in onAddressSelected.
        previousPosition = savedInstanceState.getInt("previous_position");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is reset on every resume because a no-result autocomplete response replaces it
        // with the query text.
        Sydalio.setText(headerTitle, Sydalio.getStringNoDefaultValue(this, R.string.address_lookup_title));
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("previous_position", previousPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("previous_position", previousPosition);
    }

    private void initViews() {
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        // The mode is fixed first, because the editor action, the close icon and
        // updateHeaderButton further down depend on it.
        if(UiUtils.useHeaderSelection()){
            lookupSelectable = false;
        }
        searchEditText = findViewById(R.id.search_editText);
        addressListLayout = findViewById(R.id.address_list_lyt);
        noResultSearchTxt = findViewById(R.id.address_lookup_search_txt);
        noResultLayout = findViewById(R.id.no_result_lyt);
        noResultLinearLayout = findViewById(R.id.address_lookup_no_result_lyt);
        addressSearchTv = findViewById(R.id.address_search_tv);
        searchIcon = findViewById(R.id.address_search_icon);
        enterManuallyTxt = findViewById(R.id.enter_manually);
        searchLayout = findViewById(R.id.search_lyt);
        enterManuallyTxt.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        closeImage = findViewById(R.id.close_img);
        closeImage.setOnClickListener(this);
        headerRightTxt = findViewById(R.id.header_right_txt);
        Sydalio.setText(headerRightTxt, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1));

        // Drives the live search: each edit either starts a new search or shows the no-result
        // state.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text is used only for the close and search icon state at the end.
                String strText = s.toString().trim();
                // A search starts only when the trimmed text has at least five characters. For
                // example, "AB12 " trims to four characters and does not search, while "AB12 3"
                // does.
                if (!TextUtils.isEmpty(searchEditText.getText().toString())
                        && !TextUtils.isEmpty(searchEditText.getText().toString().trim())
                        && searchEditText.getText().toString().trim().length() >= 5) {
                    // The old selection is dropped and the confirm controls are disabled before
                    // the new search, so the user must pick again from fresh results.
                    selectButton.setEnabled(false);
                    if (!lookupSelectable) {
                        headerRightTxt.setEnabled(false);
                    }
                    selectedResult = null;
                    selectedFilteredResult = null;
                    headerRightTxt.setTextColor(getResources().getColor(R.color.transaction_history_text_color));
                    searchAddress(searchEditText.getText().toString());

                    // Clears flags on the previous lookup rows. The lookup response later replaces
                    // the list with a new one.
                    if (lookUpResults != null && lookUpResults.size() > 0) {
                        for (Result result : lookUpResults) {
                            result.setIsSelected(false);
                        }
                    }

                } else {
                    // For text that is too short, the list is hidden and the no-result block shows
                    // the text in quotes. The quoted label is made visible only when the text is
                    // not blank.
                    if (!TextUtils.isEmpty(searchEditText.getText().toString())
                            && !TextUtils.isEmpty(searchEditText.getText().toString().trim()))
                        addressSearchTv.setVisibility(View.VISIBLE);
                    addressRecyclerView.setVisibility(View.GONE);
                    noResultLinearLayout.setVisibility(View.VISIBLE);
                    Sydalio.setText(addressSearchTv, Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this, R.string.no_result, "\"" + searchEditText.getText().toString() + "\""));
                    noResultLayout.setVisibility(View.GONE);
                    Sydalio.setText(noAddressFoundTxt, Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this, R.string.address_look_up_no_address_found));
                    noAddressFoundTxt.setVisibility(View.GONE);
                    selectButton.setVisibility(View.GONE);
                }
                // Blank input such as "   " trims to length 0, so it counts as empty for the close
                // and search icons.
                if (strText.length() > 0) {
                    closeImage.setVisibility(View.VISIBLE);
                    searchIcon.setImageResource(R.drawable.search_enable);
                } else if (strText.length() == 0) {
                    closeImage.setVisibility(View.INVISIBLE);
                    searchIcon.setImageResource(R.drawable.search_disable);
                }
            }
        });

        headerTitle = findViewById(R.id.header_text);
        selectButton = findViewById(R.id.address_lookup_select_btn);
        addressTv = findViewById(R.id.address_lookup_address_tv);
        noAddressFoundTxt = findViewById(R.id.address_lookup_tv);
        addressRecyclerView = findViewById(R.id.address_lookup_list);
        final FrameLayout headerLayout = findViewById(R.id.flContainer);
        addressRecyclerView.setHasFixedSize(true);
        // The application context is used for the layout manager rather than the activity.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        addressRecyclerView.setLayoutManager(linearLayoutManager);
        AddressAdapter.setItemClickListener(this);
        backButton = findViewById(R.id.header_back_btn);
        backButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        headerRightTxt.setOnClickListener(this);
        addressTv.setOnClickListener(this);
        // Stays disabled until onAddressSelected enables it after a row tap.
        selectButton.setEnabled(false);

        StickyHeaders.with(addressRecyclerView)
                .setHeader(R.id.header_layout, headerLayout)
                .setHeaderHeight(R.dimen.sticky_header_height_code)
                .apply();
        if(UiUtils.useHeaderSelection()){
            // In header-selection mode the keyboard's Done key confirms like the header text, and
            // the select button's enabled state stands for "a row is selected". Other editor
            // actions return false so the default handling runs.
            searchEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = true;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if(selectButton!=null
                                &selectButton.isEnabled()){
                            // An autocomplete pick with a blank description does nothing here
                            // apart from hiding the keyboard.
                            if (selectedFilteredResult != null) {
                                if (!TextUtils.isEmpty(selectedFilteredResult.getAddress())){
                                    geocodeSelectedAddress();
                                }

                            } else {
                                Intent resultIntent = getIntent();
                                Bundle addressBundle = new Bundle();
                                addressBundle.putParcelable("address_lookup", selectedResult);
                                resultIntent.putExtras(addressBundle);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                            }
                        }
                        UiUtils.hideKeyboard(MplAddressLookUpActivity.this);
                    } else {

                        handled = false;
                    }
                    return handled;
                }
            });
            closeImage.setImageResource(R.drawable.ic_close_button);
        }
        // Shows the header confirm text greyed and disabled from the start, until a row is tapped.
        if(!lookupSelectable){
            updateHeaderButton();
        }
    }

    /**
     * Builds a Places Autocomplete JSON request with the URL-encoded query, a country component of
     * uk and the API key from resources, passing the full URL to the service. The call is created
     * first but sent only when the network is available; otherwise an error dialog appears.
     */
    private void searchGoogleAutocomplete(final String searchQuery) {
        String googlePlacesUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/";
        final Call<AutoCompleteResults> autocompleteCall =
                ApiClient.getService("").getAutocompleteResults(googlePlacesUrl + "json?input=" +
                        Uri.encode(searchQuery)+"&components=country:uk&key=" +
                        Sydalio.getStringNoDefaultValue(this, R.string.google_maps_place_api_key));
        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this);
            autocompleteCall.enqueue(new Callback<AutoCompleteResults>() {
                @Override
                public void onResponse(Call<AutoCompleteResults> call, Response<AutoCompleteResults> response) {
                    // Progress is hidden in both callbacks. If the body is null, the screen is
                    // left as it was.
                    UiUtils.hideProgress();
                    if (response != null && response.body() != null) {
                        AutoCompleteResults autoCompleteResults = response.body();
                        // Cleared before filtering so the list holds only this response's
                        // predictions.
                        if (filteredResults != null) {
                            filteredResults.clear();
                        }
                        filterPredictions(autoCompleteResults, searchQuery);
                        // Non-empty results get a new adapter with a null lookup list. The header
                        // control is reset to disabled until a row is tapped.
                        if (filteredResults != null && !filteredResults.isEmpty()) {
                            addressAdapter = new AddressAdapter(MplAddressLookUpActivity.this, null, filteredResults);
                            addressRecyclerView.setAdapter(addressAdapter);
                            updateHeaderButton();
                        }
                        else {
                            // Also covers a non-OK status, which filterPredictions ignores and so
                            // leaves the list empty. The search box is hidden and the title shows
                            // the query.
                            addressListLayout.setVisibility(View.GONE);
                            noResultLayout.setVisibility(View.VISIBLE);
                            Sydalio.setText(noResultSearchTxt, Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this, R.string.no_result, searchQuery));
                            searchLayout.setVisibility(View.GONE);
                            Sydalio.setText(headerTitle, searchQuery);
                        }
                    }
                }

                @Override
                public void onFailure(Call<AutoCompleteResults> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddressLookUpActivity.this, t.getMessage(),"AddressLookupScreen");
                }
            });
        } else {
            showErrorDialog(Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Non-cancelable dialog whose single button only dismisses it.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        alertDialogBuilder.setMessage(errorMessage).setCancelable(false);
        alertDialogBuilder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    // Takes the first comma-separated part as line 1; long addresses also append their second part to line 2.
    private String buildFirstAddressLine() {
        String addressLine1 = "";
        // Reads selectedFilteredResult, so it is called only from the geocoding response that
        // follows an autocomplete pick.
        String address = selectedFilteredResult.getAddress();
        if (!TextUtils.isEmpty(address)) {
            String[] field = address.split(",");
            if (field != null && field.length > 2) {
                addressLine1 += field[0];
                if (field.length > 4) {
                    addressLine2 += field[1];
                }
            } else if (field != null && field.length > 0) {
                for (String line : field) {
                    addressLine1 += line;
                }
            }
        }
        return addressLine1;
    }

    /**
     * Geocodes the selected description with the URL-encoded address and the API key. A successful
     * response returns the first result as a JSON string under "address_lookup", so that key
     * carries a String here but a parcelable in lookup mode.
     */
    private void geocodeSelectedAddress(){
        String googleGeoCodeUrl = "https://maps.googleapis.com/maps/api/geocode/";
        final Call<GeocodingResult> geocodingCall =
                ApiClient.getService("").getGeocodingResult(googleGeoCodeUrl + "json?&address=" +
                        Uri.encode(selectedFilteredResult.getAddress())+"&sensor=false&key=" +
                        Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this, R.string.google_maps_place_api_key));

        if (UiUtils.isNetworkAvailable(MplAddressLookUpActivity.this)) {
            UiUtils.showProgress(MplAddressLookUpActivity.this);
            geocodingCall.enqueue(new Callback<GeocodingResult>() {
                @Override
                public void onResponse(Call<GeocodingResult> call, Response<GeocodingResult> response) {
                    UiUtils.hideProgress();
                    // A null body leaves the screen open with only the progress hidden.
                    if (response != null && response.body() != null) {
                        GeocodingResult geocodingResult = response.body();
                        // The status must equal "OK", ignoring case. Any other status, or an empty
                        // result list, finishes without setResult, so the caller sees a canceled
                        // result.
                        if (!TextUtils.isEmpty(geocodingResult.getStatus()) && geocodingResult.getStatus().equalsIgnoreCase(
                                "OK")) {
                            geocodingResults = geocodingResult.getResults();
                            if (geocodingResults != null && !geocodingResults.isEmpty()) {
                                selectedGeocodingResult = geocodingResults.get(0);
                                Intent resultIntent = getIntent();
                                Bundle addressBundle = new Bundle();
                                // Called before the extras are filled, because it also fills
                                // addressLine2, which is read two lines later.
                                String addressLine1 = buildFirstAddressLine();
                                addressBundle.putString("address_lookup", JsonUtils.toJson(selectedGeocodingResult));
                                if(!TextUtils.isEmpty(addressLine1))
                                    addressBundle.putString("addressLine1",addressLine1);
                                if(!TextUtils.isEmpty(addressLine2))
                                    addressBundle.putString("addressLine2",addressLine2);
                                resultIntent.putExtras(addressBundle);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                                overridePendingTransition(R.anim.push_in_from_left_right, R.anim.push_out_from_right_left);
                            } else {
                                finish();
                            }
                        }else{
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure(Call<GeocodingResult> call, Throwable t) {
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddressLookUpActivity.this, t.getMessage(),"AddressLookupScreen");
                }
            });
        } else {
            showErrorDialog(Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this,
                    R.string.network_error_prompt2));
        }
    }

    /**
     * Puts the header control back to its grey, disabled label and hides the no-result layout. It
     * is called for new autocomplete results and, in header-selection mode, during setup;
     * onAddressSelected enables it again.
     */
    private void updateHeaderButton(){
        Sydalio.setText(headerRightTxt, Sydalio.getStringNoDefaultValue(this, R.string.transaction_history_btn1));
        headerRightTxt.setEnabled(false);
        headerRightTxt.setVisibility(View.VISIBLE);
        headerRightTxt.setTextColor(getResources().getColor(R.color.transaction_history_text_color));
        headerRightTxt.setOnClickListener(this);
        noResultLayout.setVisibility(View.GONE);
    }

    private void handleIntentExtras() {
        // A POSTALCODE extra prefills the search box, puts the cursor after the text and starts a
        // search in the configured mode straight away.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("POSTALCODE")) {
            postalCode = extras.getString("POSTALCODE");
            if (FirstFuelApplication.getInstance().getAppConfig() != null &&
                    FirstFuelApplication.getInstance().getAppConfig().isAddressSearchByGoogle()) {
                if (searchEditText != null) {
                    Sydalio.setText(searchEditText, postalCode);
                    searchEditText.setSelection(postalCode.length());
                }
                searchGoogleAutocomplete(postalCode);

            } else {
                Sydalio.setText(searchEditText,postalCode);
                searchEditText.setSelection(postalCode.length());
                lookupAddress(postalCode);
            }
        }

        // Independent of the postal code: when from_registration_flow is set,
        // IS_ADD_PAY_FIRST_TIME is cleared.
        if (PreferenceStore.getInstance(this).getBoolean("from_registration_flow")) {
            PreferenceStore.getInstance(this).putBoolean("IS_ADD_PAY_FIRST_TIME", false);
        }
    }
    private void searchAddress(String query){
        // The config is read on each call, so the mode follows the config at the time of the
        // search.
        if (FirstFuelApplication.getInstance().getAppConfig() != null &&
                FirstFuelApplication.getInstance().getAppConfig().isAddressSearchByGoogle()) {
            searchGoogleAutocomplete(query);
        } else {
            lookupAddress(query);
        }
    }

    /**
     * First shows the no-result state for the query. It then parses the error body as
     * AddressLookUp, and a code of "401" marks the session expired and shows the server's message.
     * A failure to read the body is only logged.
     */
    private void handleLookupError(Response<?> response, String query) {
        if (!TextUtils.isEmpty(searchEditText.getText().toString())
                && !TextUtils.isEmpty(searchEditText.getText().toString().trim())){
            addressSearchTv.setVisibility(View.VISIBLE);}
        addressRecyclerView.setVisibility(View.GONE);
        noResultLinearLayout.setVisibility(View.VISIBLE);
        Sydalio.setText(addressSearchTv, Sydalio.getStringNoDefaultValue(this, R.string.no_result, "\"" + query + "\""));
        noResultLayout.setVisibility(View.GONE);
        Sydalio.setText(noAddressFoundTxt, Sydalio.getStringNoDefaultValue(this, R.string.address_look_up_no_address_found));
        selectButton.setVisibility(View.GONE);
        AddressLookUp addressLookUp;
        String content;
        try {
            content = response.errorBody().string();
            addressLookUp = JsonUtils.fromJson(content, AddressLookUp.class);
            if (addressLookUp != null && addressLookUp.getCode() != null && addressLookUp.getCode().equals("401")) {
                FirstFuelApplication.getInstance().setSessionExpired(true);
                FirstFuelApplication.getInstance().showSessionExpired(MplAddressLookUpActivity.this, addressLookUp.getMessage());
            }
        } catch (IOException e) {
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    private void lookupAddress(final String query) {
        // The request body is built by RequestParams from the untrimmed query. With no network,
        // nothing is sent and an error dialog appears.
        final Call<AddressLookUp> addressLookUpCall = ApiClient.getService("").lookupAddress(RequestParams.buildAddressLookupRequest(query));
        if (UiUtils.isNetworkAvailable(MplAddressLookUpActivity.this)) {
            addressLookUpCall.enqueue(new Callback<AddressLookUp>() {
                @Override
                public void onResponse(Call<AddressLookUp> call, Response<AddressLookUp> response) {
                    // A canceled call leaves the screen through onBackPressed, and the rest of
                    // this callback still runs afterwards.
                    cancelIfCanceled(call);
                    if (response.body() != null) {
                        // A body means the list view is shown and the no-result views are hidden
                        // before the rows are filled.
                        addressRecyclerView.setVisibility(View.VISIBLE);
                        noResultLinearLayout.setVisibility(View.GONE);
                        addressSearchTv.setVisibility(View.GONE);
                        AddressLookUp addressLookUp = response.body();
                        showLookupResults(addressLookUp, response.message());
                    } else {
                        handleLookupError(response, query);
                        // Logs the HTTP code and message as an API error tagged with this class's
                        // simple name.
                        new AnalyticsTracker().init(MplAddressLookUpActivity.this);
                        new AnalyticsTracker().logApiError(MplAddressLookUpActivity.class.getSimpleName(),
                                String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<AddressLookUp> call, Throwable t) {
                    cancelIfCanceled(call);
                    UiUtils.hideProgress();
                    UiUtils.reportError(MplAddressLookUpActivity.this, t.getMessage(),"AddressLookupScreen");
                }
            });
        } else {
            showErrorDialog(Sydalio.getStringNoDefaultValue(MplAddressLookUpActivity.this, R.string.network_error_prompt2));
        }
    }

    private void showLookupResults(AddressLookUp addressLookUp, String message) {
        // Rows are shown only for code "2000"; any other code leaves the current adapter in place.
        // The new adapter receives both lists, with the lookup rows taken from the response.
        if ("2000".equalsIgnoreCase(addressLookUp.getCode())) {
            lookUpResults = addressLookUp.getResult();
            if (lookUpResults != null) {
                addressAdapter = new AddressAdapter(MplAddressLookUpActivity.this, lookUpResults, filteredResults);
                addressRecyclerView.setAdapter(addressAdapter);
            }
        }
    }


    /**
     * Keeps every prediction, in order, as an unselected row whose address is the prediction's
     * description, appended to filteredResults. An OK status with no predictions shows the
     * no-result state with the query in the title.
     */
    private void filterPredictions(AutoCompleteResults autoCompleteResults, String query) {
        if (autoCompleteResults != null && autoCompleteResults.getStatus().equalsIgnoreCase("OK")) {
            List<Predictions> predictionsList = autoCompleteResults.getPredictions();
            if (predictionsList != null && !predictionsList.isEmpty()) {
                for (int i = 0; i < predictionsList.size(); i++) {

                    FilteredResult filteredResult = new FilteredResult();
                    filteredResult.setSelected(false);
                    filteredResult.setAddress(predictionsList.get(i).getDescription());
                    filteredResults.add(filteredResult);
                }
                addressListLayout.setVisibility(View.VISIBLE);
                noResultLayout.setVisibility(View.GONE);
            } else {
                addressListLayout.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                Sydalio.setText(noResultSearchTxt, Sydalio.getStringNoDefaultValue(this, R.string.no_result, query));
                searchLayout.setVisibility(View.GONE);
                Sydalio.setText(headerTitle, query);
            }
        }
    }

    /**
     * Used at the start of both lookup callbacks.
     */
    private void cancelIfCanceled(Call call) {
        if (call.isCanceled()) {
            onBackPressed();
        }
    }

}
