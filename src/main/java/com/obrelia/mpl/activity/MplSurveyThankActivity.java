/*
 * Runs a post-journey (or help-section) rating survey: the user picks stars on a CustomRatingBar,
 * onRatingChanged records the value, treats anything below 4 as low, and flips the ViewFlipper to
 * a follow-up page. There, Yes either opens the detailed feedback form with the rating (low) or
 * opens the app market URL and raises the application's improve-app prompt flag, which onResume
 * turns into a thank-you dialog on return. Not now, close, back and the dialog's OK either start
 * MplBaseActivity or just finish, depending on fromHelpSection, which initViews reads once from
 * the intent. Texts come from Sydalio and the application's display name; when that name is null,
 * customer details are fetched and populateTexts runs a second time.
 */
package com.obrelia.mpl.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.RequestParams;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.CustomRatingBar;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.ApiClient;

public class MplSurveyThankActivity extends MplCoreActivity implements View.OnClickListener, CustomRatingBar.RatingChangeListener {
    private MplTextView surveyMsg;
    private MplTextView appStoreSurveyMsg;
    private ViewFlipper surveyFlipper;
    private TextView subHeaderTv, headerTv;
    /**
     * Read once in initViews from the "from_help_section" extra; false when the extra is absent.
     * It decides texts, back handling and where every exit leads.
     */
    private boolean fromHelpSection = false;
    /**
     * Set by onRatingChanged: true for ratings 0 to 3, false for 4 or 5. It picks the follow-up
     * message and what Yes does.
     */
    private boolean lowRating = false;
    /**
     * Last value reported by the rating bar; stays 0 until the user picks a rating, and is
     * forwarded to the feedback form.
     */
    private int primaryRating = 0;
    private MplTextView closeText, moreFeedbackBtn;
    private MplButton notNowBtn, yesBtn;
    private ImageButton backButton;

