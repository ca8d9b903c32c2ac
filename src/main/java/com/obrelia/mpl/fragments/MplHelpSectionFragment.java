/*
 * Shows a help screen with a vertical list of support entries and a build version label, and acts
 * on taps on those entries. onCreate restores the session when the application holds no common
 * response, then builds the entry list once. onCreateView inflates the layout, wires the adapter
 * and gives it that list. Taps come back through the adapter's static click listener, which
 * initView registers and onDestroyView clears. Each row position maps to an action by the order
 * the list was built in: tutorial, FAQs, support e-mail, call, survey and video links.
 */
package com.obrelia.mpl.fragments;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.activity.MplFAQCategoryActivity;
import com.obrelia.mpl.activity.MplSurveyThankActivity;
import com.obrelia.mpl.activity.MplTutorialActivity;
import com.obrelia.mpl.adapter.HelpSectionAdapter;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.model.customerdetails.CommonResponse;
import com.obrelia.mpl.model.customerdetails.FeatureList;
import com.obrelia.mpl.model.helpsection.HelpSectionModel;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.utils.SessionUtils;
import com.obrelia.mpl.utils.NavigationUtils;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.AnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Help screen listing the tutorial, FAQs, e-mail, call, feedback and video entries.
 */

public class MplHelpSectionFragment extends BaseFragment implements HelpSectionAdapter.HelpSectionClickListener {
    /**
     * Divider codes stored on each entry through setDividerSize; the adapter decides how each one
     * is drawn, and this class only picks which code each row gets.
     */
    private static final int FULL = 0;
    private static final int SMALL = 1;
    private static final int NO_DIVIDER = 2;

    /**
     * Views and data live from initView or onCreate until the fragment goes away; the list is
     * built in onCreate and handed to the adapter again each time the view is recreated.
     */
    private RecyclerView mHelpSectionList = null;
    private HelpSectionAdapter mHelpSectionAdapter = null;
    private List<HelpSectionModel> mHelpSectionModelList = null;

    /**
     * Clears the flag that only the video entry sets to true, so every other row has it switched
     * off.
     */
    private void disableHowToSetApp(HelpSectionModel helpSectionModel) {
        helpSectionModel.setmHowtoSetApp(false);
    }

