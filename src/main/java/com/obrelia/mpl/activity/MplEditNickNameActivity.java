/*
 * Activity screen for editing an account's nickname and saving it to a server. onCreate inflates
 * the layout, and initViews finds the views, wires the listeners, and loads the account id and
 * current nickname from the launching intent. Save checks that the text is not blank and that an
 * account id exists, then submitNickName sends the request with the stored auth token and user id.
 * A body status code of "200" returns RESULT_OK and closes the screen. Failed checks turn on error
 * styling, which typing or focusing the field turns off again through clearErrorState.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.listeners.FieldChangeListener;
import com.obrelia.mpl.listeners.FieldTextWatcher;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.paypal.UpdateNickNameRequest;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;

public class MplEditNickNameActivity extends MplCoreActivity implements View.OnClickListener, View.OnFocusChangeListener, FieldChangeListener {


    private TextView cancelButton;
    private TextView saveButton;
    private TextView titleView;
    private TextView errorView;
    private EditText nickNameEditText;
    /**
     * Both values come only from intent extras. A missing or empty accountId blocks saving in
     * onClick.
     */
    private String nickName;
    private String accountId;

    /**
     * Load extras.
     */
    private void loadExtras() {
        // With no extras, both fields stay null and the text field keeps whatever the layout gave
        // it.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.containsKey("PAYPAL_ACCOUNTID")) {
                accountId = bundle.getString("PAYPAL_ACCOUNTID");
            }

            if (bundle.containsKey("PAYPAL_NICKNAME")) {
                nickName = bundle.getString("PAYPAL_NICKNAME");
                // This runs before setFilters in initViews, so a preloaded nickname is not cut by
                // the length filter; the filters act only on later edits.
                Sydalio.setText(nickNameEditText, nickName);
            }
        }
    }

    /**
     * Submit nick name to server
     */
    private void submitNickName() {
        // When offline, no request is built and only the network error message at the end is
        // shown.
        if (UiUtils.isNetworkAvailable(this)) {
            String userId = PreferenceStore.getInstance(this).getString("USER_ID");
            // The auth token and user id are read from preferences on each call, and
            // buildUpdateRequest reads the field text at this moment.
            Call<CommonResponse> updateNickNameResponseCall = ApiClient.getService(AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"))).updateNickName(buildUpdateRequest(),
                    RequestParams.buildNickNameParams(userId, accountId));
            // The progress indicator is shown before enqueueing, and both callbacks hide it before
            // doing anything else.
            UiUtils.showProgress(this);
            updateNickNameResponseCall.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    UiUtils.hideProgress();
                    (new AnalyticsTracker()).init(MplEditNickNameActivity.this);
                    (new AnalyticsTracker()).logApiError(MplEditNickNameActivity.class.getSimpleName(), "", t.getMessage(), true);
                    // Failure here means the call itself failed, for example no connection or an
                    // unreadable body, so only the throwable's message is available.
                    UiUtils.reportError(MplEditNickNameActivity.this, t.getMessage(), "EditNickNameScreen");
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                    UiUtils.hideProgress();
                    // A non-2xx response or an empty body takes the else branch, which hands the
                    // response to the shared error handler and logs its HTTP code and message.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        handleUpdateResponse(response.body());
                    } else {
                        UiUtils.handleErrorResponse(MplEditNickNameActivity.this, response);
                        (new AnalyticsTracker()).init(MplEditNickNameActivity.this);
                        (new AnalyticsTracker()).logApiError(MplEditNickNameActivity.class.getSimpleName(), response.code() + "", response.message(), true);
                    }
                }
            });
        } else {
            UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));
        }
    }

    /**
     * Build request for server
     */
    private UpdateNickNameRequest buildUpdateRequest() {
        UpdateNickNameRequest updateNickNameRequest = new UpdateNickNameRequest();
        // The untrimmed text is sent; the trim in onClick is used only for the blank check.
        updateNickNameRequest.setNickname(nickNameEditText.getText().toString());
        return updateNickNameRequest;
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the activity finishes, and the exit animation is applied
        // after super so it replaces the default transition.
        UiUtils.hideKeyboard(this);
        super.onBackPressed();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down);
    }

    @Override
    public void onClick(View v) {
        // The header's right text acts as the save button and the left text as cancel.
        if (v.getId() == R.id.header_right_txt) {
            UiUtils.hideKeyboard(this, saveButton);
            UiUtils.hideKeyboard(this);
            (new AnalyticsTracker()).init(this);
            (new AnalyticsTracker()).trackEvent(MplEditNickNameActivity.class.getSimpleName(), true);
            // Example: "   " trims to empty, so the error state is shown and nothing is sent. A
            // missing accountId also shows the nickname error even when the text is valid.
            if (nickNameEditText.getText().toString() != null && !TextUtils.isEmpty(nickNameEditText.getText().toString().trim()) && !TextUtils.isEmpty(accountId)) {
                submitNickName();
            } else {
                // These three changes are undone together by clearErrorState.
                errorView.setVisibility(View.VISIBLE);
                nickNameEditText.setBackground(ContextCompat.getDrawable(this, R.drawable.paypal_edittext_error_background));
                nickNameEditText.setTextColor(ContextCompat.getColor(this, R.color.error));

            }

        } else if (v.getId() == R.id.header_left_txt) {
            (new AnalyticsTracker()).init(this);
            (new AnalyticsTracker()).trackEvent(MplEditNickNameActivity.class.getSimpleName(), true);
            UiUtils.hideKeyboard(this, cancelButton);
            // Cancel goes through onBackPressed so it gets the same keyboard hiding and exit
            // animation as the back key.
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_edit_nick_name);
        UiUtils.hideKeyboard(this);

        initViews();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            // Focus clears the error only when the field already has text, so focusing an empty
            // field after a failed save keeps the error visible.
            if (!TextUtils.isEmpty(nickNameEditText.getText().toString()))
                clearErrorState(nickNameEditText, errorView);
        }
    }

    //    setting up views
    private void initViews() {
        errorView = findViewById(R.id.nickName_errorView);
        nickNameEditText = findViewById(R.id.nickName_editText);
        cancelButton = findViewById(R.id.header_left_txt);
        saveButton = findViewById(R.id.header_right_txt);
        titleView = findViewById(R.id.header_text);
        cancelButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);

        Sydalio.setText(cancelButton, Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt));
        Sydalio.setText(saveButton, Sydalio.getStringNoDefaultValue(this, R.string.save_btn_paypal));
        Sydalio.setText(titleView, Sydalio.getStringNoDefaultValue(this, R.string.nickname_screentitle));
        cancelButton.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The watcher calls back into onFieldTextChanged, which clears the error once any text is
        // present.
        nickNameEditText.addTextChangedListener(new FieldTextWatcher(this, nickNameEditText, errorView));
        nickNameEditText.setOnFocusChangeListener(this);

        // This must follow findViewById, because loadExtras writes into nickNameEditText.
        loadExtras();

        if (!TextUtils.isEmpty(nickNameEditText.getText().toString())) {
            // Puts the cursor at the end of the loaded text; for example, "Home" gives selection
            // 4.
            nickNameEditText.setSelection(nickNameEditText.getText().length());
        }
        // The length cap comes from an integer resource and is combined with the shared text
        // filter from UiUtils.
        nickNameEditText.setFilters(new InputFilter[]{UiUtils.TEXT_INPUT_FILTER, new InputFilter.LengthFilter(getResources().getInteger(R.integer.nickname_length))});

    }

    /**
     * Handle response received from server on successful update of nick name
     *
     * @param commonResponse response on successful update of nick name
     */
    private void handleUpdateResponse(CommonResponse commonResponse) {

        // Only a body status of "200" (compared ignoring case) closes the screen. Any other value
        // leaves the screen open with no message, and the progress indicator is already hidden.
        if (commonResponse.getStatusCode().equalsIgnoreCase("200")) {
            // The result is set before finish so the calling screen receives RESULT_OK.
            setResult(RESULT_OK);
            UiUtils.hideKeyboard(this);
            finish();
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
        }
    }

    /**
     * Implements callback method of {@link FieldChangeListener}
     *
     * @param editText The edit text whose text changed
     * @param editable The changed text
     * @param errorView The error view attached to the edit text
     */
    @Override
    public void onFieldTextChanged(EditText editText, Editable editable, TextView errorView) {
        // The errorView argument is not used; the activity's own errorView field is cleared
        // instead.
        if (editText.getId() == R.id.nickName_editText && editable.length() != 0) {
            clearErrorState(nickNameEditText, this.errorView);
        }
    }

    /**
     * Restores the normal background, text colour and hidden error that the failed save check in
     * onClick changed.
     */
    private void clearErrorState(EditText nickNameEditText, TextView errorView) {
        errorView.setVisibility(View.GONE);
        nickNameEditText.setBackground(ContextCompat.getDrawable(this, R.drawable.paypal_nickname_edittext));
        nickNameEditText.setTextColor(ContextCompat.getColor(this, R.color.info_80));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets strings come through Sydalio for this screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