    /**
     * To attach a new base context for this activity
     *
     * @param newBase new context which is having the base configuration set
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Sydalio supplies the strings this activity loads.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * To set the survey screen texts
     */
    private void populateTexts() {
        // In the help section the back button is shown and both messages use the application's
        // display name; the close link and sub-header are hidden there.
        if (fromHelpSection) {
            backButton.setVisibility(View.VISIBLE);
            Sydalio.setText(headerTv, Sydalio.getStringNoDefaultValue(this, R.string.feedback_title));
            // The sub-header text is filled here and then hidden on the next line, so it never
            // shows in this branch.
            Sydalio.setText(subHeaderTv, Sydalio.getStringNoDefaultValue(this, R.string.survey_help_message, FirstFuelApplication.getInstance().getDisplayName()));
            // Hide the extra UI
            subHeaderTv.setVisibility(View.GONE);
            Sydalio.setText(surveyMsg, Sydalio.getStringNoDefaultValue(this, R.string.survey_help_message, FirstFuelApplication.getInstance().getDisplayName()));
            String mplFeedbackMessage = String.format(Locale.getDefault(), Sydalio.getStringNoDefaultValue(this, R.string.survey_feedback), FirstFuelApplication.getInstance().getDisplayName());
            Sydalio.setText(appStoreSurveyMsg, mplFeedbackMessage);
            // Hide the extra UI
            closeText.setVisibility(View.GONE);

        } else {
            backButton.setVisibility(View.GONE);
            // To show Feedback or Thank you Message
            if (UiUtils.isThankYouBuild()) {
                Sydalio.setText(headerTv, Sydalio.getStringNoDefaultValue(this, R.string.survey_thank_you));
            } else {
                Sydalio.setText(headerTv, Sydalio.getStringNoDefaultValue(this, R.string.feedback_title));
                subHeaderTv.setVisibility(View.GONE);
            }
            // Filled in both build types, even where the sub-header was just hidden.
            Sydalio.setText(subHeaderTv, Sydalio.getStringNoDefaultValue(this, R.string.safe_journey_txt));
            Sydalio.setText(moreFeedbackBtn, Sydalio.getStringNoDefaultValue(this, R.string.feedback_btn));
            // Outside the help section the service name comes from the stored common response, not
            // from the display name that loadCustomerName sets; when no response is stored, both
            // messages keep their layout text.
            final CommonResponse paymentResponse = FirstFuelApplication.getInstance().getCommonResponse();
            if (paymentResponse != null) {
                String servicelevelDesc = paymentResponse.getResponseData().getDisplayName();
                String info = Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.survey_first_message), "");
                String mplFeedbackMessage = String.format(Locale.getDefault(), info, servicelevelDesc);
                Sydalio.setText(surveyMsg, mplFeedbackMessage);
                mplFeedbackMessage = String.format(Locale.getDefault(), Sydalio.getStringNoDefaultValue(this, R.string.survey_feedback), servicelevelDesc);
                Sydalio.setText(appStoreSurveyMsg, mplFeedbackMessage);
            }
        }
    }


    /**
     * Called on every rating change, after the rating fields have been updated, so lowRating
     * already reflects the new value here.
     */
    private void showNextScreen() {
        new AnalyticsTracker().init(this);
        new AnalyticsTracker().trackEvent("SurveyRatingSelected", true);
        subHeaderTv.setVisibility(View.GONE);// Hide the extra UI
        // A low rating replaces the store-review message set in populateTexts with an apology that
        // names the display name; for 4 or 5 the earlier message stays.
        if (lowRating) {
            String message = Sydalio.getStringNoDefaultValue(this, R.string.survey_sorry_message);
            message = String.format(Locale.getDefault(), message, FirstFuelApplication.getInstance().getDisplayName());
            Sydalio.setText(appStoreSurveyMsg, message);
        }
        surveyFlipper.setInAnimation(this, R.anim.in_from_right);
        surveyFlipper.setOutAnimation(this, R.anim.out_to_left);
        // Advances to the flipper's next child (the Yes / Not now page), sliding in from the
        // right.
        surveyFlipper.showNext();

    }

    /**
     * Click handler for the Not now and Yes buttons
     */
    public void btnClickEvent(View v) {
        // Same outcomes as the listeners from setButtonListeners, except that Yes here acts only
        // on a low rating and does nothing for 4 or 5.
        int id = v.getId();
        if (id == R.id.btnNotNow) {
            if (!fromHelpSection) {
                Intent mMplActivity = new Intent(this,MplBaseActivity.class);
                startActivity(mMplActivity);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else if (id == R.id.btnYes) {
            if (lowRating) {
                openMoreFeedback(112, true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cancelled results matter: request codes 111 (more-feedback link) and 112 (Yes after
        // a low rating) both finish this screen; other codes and RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            return;
        } else if (resultCode == Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 111:
                    finish();
                    break;
                case 112:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back works only when opened from the help section; otherwise the press is swallowed and
        // the user must leave through close, Not now or the survey.
        if (fromHelpSection) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Close always goes to MplBaseActivity and then finishes this screen, whatever
            // fromHelpSection is.
            case R.id.header_right_txt:
                UiUtils.hideKeyboard(this, closeText);
                Intent intent = new Intent(MplSurveyThankActivity.this,MplBaseActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                finish();
                break;
            // Both branches finish; only the exit animation differs, sliding right in the help
            // section and fading otherwise.
            case R.id.header_back_btn:
                UiUtils.hideKeyboard(this, backButton);
                if (fromHelpSection) {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    finish();
                    overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                }
                break;
            // The more-feedback link opens the form with request code 111, with or without a
            // rating picked (primaryRating may still be 0).
            case R.id.btn_more_feedback: {
                new AnalyticsTracker().init(this);
                new AnalyticsTracker().trackEvent("MoreFeedback", true);
                openMoreFeedback(111, true);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_feedback_lyt);
        // Must follow setContentView, because initViews looks up every view and would get null
        // before the layout is set.
        initViews();
        new AnalyticsTracker().init(this);
        new AnalyticsTracker().setSurveyOpened(true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set just before Yes launches the market; on return it is cleared first so
        // the dialog shows once per visit.
        if (FirstFuelApplication.getInstance().isImproveAppPrompt()) {
            FirstFuelApplication.getInstance().setImproveAppPrompt(false);
            showMessageDialog(Sydalio.getStringNoDefaultValue(this, R.string.improve_app_success_prompt_subtitle));
        }

    }

    private void initViews() {
        // Any of the three build variants switches the status bar to the service-facility colour.
        if (UiUtils.isSpecialTheme() || UiUtils.isAlternateRegion() || UiUtils.isThankYouBuild()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }
        Bundle bundle = getIntent().getExtras();
        // containsKey guards the read so fromHelpSection keeps its false default when the extra is
        // missing.
        if (bundle != null && bundle.containsKey("from_help_section")) {
            fromHelpSection = bundle.getBoolean("from_help_section");
        }
        surveyFlipper = findViewById(R.id.mSurveyViewFlipper);
        backButton = findViewById(R.id.header_back_btn);
        backButton.setOnClickListener(this);
        closeText = findViewById(R.id.header_right_txt);
        closeText.setVisibility(View.VISIBLE);
        Sydalio.setText(closeText, R.string.global_close_btn_txt);
        closeText.setTextColor(getResources().getColor(R.color.colorLink));
        closeText.setOnClickListener(this);
        //  Handles survey options views
        surveyFlipper.setVisibility(View.VISIBLE);
        surveyMsg = (MplTextView) findViewById(R.id.survey_msg);
        appStoreSurveyMsg = (MplTextView) findViewById(R.id.app_store_survey_msg);
        surveyMsg.setVisibility(View.VISIBLE);

        CustomRatingBar mRatingBar = (CustomRatingBar) findViewById(R.id.ratingBar);
        mRatingBar.setVisibility(View.VISIBLE);
        mRatingBar.setOnRatingChangeListener(this);

        subHeaderTv = (TextView) findViewById(R.id.survey_sub_header_tv);
        // Kept invisible but still taking space; populateTexts or showNextScreen may later set it
        // gone.
        subHeaderTv.setVisibility(View.INVISIBLE);
        headerTv = findViewById(R.id.survey_header_tv);
        moreFeedbackBtn = findViewById(R.id.btn_more_feedback);
        moreFeedbackBtn.setOnClickListener(this);
        moreFeedbackBtn.setVisibility(View.VISIBLE);
        notNowBtn = (MplButton) findViewById(R.id.btnNotNow);
        yesBtn = (MplButton) findViewById(R.id.btnYes);
        // Needs notNowBtn and yesBtn assigned just above, otherwise the listener calls would hit
        // null.
        setButtonListeners();

        // Runs after fromHelpSection is read and every view is bound, since it reads the flag and
        // writes to all the text views.
        populateTexts();
        // Opened before the dashboard or account page has loaded the signed-in customer (directly,
        // or restored in a new process), the screen loads the customer for the name it shows.
        if (FirstFuelApplication.getInstance().getDisplayName() == null) {
            // The request runs asynchronously, so the texts set just above may briefly lack the
            // name until the response arrives.
            loadCustomerName();
        }
        // Clears any flag left over from an earlier visit, so the onResume that follows onCreate
        // shows no dialog on a fresh open.
        FirstFuelApplication.getInstance().setImproveAppPrompt(false);

    }

    private void loadCustomerName() {
        PreferenceStore store = PreferenceStore.getInstance(this);
        // Authenticates with the stored token and asks for the details of the stored user id.
        ApiClient.getService(AppConstants.formatAuthToken(store.getString("LOGGED_IN_USER_AUTH_TOKEN")))
                .getCustomerDetails(RequestParams.buildCustomerDetailsRequest(store.getString("USER_ID")))
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                        // Only a successful response with a body updates the name and refreshes
                        // the texts; failures are ignored and the screen keeps its first texts.
                        if (response.isSuccessful() && response.body() != null) {
                            FirstFuelApplication.getInstance().setDisplayName(response.body().getResponseData().getDisplayName());
                            populateTexts();
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                    }
                });
    }

    private void setButtonListeners() {
        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside the help section Not now starts MplBaseActivity without finishing this
                // screen; inside it, the screen simply finishes.
                if (!fromHelpSection) {
                    Intent mMplActivity = new Intent(MplSurveyThankActivity.this,MplBaseActivity.class);
                    startActivity(mMplActivity);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                } else {
                    finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        });
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: rating 2 sets lowRating, so Yes opens the feedback form with code 112
                // and rating 2 instead of the store.
                if (lowRating) {
                    openMoreFeedback(112, true);
                } else {
                    // Set before leaving, so onResume shows the improve-app dialog when the user
                    // comes back from the market.
                    FirstFuelApplication.getInstance().setImproveAppPrompt(true);
                    // An empty market URL means there is no store to open, so a message explains
                    // that instead.
                    if (!TextUtils.isEmpty(Sydalio.getStringNoDefaultValue(MplSurveyThankActivity.this, R.string.app_market_url))) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Sydalio.getStringNoDefaultValue(MplSurveyThankActivity.this, R.string.app_market_url)));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Logger2.logError("Exception", e.getMessage(), e);
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Sydalio.getStringNoDefaultValue(MplSurveyThankActivity.this, R.string.app_play_store_url))));
                        } catch (IllegalStateException e) {
                            Logger2.logError("AppSurvey", e);
                        }
                    } else {
                        UiUtils.showMessage(MplSurveyThankActivity.this, Sydalio.getStringNoDefaultValue(MplSurveyThankActivity.this, R.string.survey_4_or_5_rating_no_play_store_url_desc));
                    }
                }
            }
        });
    }

    /**
     * Method to open the detail feedback form
     *
     * @param requestCode request code of the caller
     */
    public void openMoreFeedback(int requestCode, boolean isSurveyFeedback) {
        // Passes the help-section origin, the survey flag and the picked rating to
        // MplMoreFeedbackActivity, then finishes so this screen is not on the back stack; the
        // requestCode argument is not used when starting it.
        new AnalyticsTracker().init(this);
        new AnalyticsTracker().trackEvent("DetailFeedbackScreen", true);
        final Intent activity = new Intent(this, MplMoreFeedbackActivity.class);
        activity.putExtra("from_help_section", fromHelpSection);
        activity.putExtra("extra_survey_feedback", isSurveyFeedback);
        // Sends the rating the user picked on the rating bar, or 0 if none was picked.
        activity.putExtra("primary_rating_for_feedback", primaryRating);
        startActivity(activity);
        overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
        this.finish();
    }

    @Override
    public void onRatingChanged(CustomRatingBar ratingBar, int oldValue, int currentValue) {
        primaryRating = currentValue;
        // Example: 5 stars gives primaryRating 5 and lowRating false; 3 stars gives lowRating
        // true. Either way the flipper moves to the follow-up page.
        if (currentValue >= 4) {
            lowRating = false;
            showNextScreen();
        } else {
            lowRating = true;
            showNextScreen();
        }

    }



    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialogTheme);
        // Not cancellable, so only OK dismisses it; OK goes to MplBaseActivity unless opened from
        // the help section, and always finishes this screen.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(Sydalio.getStringNoDefaultValue(this, R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        if (!fromHelpSection) {

                            Intent mMplActivity = new Intent(MplSurveyThankActivity.this,MplBaseActivity.class);
                            startActivity(mMplActivity);
                            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
                        }
                        finish();
                    }
                });
        // Create and show the AlertDialog
        final AlertDialog dialog = builder.create();
        // The positive button exists only once the dialog is shown, so its colour is set in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(builder.getContext(), R.color.colorLink));
            }
        });
        dialog.show();

    }


}