    /**
     * Sets up the list, its adapter and the version label.
     */
    private void initView(View view) {
        // Must run before setItems in onCreateView, because the adapter it creates is only
        // assigned here.
        mHelpSectionList = view.findViewById(R.id.help_section_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mHelpSectionList.setLayoutManager(layoutManager);
        mHelpSectionAdapter = new HelpSectionAdapter(getActivity());
        mHelpSectionList.setAdapter(mHelpSectionAdapter);
        // The listener is set through a static method, so it is shared state and not tied to this
        // adapter instance; onDestroyView sets it back to null.
        HelpSectionAdapter.setHelpSectionClickListener(this);
        TextView appVersion = view.findViewById(R.id.app_version);
        // The label joins two strings with one space, for example a build label followed by the
        // version number string.
        Sydalio.setText(appVersion, getString(R.string.buildVersion) + " " + getString(R.string.app_version_number));

    }

    /**
     * Builds the help entries shown in the list.
     */
    private void loadAddCarWashDetails() {

        // Builds a new list on every call, so row order follows the add calls below: tutorial 0,
        // FAQ 1, e-mail 2, call 3, then feedback and video only when their conditions hold.
        // onHelpSectionItemClick depends on this order.
        mHelpSectionModelList = new ArrayList<>();
        HelpSectionModel helpSectionModel = new HelpSectionModel();

        helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_section_app_tutorial), ""));
        // The tutorial and FAQ rows are marked selected, and the contact rows are not; the adapter
        // uses this flag.
        helpSectionModel.setIsSelected(true);
        helpSectionModel.setHelpIcon(R.drawable.tut_icon);
        helpSectionModel.setDividerSize(FULL);
        helpSectionModel.setHelpSubText("");
        disableHowToSetApp(helpSectionModel);
        mHelpSectionModelList.add(helpSectionModel);

        helpSectionModel = new HelpSectionModel();
        helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_faq_btn2), ""));
        helpSectionModel.setIsSelected(true);
        helpSectionModel.setHelpIcon(R.drawable.faqsicon);
        helpSectionModel.setDividerSize(FULL);
        helpSectionModel.setHelpSubText("");
        disableHowToSetApp(helpSectionModel);
        mHelpSectionModelList.add(helpSectionModel);

        helpSectionModel = new HelpSectionModel();
        // The e-mail row alone gets the SMALL divider, and the call row that follows it gets FULL.
        helpSectionModel.setDividerSize(SMALL);
        helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_form_email), ""));
        helpSectionModel.setHelpSubCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_subtitle1), ""));
        helpSectionModel.setHelpIcon(R.drawable.email_icon);
        helpSectionModel.setIsSelected(false);
        helpSectionModel.setHelpSubText("");

        disableHowToSetApp(helpSectionModel);
        mHelpSectionModelList.add(helpSectionModel);

        helpSectionModel = new HelpSectionModel();
        helpSectionModel.setDividerSize(FULL);
        helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_section_call_category), ""));
        helpSectionModel.setHelpSubCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_call_subtitle2), ""));
        // Only the call row has a non-empty sub text, a third line of text under its sub category.
        helpSectionModel.setHelpSubText(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_call_subtitle3), ""));
        helpSectionModel.setIsSelected(false);
        helpSectionModel.setHelpIcon(R.drawable.phone_call_icon);
        disableHowToSetApp(helpSectionModel);
        mHelpSectionModelList.add(helpSectionModel);

        // With the survey off, the list has one row fewer, so the video row (if present) moves
        // from position 5 to position 4.
        if (Config.isSurveyEnabled()) {
            helpSectionModel = new HelpSectionModel();
            helpSectionModel.setDividerSize(FULL);
            helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_feedback_btn5), ""));
            helpSectionModel.setHelpSubCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_feedback_subtitle4), ""));
            helpSectionModel.setHelpSubText("");
            helpSectionModel.setIsSelected(false);
            helpSectionModel.setHelpIcon(R.drawable.feedback_icon);
            disableHowToSetApp(helpSectionModel);
            mHelpSectionModelList.add(helpSectionModel);
        }

        // The video row is added only on phones, and it is the one entry with the how-to-set-app
        // flag set to true and no divider.
        if (!UiUtils.isTablet()) {
            helpSectionModel = new HelpSectionModel();
            helpSectionModel.setDividerSize(NO_DIVIDER);
            helpSectionModel.setHelpCategory(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_youtube_btn6), ""));
            helpSectionModel.setHelpSubText("");
            helpSectionModel.setIsSelected(false);
            helpSectionModel.setHelpIcon(R.drawable.youtube_icon);
            helpSectionModel.setmHowtoSetApp(true);
            helpSectionModel.setHelpSubCategory("");
            mHelpSectionModelList.add(helpSectionModel);
        }

    }

    /**
     * Shown when the survey entry is tapped after the session has expired; it cannot be cancelled,
     * so the OK button is the only way to close it.
     */
    private void showSessionInValidAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        dialogBuilder.setMessage(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_prompt_subtitle), "")).setCancelable(false);
        dialogBuilder.setPositiveButton(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt), ""), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = dialogBuilder.create();
        alert11.show();
    }

    /**
     * Never actually returns null: with no common response it returns a new, empty FeatureList;
     * otherwise it returns whatever the response data holds.
     */
    @Nullable
    private FeatureList getFeatureList() {
        CommonResponse commonResponse = FirstFuelApplication.getInstance().getCommonResponse();
        FeatureList featureList = new FeatureList();
        if (commonResponse != null) {
            featureList = commonResponse.getResponseData().getFeatureList();
        }
        return featureList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The session is restored before the list is built, because the survey row and the later
        // survey check depend on application state.
        if (FirstFuelApplication.getInstance().getCommonResponse() == null) {
            SessionUtils.restoreSession(getActivity());
        }
        loadAddCarWashDetails();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view is inflated with no parent, and the container argument is not used.
        View view = inflater.inflate(
                R.layout.fragment_help_section_lyt, null, false);
        new AnalyticsTracker().init(getContext());
        new AnalyticsTracker().setHelpTracking(true);
        // The status bar colour is changed only in landscape or on tablets.
        if (UiUtils.isLandscape() || UiUtils.isTablet())
            UiUtils.setStatusBarColor(getActivity(), R.color.service_facility_status_bar_color);

        ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.frag_help), ""));

        ((MplBaseActivity) getActivity()).setToolbarVisible(true);
        initView(view);
        // Gives the adapter the list built in onCreate. A recreated view reuses the same entries
        // without rebuilding them.
        mHelpSectionAdapter.setItems(mHelpSectionModelList);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the static listener so that the adapter stops calling back into this fragment
        // once its view is gone, and so the static field no longer keeps the fragment reachable.
        HelpSectionAdapter.setHelpSectionClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onHelpSectionItemClick(int position) {
        // Positions follow the build order in loadAddCarWashDetails, not the row titles. When the
        // survey is off on a phone, the video row sits at position 4 and falls into the survey-off
        // branch of case 4.
        switch (position) {
            case 0:
                // A customized tutorial screen is started through NavigationUtils with the
                // from_help flag in a bundle; otherwise MplTutorialActivity is started with the
                // same flag as an intent extra and a pull-up animation.
                if (Config.isCustomizedActivity(MplTutorialActivity.class)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("from_help", true);
                    NavigationUtils.startCustomizedActivity(getActivity(), 1, bundle);
                } else {
                    new AnalyticsTracker().init(getContext());
                    new AnalyticsTracker().setHelpTracking(true);
                    Intent intent = new Intent(getActivity(), MplTutorialActivity.class);
                    intent.putExtra("from_help", true);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
                }
                break;

            case 1:
                Intent intent = new Intent(getActivity(), MplFAQCategoryActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;

            case 2:
                try {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    final PackageManager pm = getActivity().getPackageManager();
                    final Intent main = new Intent(android.content.Intent.ACTION_SEND);
                    main.setType("*/*");
                    // Lists every activity that can handle ACTION_SEND for any MIME type, then
                    // searches those package names for the Gmail package string.
                    final List<ResolveInfo> applicationList = pm.queryIntentActivities(main, 0);
                    for (int i = 0; i < applicationList.size(); i++) {
                        final ResolveInfo info = applicationList.get(i);
                        // On a match, emailIntent gets that explicit component, the support
                        // address, an e-mail MIME type and the body from getBodyMessage. With
                        // several matches, the last one wins. With none, the intent is started
                        // with only its action set.
                        if (info.activityInfo.packageName.contains("com.google.android.gm")) {
                            emailIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                            emailIntent.setAction(Intent.ACTION_SEND);
                            String email = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.customer_care_emil_id), "");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                            emailIntent.setType("message/rfc822");
                            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getBodyMessage());
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        }
                    }

                    startActivity(emailIntent);

                } catch (Exception ex) {
                    Logger2.logError("Exception", ex.getMessage(), ex);
                    PackageManager manager = getActivity().getPackageManager();
                    String email = Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.customer_care_emil_id), "");
                    Intent sendEmail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
                    if (sendEmail.resolveActivity(manager) != null) {
                        sendEmail.putExtra(Intent.EXTRA_SUBJECT, "");
                        sendEmail.putExtra(android.content.Intent.EXTRA_TEXT, getBodyMessage());
                        startActivity(sendEmail);
                    }
                }
                break;

            case 3:
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
                // A plain TextView is used as the whole dialog content, with 24 dp left and right
                // padding, 20 dp top padding, none at the bottom, and 4 dp of extra line spacing.
                TextView titleTextView = new TextView(getActivity());
                Sydalio.setText(titleTextView, Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_customer_care_call), ""));
                titleTextView.setTextColor(getResources().getColor(R.color.help_subtext_color));
                titleTextView.setPadding(UiUtils.dpToPx(getActivity(), 24), UiUtils.dpToPx(getActivity(), 20), UiUtils.dpToPx(getActivity(), 24), 0);
                titleTextView.setGravity(Gravity.LEFT);
                titleTextView.setLineSpacing(UiUtils.dpToPx(getActivity(), 4), 1f);

                dialogBuilder.setView(titleTextView);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_call_btn4), ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL only opens the dialer with the number filled in, so the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(getString(R.string.phone_number)));
                        startActivity(intent);
                    }
                });

                dialogBuilder.setNegativeButton(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.cancel_caps), ""), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                final AlertDialog alertDialog = dialogBuilder.create();

                // Button colours are set in the show listener, because AlertDialog buttons do not
                // exist until the dialog is shown, and getButton would return null before that.
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(alertDialog.getContext(), R.color.colorLink));
                        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(alertDialog.getContext(), R.color.colorLink));
                    }
                });
                alertDialog.show();
                break;

            case 4:
                // With the survey disabled, the row at position 4 is not the feedback row (see the
                // build order), so the tap is only logged.
                if (!Config.isSurveyEnabled()) {
                    Log.d("called", "urllink");
                    break;
                }
                if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                    FeatureList featureList = getFeatureList();
                    // The survey screen opens only when the feature list reports 1 for the survey
                    // flag; any other value shows a not-available toast. An expired session shows
                    // the alert instead.
                    if (featureList.getSurveyEnabled() == 1) {
                        Intent surveyIntent = new Intent(getActivity(), MplSurveyThankActivity.class);
                        surveyIntent.putExtra("from_help_section", true);
                        startActivity(surveyIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    } else {
                        UiUtils.showToast(getActivity(), getString(R.string.feature_under_work));
                    }
                } else {
                    showSessionInValidAlert();
                }
                break;

            // The video row gets no click action here; its links are handled in
            // onHelpSectionYoutubeLinkClicked.
            case 5:
                Log.d("called", "urllink");
                break;
        }
    }

    /**
     * @return body text for the support e-mail
     */
    public String getBodyMessage() {
        // Starts with three blank lines and a separator line, so the user's own text goes above
        // the diagnostic block that follows.
        StringBuilder builder = new StringBuilder();
        builder.append("\n").append("\n").append("\n").append("________________________").append("\n").append(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct1), "")).append("\n").append("\n");
        // The name and e-mail lines are filled only while the session is valid. An expired session
        // formats the same strings with an empty argument, so for a string with one %s the label
        // appears with nothing after it.
        if (!FirstFuelApplication.getInstance().isSessionExpired()) {
            builder.append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct2), ""), FirstFuelApplication.getInstance().getFullName()));
        } else {
            builder.append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct2), ""), ""));
        }
        builder.append("\n");
        if (!FirstFuelApplication.getInstance().isSessionExpired()) {
            builder.append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct3), ""), FirstFuelApplication.getInstance().getUserEmail()));
        } else {
            builder.append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct3), ""), ""));
        }
        // Appends the device model, the OS release and the app version. The site/location and
        // transaction date lines are always formatted with an empty value here.
        builder.append("\n")
                .append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.help_faq_phone_model), ""), Build.MODEL))
                .append("\n")
                .append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.os_txt), ""), Build.VERSION.RELEASE))
                .append("\n")
                .append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.app_verstion_txt), ""), getString(R.string.app_version_number)))
                .append("\n")
                .append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.site_name_location_email_body_text), ""), ""))
                .append("\n")
                .append(String.format(Sydalio.getString(Sydalio.getStringNoDefaultValue(getResources(), R.string.txn_date_time), ""), ""));
        return builder.toString();
    }

    @Override
    public void onHelpSectionYoutubeLinkClicked(int position) {
        // Position 0 opens the how-to-use video URL and position 1 the setup video URL; other
        // positions do nothing.
        switch (position) {
            case 0:
                // When the share feature is flagged as under work, a toast is shown and the method
                // returns before any URL is read.
                if (UiUtils.isSocialShareUnderWork()) {
                    UiUtils.showToast(getActivity(), getString(R.string.feature_under_work));
                    return;
                }

                // An empty URL string means there is no link, and the tap does nothing.
                if (!TextUtils.isEmpty(getString(R.string.how_to_use_app_video_url))) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.how_to_use_app_video_url)));
                    startActivity(videoIntent);
                }
                break;

            case 1:
                if (UiUtils.isSocialShareUnderWork()) {
                    UiUtils.showToast(getActivity(), getString(R.string.feature_under_work));
                    return;
                }

                if (!TextUtils.isEmpty(getString(R.string.how_to_setup_video_url))) {
                    Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.how_to_setup_video_url)));
                    startActivity(videoIntent);
                }
                break;
        }
    }

    /**
     * Builds a non-cancellable dialog with the video pop-up message and an OK button that only
     * dismisses it.
     */
    private void showYouTubePopUpMessage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.alertDialogTheme);
        dialogBuilder.setMessage(getString(R.string.you_tube_popup_message)).setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.global_ok_btn_txt), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = dialogBuilder.create();
        alert11.show();
    }
}
