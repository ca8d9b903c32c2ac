/*
 * Lets a user change their first and last name, prefilled from the intent extras first_name and
 * last_name. Pressing the edit button validates both fields, then runs two chained requests:
 * submitSessionCall fetches a session token, and handleSessionResponse passes it to
 * updateFullName, which sends the new names. On success a dialog appears whose OK button closes
 * the screen with RESULT_OK. The progress indicator shown before the first request stays up across
 * both calls, and each failure path hides it. Closing through the header texts finishes without
 * setting a result, and the system back button does nothing.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.ResponseData;
import com.obrelia.mpl.model.customerdetails.requests.UserNameUpdateRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.JsonUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

/**
 * This activity is passed as the FieldChangeListener to the FieldTextWatcher on each name field.
 */
public class MplEditFullNameActivity extends MplCoreActivity implements View.OnClickListener, FieldChangeListener {
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private TextView firstNameError;
    private TextView lastNameError;
    private Button editButton;
    private TextView rightHeaderText = null;
    private TextView cancelText;
    private TextView headerTitle = null;

    /**
     * Checks the last name first and the first name second, so when both fail both errors are
     * shown and focus ends on the first name field. A field fails on empty text, on
     * whitespace-only text (three spaces pass the first check but not the trimmed one), or on text
     * that UiUtils.isValidName rejects.
     */
    private boolean validateNames() {
        boolean isValid = true;

        if (TextUtils.isEmpty(lastNameEdit.getText().toString())) {
            isValid = false;
            UiUtils.showFieldError(this, lastNameEdit, lastNameError, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_lastname_error));
            lastNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(lastNameEdit.getText().toString().trim())) {
            isValid = false;
            UiUtils.showFieldError(this, lastNameEdit, lastNameError, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_lastname_error));
            lastNameEdit.requestFocus();
        } else if (!UiUtils.isValidName(lastNameEdit.getText().toString())) {
            isValid = false;
            UiUtils.showFieldError(this, lastNameEdit, lastNameError, Sydalio.getStringNoDefaultValue(this, R.string.invalid_characters_txt));
            lastNameEdit.requestFocus();
        }

        if (TextUtils.isEmpty(firstNameEdit.getText().toString())) {
            isValid = false;
            UiUtils.showFieldError(this, firstNameEdit, firstNameError, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_firstname_error));
            firstNameEdit.requestFocus();
        } else if (TextUtils.isEmpty(firstNameEdit.getText().toString().trim())) {
            isValid = false;
            UiUtils.showFieldError(this, firstNameEdit, firstNameError, Sydalio.getStringNoDefaultValue(this, R.string.reg_form_firstname_error));
            firstNameEdit.requestFocus();
        } else if (!UiUtils.isValidName(firstNameEdit.getText().toString())) {
            isValid = false;
            UiUtils.showFieldError(this, firstNameEdit, firstNameError, Sydalio.getStringNoDefaultValue(this, R.string.invalid_characters_txt));
            firstNameEdit.requestFocus();
        }

        return isValid;
    }

    /**
     * Names are sent exactly as typed, without trimming. The session token comes from the first
     * request's response.
     */
    private UserNameUpdateRequest buildUpdateRequest(String sessionToken) {

        UserNameUpdateRequest nameEditData = new UserNameUpdateRequest();
        nameEditData.setFirstName(firstNameEdit.getText().toString());
        nameEditData.setLastName(lastNameEdit.getText().toString());
        nameEditData.setSessionToken(sessionToken);
        return nameEditData;
    }

    /**
     * Runs second in the chain, with the progress indicator already showing from
     * submitSessionCall, so every branch here hides it.
     */
    private void updateFullName(String sessionToken) {
        if (UiUtils.isNetworkAvailable(this)) {
            String user_id = PreferenceStore.getInstance(this).getString("USER_ID");
            String authToken = PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN");
            UserNameUpdateRequest nameUpdateRequest = buildUpdateRequest(sessionToken);

            Call<BaseResponse> nameUpdateCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).updateName(nameUpdateRequest, RequestParams.buildCustomerDetailsRequest(user_id));
            nameUpdateCall.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    UiUtils.hideProgress();
                    BaseResponse dsiObject = response.body();
                    // Success needs both an HTTP success code and a parsed body, and the body's
                    // message becomes the dialog text.
                    if (response.isSuccessful() && dsiObject != null) {
                        showSuccessDialog(dsiObject.getMessage());
                    } else {
                        UiUtils.handleErrorResponse(MplEditFullNameActivity.this, response);
                        new AnalyticsTracker().init(MplEditFullNameActivity.this);
                        new AnalyticsTracker().logApiError(MplEditFullNameActivity.class.getSimpleName(), String.valueOf(response.code()), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplEditFullNameActivity.this);
                    new AnalyticsTracker().logApiError(MplEditFullNameActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplEditFullNameActivity.this, t.getMessage(),"EditFullNameScreen");
                }
            });
        } else {
            // The network may drop between the two requests, so the progress shown for the first
            // call is hidden before the message appears.
            UiUtils.hideProgress();
            UiUtils.showMessage(MplEditFullNameActivity.this, Sydalio.getStringNoDefaultValue(MplEditFullNameActivity.this, R.string.network_error_prompt2));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // All three header controls close the screen without setting a result, so the caller sees
        // the default RESULT_CANCELED. Only the two header texts record an analytics event.
        if (id == R.id.header_back_btn || id == R.id.header_right_txt || id == R.id.header_left_txt) {
            if (id == R.id.header_back_btn) {
                UiUtils.hideKeyboard(MplEditFullNameActivity.this, cancelText);
            } else {
                UiUtils.hideKeyboard(MplEditFullNameActivity.this, rightHeaderText);
                new AnalyticsTracker().init(MplEditFullNameActivity.this);
                new AnalyticsTracker().trackEvent(MplEditFullNameActivity.class.getSimpleName(), true);
            }
            UiUtils.hideKeyboard(MplEditFullNameActivity.this);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        } else if (id == R.id.edit_btn && validateNames()) {
            UiUtils.hideKeyboard(this);
            submitSessionCall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        initViews();

        // Each name is prefilled only when its key is present; otherwise the field keeps what the
        // layout defines.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            if (data.containsKey("first_name")) {
                Sydalio.setText(firstNameEdit, data.getString("first_name"));
            }
            if (data.containsKey("last_name")) {
                Sydalio.setText(lastNameEdit, data.getString("last_name"));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header texts are set on every resume. The right header text stays INVISIBLE, so it
        // holds its space but is not shown.
        Sydalio.setText(headerTitle, Sydalio.getStringNoDefaultValue(getResources(), R.string.edit_fname_screentitle));
        Sydalio.setText(rightHeaderText, Sydalio.getStringNoDefaultValue(getResources(), R.string.global_cancel_btn_txt));

        rightHeaderText.setVisibility(View.INVISIBLE);
    }

    private void initViews() {

        UiUtils.setStatusBarColor(MplEditFullNameActivity.this, R.color.service_facility_status_bar_color);

        rightHeaderText = findViewById(R.id.header_right_txt);
        headerTitle = findViewById(R.id.header_text);
        cancelText = findViewById(R.id.header_left_txt);
        Sydalio.setText(cancelText, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        cancelText.setTextColor(getResources().getColor(R.color.colorLink));
        cancelText.setVisibility(View.VISIBLE);
        cancelText.setOnClickListener(this);
        rightHeaderText.setOnClickListener(this);

        firstNameEdit = findViewById(R.id.editFirstName);
        lastNameEdit = findViewById(R.id.lastName_EditText);
        firstNameError = findViewById(R.id.first_name_error);
        lastNameError = findViewById(R.id.last_name_error);
        // Each watcher is given its own field and error view, so the field and error pair stay
        // matched.
        firstNameEdit.addTextChangedListener(new FieldTextWatcher(this, firstNameEdit, firstNameError));
        lastNameEdit.addTextChangedListener(new FieldTextWatcher(this, lastNameEdit, lastNameError));

        editButton = findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);
    }

    private void submitSessionCall() {
        String user_id = PreferenceStore.getInstance(this).getString("USER_ID");
        String authToken = PreferenceStore.getInstance(MplEditFullNameActivity.this).getString("LOGGED_IN_USER_AUTH_TOKEN");
        // The call is built before the network check. Without a network it is never enqueued and
        // no progress is shown.
        Call<CommonResponse> sessionCall = ApiClient.getService(AppConstants.formatAuthToken(authToken)).getSessionToken(RequestParams.sessionTokenParams(user_id));

        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(MplEditFullNameActivity.this);
            sessionCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    // A body that is present even on a non-success HTTP code is passed on, and its
                    // status code decides the outcome in handleSessionResponse. Only a missing
                    // body is treated as an error here.
                    if (response.body() != null) {
                        CommonResponse apiResponse = response.body();
                        handleSessionResponse("SESSION_CALL", apiResponse, apiResponse.getMessage());
                    } else {
                        UiUtils.hideProgress();
                        UiUtils.handleErrorResponse(MplEditFullNameActivity.this, response);
                        new AnalyticsTracker().init(MplEditFullNameActivity.this);
                        new AnalyticsTracker().logApiError(MplEditFullNameActivity.class.getSimpleName(), "" + response.code(), response.message(), true);
                    }
                }

                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    new AnalyticsTracker().init(MplEditFullNameActivity.this);
                    new AnalyticsTracker().logApiError(MplEditFullNameActivity.class.getSimpleName(), "", t.getMessage(), true);
                    UiUtils.reportError(MplEditFullNameActivity.this, t.getMessage(),"EditFullNameScreen");
                }
            });
        } else {
            UiUtils.showMessage(MplEditFullNameActivity.this, Sydalio.getStringNoDefaultValue(MplEditFullNameActivity.this, R.string.network_error_prompt2));
        }
    }

    /**
     * ApiCallIdentifier must equal SESSION_CALL, ignoring case, for the name update to start. With
     * status 200 but no response data, or with another identifier, the chain stops and only the
     * progress is hidden. A non-200 or null status shows the server message, and any exception
     * thrown while handling hides the progress and is logged.
     */
    private void handleSessionResponse(String ApiCallIdentifier, CommonResponse apiResponse, String message) {

        try {
            String statusCode = apiResponse.getStatusCode();
            if ("200".equalsIgnoreCase(statusCode)) {
                JsonUtils.toJson(apiResponse);
                ResponseData responseData = apiResponse.getResponseData();
                if ("SESSION_CALL".equalsIgnoreCase(ApiCallIdentifier) && responseData != null) {
                    updateFullName(apiResponse.getResponseData().getSessionToken());
                } else {
                    UiUtils.hideProgress();
                }
            } else {
                UiUtils.hideProgress();
                UiUtils.showMessage(this, message);
            }
        } catch (Exception e) {
            UiUtils.hideProgress();
            Logger2.logError("Exception", e.getMessage(), e);
        }
    }

    private void showSuccessDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // The dialog cannot be cancelled, so it can only be left through OK, which is the one path
        // that returns RESULT_OK.
        builder.setCancelable(false);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.global_ok_btn_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            }
        });

        builder.create();
        // The response can arrive after the user has closed the screen, so the dialog is shown
        // only while the activity is not finishing.
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void onFieldTextChanged(EditText view, Editable s, TextView error) {

        // Only non-empty text is checked, so clearing a field shows nothing. This method shows an
        // error for invalid input but never hides one.
        int length = s.length();

        if (length != 0 && !UiUtils.isValidInput(s.toString())) {
            UiUtils.showFieldError(this, view, error);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * The screen can still be left through the header texts or the success dialog's OK button.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
