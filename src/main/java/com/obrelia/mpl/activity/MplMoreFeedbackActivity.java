/*
 * Runs a detailed feedback survey: it loads survey questions from the server, shows them as
 * rateable rows with a comment box, and posts the ratings, comment and an incoming primary rating
 * back. Each question gets one DetailRating entry at "0", in the same order as the adapter rows,
 * and rating changes update those entries by position. The flags fromHelpSection, exitPending and
 * successShown decide where the user goes after submitting or skipping: back to the previous
 * screen, or to MplBaseActivity. When every rating is still zero, nothing is sent and the screen
 * goes straight to the exit path.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.adapter.SurveyRatingAdapter;
import com.obrelia.mpl.model.BaseResponse;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.survey.DetailRating;
import com.obrelia.mpl.model.survey.Survey;
import com.obrelia.mpl.model.survey.UpdateSurveyDetailsRequest;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.CarWashApi;

public class MplMoreFeedbackActivity extends MplCoreActivity implements TextWatcher, View.OnClickListener, SurveyRatingAdapter.RatingChangeListener {

    private TextView headerText, headerRightText, sorryLabel, thanksLabel, commentLabel, helpUsLabel;

    private RecyclerView ratingsList;

    private SurveyRatingAdapter ratingAdapter;

    private EditText commentEdit;

    private Button submitButton;

    private RelativeLayout commentContainer;

    private LinearLayout paymentDoneLayout;

    /**
     * Read from the launching intent and sent, converted to a string, with the ratings; it stays 0
     * when the extra is absent.
     */
    private int primaryRating = 0;

    /**
     * One entry per survey question, created with rating "0" in showSurveys and updated by
     * onRatingChanged; this list is the body sent on submit.
     */
    private List<DetailRating> detailRatings = new ArrayList<>();

    /**
     * True when opened from the help section; it changes the header button and keeps the user off
     * MplBaseActivity on exit.
     */
    private boolean fromHelpSection;

    /**
     * Set just before the success dialog is shown, so that tapping OK on it finishes the screen.
     */
    private boolean successShown = false;

    /**
     * Recomputed by allRatingsZero on each submit; when true, exitFeedback shows the success
     * dialog even though no request was sent.
     */
    private boolean exitPending = false;

    private int commentLength = 0;

    private MplTextView commentCountView;

    private List<Survey> surveys;

    /**
     * Accepts an inserted chunk only when every character is in the 0x00–0x7F range, or when the
     * chunk is empty or exactly the euro or pound sign. Returning the empty string drops the whole
     * chunk, so pasting "café" inserts nothing, while "cafe" is kept.
     */
    public static final InputFilter asciiOnlyFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // An empty source is a deletion, so it must pass through for backspace to work.
            if (("").equals(source) || "\u20ac".equals(source) || "\u00a3".equals(source)) {
                return source;
            }
            if (source.toString().matches("[\\x00-\\x7F]+")) {
                return source;
            }

            return "";
        }
    };

    /**
     * Help-section and skip exits show the success dialog, whose OK button finishes the screen.
     * Any other exit goes straight to MplBaseActivity with the push-down animation.
     */
    private void exitFeedback() {
        if (fromHelpSection) {
            successShown = true;
            showMessageDialog(Sydalio.getStringNoDefaultValue(this, R.string.improve_app_success_prompt_subtitle));
        }

        else if (exitPending) {
            successShown=true;
            showMessageDialog(Sydalio.getStringNoDefaultValue(this, R.string.improve_app_success_prompt_subtitle));
        }
        else {
            Intent intent = new Intent(MplMoreFeedbackActivity.this, MplBaseActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.no_anim, R.anim.push_down);
            finish();
        }

    }

    /**
     * Builds the request from the current detailRatings and comment before checking the network;
     * with no network, only the error prompt is shown.
     */
    private void submitFeedback() {
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");

        String authToken = AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"));
        CarWashApi carWashApi = ApiClient.getService(authToken);

        UpdateSurveyDetailsRequest updateSurveyDetailsRequest = buildUpdateRequest(detailRatings);

        Call<BaseResponse> call = carWashApi.updateSurveyDetails(updateSurveyDetailsRequest, RequestParams.forSurvey(userId));

        if (UiUtils.isNetworkAvailable(this)) {
            // The progress indicator is given the call object.
            UiUtils.showProgress(this, call, true);

            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    /* Hide progress dialog*/
                    UiUtils.hideProgress();

                    // A cancelled call gets no message; other failures show the throwable's
                    // message, and both cases are logged to analytics.
                    if (call.isCanceled()) {
                       finishIfCancelled(call, "null");
                    } else {

                        UiUtils.showMessage(MplMoreFeedbackActivity.this,t.getMessage());

                    }
                    new AnalyticsTracker().init(MplMoreFeedbackActivity.this);
                    new AnalyticsTracker().logApiError(MplMoreFeedbackActivity.class.getSimpleName(), "",t.getMessage(),true);
                }

                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                    // The flag "null" never equals "FromSurveyScreen", so this check does not
                    // finish the screen on submit.
                    finishIfCancelled(call, "null");

                    /* Hide progress dialog*/
                    UiUtils.hideProgress();

                    // Only a 2xx response with a body reaches onFeedbackSubmitted; the rest go to
                    // the shared error handler and are logged with the HTTP code.
                    if (response.isSuccessful() && response.body() != null) {
                        BaseResponse baseResponse = response.body();

                        onFeedbackSubmitted(baseResponse);
                    } else {
                        UiUtils.handleErrorResponse(MplMoreFeedbackActivity.this, response);
                        new AnalyticsTracker().init(MplMoreFeedbackActivity.this);
                        new AnalyticsTracker().logApiError(MplMoreFeedbackActivity.class.getSimpleName(), response.code() + "",response.message(),true);

                    }
                }
            });
        } else {
            UiUtils.showMessage(MplMoreFeedbackActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));

        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Stores the length after the 140-character filter has run, so the counter shows, for
        // example, "12" followed by the add_note_max_count text.
        commentLength = s.length();

        if (commentCountView != null) {
            Sydalio.setText(commentCountView,(commentLength + Sydalio.getStringNoDefaultValue(this, R.string.add_note_max_count)));
        }

    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
    }

    /**
     * The header right text leaves without submitting, and the submit button either posts the
     * ratings or, if all are zero, exits directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_txt:
                UiUtils.hideKeyboard(this, headerRightText);
                exitPending = true;
                UiUtils.hideKeyboard(this);
                // From the help section the screen simply closes; otherwise MplBaseActivity is
                // started and finishAffinity also closes the activities below this one in the
                // task.
                if (fromHelpSection) {
                    finish();
                    overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
                } else {
                    Intent intent = new Intent(MplMoreFeedbackActivity.this, MplBaseActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
                    finishAffinity();
                }

                break;
            case R.id.edit_payment_done_btn:
                UiUtils.hideKeyboard(this);
                new AnalyticsTracker().init(getApplicationContext());
                String comment = "";
                // The comment is read here only for the analytics event, which is sent whether or
                // not the ratings are submitted.
                if (!commentEdit.getText().toString().isEmpty()) {
                    comment = commentEdit.getText().toString();
                }
                // An empty ratings list counts as not all zero, so it is still submitted. For
                // example, ratings "0","0" exit directly, while "0","3" are submitted.
                if (!allRatingsZero()) {
                    // Submit ratings to the server
                    submitFeedback();
                } else {
                    // All ratings are zero: do not submit to the server, exit directly
                    exitPending=true;
                    exitFeedback();

                }
                new AnalyticsTracker().trackFeedbackComment(comment,true);
                break;


            case R.id.header_left_txt:
                exitPending=true;
                exitFeedback();

                break;


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_more_feedback);
        // The launching intent's extras are read first, because configureHeader depends on
        // fromHelpSection.
        onNewIntent(getIntent());
        initViews();
        configureHeader();

        // The survey request starts 500 ms after creation, on a Handler tied to the main thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadSurvey();
            }
        }, 500);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Each extra overwrites its field only when present, so an intent without it keeps the
        // earlier value.
        if (intent.hasExtra("primary_rating_for_feedback")) {
            primaryRating = intent.getIntExtra("primary_rating_for_feedback", 0);
        }

        if (intent.hasExtra("from_help_section")) {
            fromHelpSection = intent.getBooleanExtra("from_help_section", false);
        }
    }

    private void initViews() {
        UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        ratingsList = findViewById(R.id.detail_feedback_list);
        ratingsList.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        ratingsList.setLayoutManager(linearLayoutManager);

        headerText = findViewById(R.id.header_text);
        headerRightText = findViewById(R.id.header_right_txt);
        sorryLabel = findViewById(R.id.lbl_sorry_to_here);
        thanksLabel = findViewById(R.id.lbl_thanks);
        helpUsLabel = findViewById(R.id.help_us_to_improve);
        commentContainer = findViewById(R.id.rl_comment_container);
        paymentDoneLayout = findViewById(R.id.payment_done_layout);
        commentEdit = findViewById(R.id.edit_comment);

        // Adding the ascii only filter to the comment edittext
        commentEdit.setFilters(new InputFilter[]{asciiOnlyFilter});

        // Limits the comment to 140 characters. setFilters replaces the filters set above, so the
        // ASCII filter is kept with it.
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(140);
        FilterArray[1] = asciiOnlyFilter;
        commentEdit.setFilters(FilterArray);

        commentLabel = findViewById(R.id.lbl_comment);
        Sydalio.setText(commentLabel, Sydalio.getStringNoDefaultValue(this, R.string.improve_app_subtitle6));
        submitButton = findViewById(R.id.edit_payment_done_btn);
        // The listener is registered here for both header modes; configureHeader adds it again
        // only in the help-section branch.
        headerRightText.setOnClickListener(this);

        submitButton.setOnClickListener(this);
        commentCountView = findViewById(R.id.edit_comment_count);

        commentEdit.addTextChangedListener(this);

        // The sorry label stays hidden; the other survey views are revealed in showSurveys once
        // the questions load.
        sorryLabel.setVisibility(View.GONE);
    }

    private void configureHeader() {
        Sydalio.setText(headerText, R.string.survey_more_header_title);
        headerText.setTextSize(16f);

        if (fromHelpSection) {
            headerRightText.setVisibility(View.VISIBLE);

            // Which close label to use is left to UiUtils.useSurveyCloseLabel.
            if (UiUtils.useSurveyCloseLabel()) {
                Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(this, R.string.survey_close));
            } else {
                Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(this, R.string.global_close_btn_txt));
            }

            headerRightText.setTextColor(getResources().getColor(R.color.colorLink));
            headerRightText.setOnClickListener(this);
        } else {
            Sydalio.setText(headerRightText, R.string.survey_more_header_skip);
            headerRightText.setTextColor(getResources().getColor(R.color.colorLink));
            headerRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the list is non-empty and every rating equals "0". It also leaves
     * that result in exitPending, which exitFeedback reads. The loop stops at the first non-zero
     * rating; for example, "0","3" sets the flag to true, then false, and returns false.
     */
    private boolean allRatingsZero() {
        exitPending = false;
        if (!detailRatings.isEmpty()) {
            for (int position = 0; position < detailRatings.size(); position++) {
                if (!"0".equalsIgnoreCase(detailRatings.get(position).getRating())) {
                    exitPending = false;
                    break;
                } else {
                    exitPending = true;
                }
            }
        }

        return exitPending;
    }

    private void showSurveys(List<Survey> surveys) {
        if (surveys != null && !surveys.isEmpty()) {
            // Questions are sorted by their ids as integers, so every id must parse as an int; an
            // id such as "a" throws NumberFormatException. Sorting numerically puts id 2 before id
            // 10.
            Collections.sort(surveys, new Comparator<Survey>() {
                @Override
                public int compare(Survey object1, Survey object2) {
                    return Integer.compare(Integer.parseInt(object1.getId()), Integer.parseInt(object2.getId()));
                }
            });
            // Entries are added in the sorted order, and the adapter receives the same sorted
            // list, so index n in detailRatings matches row n.
            for (int position = 0; position < surveys.size(); position++) {
                DetailRating detailRating = new DetailRating();
                detailRating.setId(surveys.get(position).getId());
                detailRating.setRating("0");
                detailRatings.add(detailRating);
            }
        }
        commentContainer.setVisibility(View.VISIBLE);

        // The thanks label is shown unless UiUtils.isThanksLabelHidden says otherwise.
        if (!UiUtils.isThanksLabelHidden()) {
            thanksLabel.setVisibility(View.VISIBLE);
        }

        paymentDoneLayout.setVisibility(View.VISIBLE);

        ratingsList.setVisibility(View.VISIBLE);
        ratingAdapter = new SurveyRatingAdapter(MplMoreFeedbackActivity.this, surveys);
        ratingsList.setAdapter(ratingAdapter);

        if (commentCountView != null) {
            commentCountView.setVisibility(View.VISIBLE);
        }

        commentLabel.setVisibility(View.VISIBLE);
        helpUsLabel.setVisibility(View.VISIBLE);

        // The listener is attached after detailRatings is filled, so rating changes always find
        // their entry.
        ratingAdapter.setRatingChangeListener(MplMoreFeedbackActivity.this);
    }

    /**
     * Fetches the survey for the current user; the "FromSurveyScreen" flag makes a cancelled call
     * close the screen.
     */
    private void loadSurvey() {
        String userId = PreferenceStore.getInstance(this).getString("USER_ID");

        String authToken = AppConstants.formatAuthToken(PreferenceStore.getInstance(this).getString("LOGGED_IN_USER_AUTH_TOKEN"));
        CarWashApi carWashApi = ApiClient.getService(authToken);

        Call<CommonResponse> call = carWashApi.getSurveyDetails(RequestParams.forSurvey(userId));

        if (UiUtils.isNetworkAvailable(this)) {
            UiUtils.showProgress(this, call, true);

            call.enqueue(new Callback<CommonResponse>() {
                @Override
                public void onFailure(Call<CommonResponse> call, Throwable t) {
                    /* Hide progress dialog*/
                    UiUtils.hideProgress();

                    if (call.isCanceled()) {
                        finishIfCancelled(call, "FromSurveyScreen");
                    } else {
                        UiUtils.showMessage(MplMoreFeedbackActivity.this,t.getMessage());
                    }
                    new AnalyticsTracker().init(MplMoreFeedbackActivity.this);
                    new AnalyticsTracker().logApiError(MplMoreFeedbackActivity.class.getSimpleName(),"",t.getMessage(),true);
                }

                @Override
                public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                    // This finishes the screen only when the call was cancelled; otherwise it does
                    // nothing.
                    finishIfCancelled(call, "FromSurveyScreen");

                    /* Hide progress dialog*/
                    UiUtils.hideProgress();

                    if (response.isSuccessful() && response.body() != null) {
                        CommonResponse commonResponse = response.body();
                        onSurveyLoaded(commonResponse);
                    } else {
                        UiUtils.handleErrorResponse(MplMoreFeedbackActivity.this, response);
                        new AnalyticsTracker().init(MplMoreFeedbackActivity.this);
                        new AnalyticsTracker().logApiError(MplMoreFeedbackActivity.class.getSimpleName(), response.code()+"",response.message(),true);

                    }
                }
            });
        } else {
            UiUtils.showMessage(MplMoreFeedbackActivity.this, Sydalio.getStringNoDefaultValue(this, R.string.network_error_prompt2));

        }
    }

    /**
     * The comment is taken from the edit text at send time, not from the copy used for analytics.
     */
    private UpdateSurveyDetailsRequest buildUpdateRequest(List<DetailRating> detailRatings) {
        UpdateSurveyDetailsRequest updateSurveyDetailsRequest = new UpdateSurveyDetailsRequest();

        updateSurveyDetailsRequest.setDetailRating(detailRatings);
        updateSurveyDetailsRequest.setComment(commentEdit.getText().toString());
        updateSurveyDetailsRequest.setPrimaryRating(String.valueOf(primaryRating));

        return updateSurveyDetailsRequest;
    }

    private void onSurveyLoaded(CommonResponse commonResponse) {
        // Check status
        if (commonResponse.getStatusCode() != null && commonResponse.getStatusCode().equalsIgnoreCase("200")) {
            surveys = commonResponse.getResponseData().getSurvey();
            showSurveys(surveys);
        }
    }

    private void onFeedbackSubmitted(BaseResponse baseResponse) {
        // Check status
        if (baseResponse.getStatusCode() != null &&
                "201".equalsIgnoreCase(baseResponse.getStatusCode())) {
            successShown = true;
            String promptMsg = Sydalio.getStringNoDefaultValue(this, R.string.improve_app_success_prompt_subtitle);
            String feedbackSubmittedMsg = Sydalio.getString(promptMsg, "");
            showMessageDialog(feedbackSubmittedMsg);
        }
    }

    @Override
    public void onRatingChanged(int objectId, int rating) {
        if (!detailRatings.isEmpty()) {
            detailRatings.get(objectId).setRating(String.valueOf(rating));
        }
    }

    /**
     * The dialog cannot be dismissed except with its OK button.
     */
    void showMessageDialog(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        builder.setMessage(message).setCancelable(
                false);

        builder.setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Every shown caller sets successShown before opening this dialog, so OK
                        // closes the screen; MplBaseActivity is started first unless the user came
                        // from the help section.
                        if (!successShown) {
                            exitFeedback();
                        } else {
                            Intent intent;
                            if (!fromHelpSection) {
                                intent = new Intent(MplMoreFeedbackActivity.this, MplBaseActivity.class);
                                startActivity(intent);
                            }
                            finish();
                            overridePendingTransition(R.anim.no_anim, R.anim.push_down_out);
                        }
                    }
                });

        builder.show();
    }

    /**
     * Finishes only when the call was cancelled and the flag equals "FromSurveyScreen", ignoring
     * case; any other flag, such as "null", never closes the screen.
     */
    private void finishIfCancelled(Call call, String flag) {
        if (call.isCanceled() && !TextUtils.isEmpty(flag) && flag.equalsIgnoreCase("FromSurveyScreen")) {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
