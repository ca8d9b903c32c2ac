/*
 * Builds a fixed list of help entries (tutorial, FAQ, email, call, an optional feedback entry and
 * a video-link entry) and shows it in a RecyclerView. It reacts to the adapter's click callbacks
 * by launching activities, composing a support email, showing a call dialog or opening video URLs.
 * onCreate fills mHelpSectionModelList once per fragment instance. onCreateView then reads the
 * assistant arguments, builds a fresh adapter, appends that list to it and may immediately replay
 * an email or call click. Contact details and video URLs are chosen by product type and by the
 * stored COUNTRY_NAME and CONSUMER_LANGUAGE preferences.
 */
package com.obrelia.mplframework.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.$InternalALPlugin;
import com.sydalio.android.Sydalio;
import com.obrelia.framework.logger.AppLog;
import com.obrelia.mpl.analytics.AnalyticsTracker;
import com.obrelia.mpl.common.config.ConfigManager;
import com.obrelia.mplframework.FirstFuelApplication;
import com.obrelia.mplframework.R;
import com.obrelia.mplframework.activity.MplBaseActivity;
import com.obrelia.mplframework.activity.MplFAQCategoryActivity;
import com.obrelia.mplframework.activity.MplFaqWebViewActivity;
import com.obrelia.mplframework.activity.MplLoginActivity;
import com.obrelia.mplframework.activity.MplSurveyThankActivity;
import com.obrelia.mplframework.activity.MplTutorialActivity;
import com.obrelia.mplframework.adapter.HelpSectionAdapter;
import com.obrelia.mplframework.config.Config;
import com.obrelia.mplframework.enums.HelpSelectionKeys;
import com.obrelia.mplframework.model.helpsection.HelpSectionModel;
import com.obrelia.mplframework.utils.AppConnectorUtil;
import com.obrelia.mplframework.utils.CommonUtils;
import com.obrelia.mplframework.utils.DialogUtils;
import com.obrelia.mplframework.utils.PreferenceUtil;
import com.obrelia.mplframework.utils.Utility;
import com.obrelia.mplframework.utils.ValidateUser;
import com.pridalia.sdk.android.mwiseevents.models.EventPostRequest;
import com.pridalia.sdk.android.mwiseevents.service.transaction.MWiseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the item-click listener through HelpSectionAdapter's static setter, so
 * adapter clicks come back as onHelpSectionItemClick and onHelpSectionYoutubeLinkClicked.
 */
public class MplHelpSectionFragment extends BaseFragment implements HelpSectionAdapter.OnItemClickListener {
    /**
     * Created anew in initView on every view creation, so it is null until the first onCreateView
     * has run.
     */
    private HelpSectionAdapter mHelpSectionAdapter = null;
    /**
     * Built once in onCreate and appended as the same list instance to each new adapter, so a
     * recreated view shows the same entries without rebuilding them.
     */
    private List<HelpSectionModel> mHelpSectionModelList = null;

    /**
     * Set from the "isFromAppAssistant" argument and cleared right after handleAppAssistantFlow
     * runs, so it is true only during the view creation that handles it.
     */
    private boolean mIsFromAppAssistant;
    /**
     * Compared case-insensitively in handleAppAssistantFlow; any value other than the two known
     * option texts triggers nothing.
     */
    private String mSelectedAppAssistantOption;

    /**
     * Divider codes handed to HelpSectionModel.setDividerSize; the email row uses SMALL and the
     * last video row uses NO_DIVIDER, while every other row uses FULL.
     */
    private static final int FULL = 0;
    private static final int SMALL = 1;
    private static final int NO_DIVIDER = 2;

    /**
     * Sets defaults so that handleAppAssistantFlow does nothing when the fragment is created
     * without arguments.
     */
    public MplHelpSectionFragment() {
        mIsFromAppAssistant = false;
        mSelectedAppAssistantOption = "";
    }

    /**
     * Returns a fragment with no arguments; callers that want the assistant flow must supply
     * "isFromAppAssistant" and "appAssistantNavOpt" as arguments themselves.
     */
    public static MplHelpSectionFragment newInstance() {
        return new MplHelpSectionFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts user validation only when the application holds no session validation response
        // yet; the help items are loaded right after, in either case.
        if (FirstFuelApplication.getInstance().getSessionValidationResponse() == null) {
            ValidateUser.validateUser(getActivity());
        }
        // Builds the list before any view exists; getResources is already usable here because
        // onCreate runs after the fragment is attached.
        loadHelpItems();
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated with a null parent and attachToRoot false, which is why InflateParams is
        // suppressed; the root's layout params are not resolved against the container.
        View mHelpSection = inflater.inflate(R.layout.fragment_help_section_lyt, null, false);

        // The containsKey check leaves the field unchanged when the key is absent, so the
        // constructor default of false stands.
        if (null != getArguments() && getArguments().containsKey("isFromAppAssistant")){
            mIsFromAppAssistant = getArguments().getBoolean("isFromAppAssistant", false);
        }

        // This argument is never removed, but it has no effect on its own because the flag is
        // cleared below.
        if (null != getArguments() && getArguments().containsKey("appAssistantNavOpt")){
            mSelectedAppAssistantOption = getArguments().getString("appAssistantNavOpt", "");
        }

        // Only the Germany and UK product types darken the status bar; other types keep the
        // activity's current colour.
        if (Utility.isProductTypeGermany() || Utility.isProductTypeUk()) {
            Utility.darkenStatusBar(getActivity(), R.color.notification_status_bar);
        }

        // When the appAssistantEnabled feature flag reads true, the title is the support-centre
        // text; otherwise it is the plain help screen title.
        String strTitle = Utility.returnBoolean(ConfigManager.get("featureFlags", "appAssistantEnabled")) ?
                Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.support_centre_text),"") :
                Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_screentitle),"");

        ((MplBaseActivity)requireActivity()).setTitle(strTitle);

        ((MplBaseActivity)requireActivity()).setHeaderViewVisibility(true);

        // Must run before appendData because initView is what creates mHelpSectionAdapter;
        // reversing the order would dereference null.
        initView(mHelpSection);
        // Hands the list built in onCreate to the new adapter; the list itself is not rebuilt
        // here.
        mHelpSectionAdapter.appendData(mHelpSectionModelList);

        // Runs on every view creation. The assistant flag is consumed here, so a recreated view
        // does not repeat the assistant-driven action.
        handleAppAssistantFlow();
        mIsFromAppAssistant = false;
        // Arguments outlive view recreation, so without removing the key the check above would set
        // the flag to true again on the next onCreateView and repeat the email or call action.
        if (null != getArguments()) {
            getArguments().remove("isFromAppAssistant");
        }

        return mHelpSection;
    }

    /**
     * Supplies the number used for the dial intent. For the Bene product it switches on the stored
     * COUNTRY_NAME: BEL and NLD get their own resource, and any other country returns an empty
     * string. All other products use one shared resource.
     */
    private String getCustomerCarePhoneNo() {
        String strCCPhoneNo = "";
        if (Utility.isProductTypeBene()) {
            String strCountry = PreferenceUtil.instance().getStringParam("COUNTRY_NAME");
            switch (strCountry) {
                case "BEL":
                    strCCPhoneNo = $InternalALPlugin.getStringNoDefaultValue(getResources(),R.string.phone_number_bel);
                    break;
                case "NLD":
                    strCCPhoneNo = $InternalALPlugin.getStringNoDefaultValue(getResources(),R.string.phone_number_nl);
                    break;
            }
        } else {
            strCCPhoneNo = $InternalALPlugin.getStringNoDefaultValue(getResources(),R.string.phone_number);
        }
        return strCCPhoneNo;
    }

    /**
     * Provides both the address shown on the email row and the single recipient of the email
     * intent. It uses the same BEL/NLD switch for Bene, so an unlisted country yields an empty
     * address.
     */
    private String fetchCustomerCareEmail() {
        String strCCMail = "";
        if (Utility.isProductTypeBene()) {
            String strCountryName = PreferenceUtil.instance().getStringParam("COUNTRY_NAME");
            switch (strCountryName) {
                case "BEL":
                    strCCMail = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.customer_care_bel_email), "");
                    break;
                case "NLD":
                    strCCMail = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.customer_care_nl_email), "");
                    break;
            }
        } else {
            strCCMail = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.customer_care_emil_id), "");
        }
        return strCCMail;
    }

    /**
     * Supplies the number text shown on the call row, which is a separate resource from the one
     * getCustomerCarePhoneNo feeds to the dialer.
     */
    private String fetchCustomerCareNumber() {
        String strCCNumber = "";
        if (Utility.isProductTypeBene()) {
            String strCountryCode = PreferenceUtil.instance().getStringParam("COUNTRY_NAME");
            switch (strCountryCode) {
                case "BEL":
                    strCCNumber = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.customer_care_bel_number), "");
                    break;
                case "NLD":
                    strCCNumber = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.customer_care_nl_number), "");
                    break;
            }
        } else {
            strCCNumber = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_customer_care_no), "");
        }
        return strCCNumber;
    }

    /**
     * Returns the message text shown in the call dialog. For Bene, NLD shares the default text and
     * BEL has its own; any other Bene country returns an empty message.
     */
    private String callCustomerCare() {
        String callText = "";
        if (Utility.isProductTypeBene()) {
            String productName = PreferenceUtil.instance().getStringParam("COUNTRY_NAME");
            switch (productName) {
                case "NLD":
                    callText = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_customer_care_call), "");
                    break;
                case "BEL":
                    callText = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_customer_care_call_be), "");
                    break;
            }
        } else {
            callText = Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_customer_care_call), "");
        }
        return callText;
    }

    /**
     * The order of the adds is the display order: tutorial, FAQ, email, call, feedback (only when
     * surveys are enabled) and the video row, giving five or six entries. Each key is set from the
     * enum's toString, and onHelpSectionItemClick matches clicks against the enum's name().
     */
    private void loadHelpItems() {
        mHelpSectionModelList = new ArrayList<>();

        HelpSectionModel tutorialModel = new HelpSectionModel();
        tutorialModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_section_app_tutorial), ""));
        // Tutorial and FAQ rows are built with isSelected true; the contact, feedback and video
        // rows use false.
        tutorialModel.setIsSelected(true);
        tutorialModel.setHelpIcon(R.drawable.tut_icon);
        tutorialModel.setDividerSize(FULL);
        tutorialModel.setHelpSubText("");
        tutorialModel.setKey(HelpSelectionKeys.KEY_TUTORIAL.toString());
        // Every row except the video row clears the how-to-set-app flag through this helper.
        disableHowToSetApp(tutorialModel);
        mHelpSectionModelList.add(tutorialModel);

        HelpSectionModel faqModel = new HelpSectionModel();
        faqModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_faq_btn2), ""));
        faqModel.setIsSelected(true);
        faqModel.setHelpIcon(R.drawable.faqsicon);
        faqModel.setDividerSize(FULL);
        faqModel.setHelpSubText("");
        faqModel.setKey(HelpSelectionKeys.KEY_FAQ.toString());
        disableHowToSetApp(faqModel);
        mHelpSectionModelList.add(faqModel);

        HelpSectionModel emailModel = new HelpSectionModel();
        emailModel.setDividerSize(SMALL);
        emailModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_section_email), ""));
        emailModel.setHelpSubCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_subtitle1), ""));
        emailModel.setHelpIcon(R.drawable.email_icon);
        emailModel.setIsSelected(false);
        emailModel.setHelpSubText("");
        emailModel.setKey(HelpSelectionKeys.KEY_EMAIL.toString());
        // Computed once in onCreate, so a change to COUNTRY_NAME afterwards is not reflected on
        // this row until the fragment is recreated.
        emailModel.setHelpPhoneEmailCategory(fetchCustomerCareEmail());
        disableHowToSetApp(emailModel);
        mHelpSectionModelList.add(emailModel);

        HelpSectionModel callModel = new HelpSectionModel();
        callModel.setDividerSize(FULL);
        callModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_section_call_category), ""));
        callModel.setHelpSubCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_call_subtitle2), ""));
        callModel.setHelpSubText(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_call_subtitle3), ""));
        callModel.setIsSelected(false);
        callModel.setHelpIcon(R.drawable.phone_call_icon);
        // This is the display number; the dialog's dial button calls getCustomerCarePhoneNo
        // separately when it is pressed.
        callModel.setHelpPhoneEmailCategory(fetchCustomerCareNumber());
        callModel.setKey(HelpSelectionKeys.KEY_CALL.toString());
        disableHowToSetApp(callModel);
        mHelpSectionModelList.add(callModel);

        // The feedback row is added only when surveys are enabled at build time; the click handler
        // checks Config.isSurveyEnabled() again on its own.
        if (Config.isSurveyEnabled()) {
            HelpSectionModel feedbackModel = new HelpSectionModel();
            feedbackModel.setDividerSize(FULL);
            feedbackModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_feedback_btn5), ""));
            feedbackModel.setHelpSubCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_feedback_subtitle4), ""));
            feedbackModel.setHelpSubText("");
            feedbackModel.setIsSelected(false);
            feedbackModel.setHelpIcon(R.drawable.feedback_icon);
            feedbackModel.setKey(HelpSelectionKeys.KEY_FEEDBACK.toString());
            disableHowToSetApp(feedbackModel);
            mHelpSectionModelList.add(feedbackModel);
        }

        HelpSectionModel youtubeModel = new HelpSectionModel();
        // The last row has no divider because nothing follows it.
        youtubeModel.setDividerSize(NO_DIVIDER);
        youtubeModel.setHelpCategory(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_youtube_btn6), ""));
        youtubeModel.setHelpSubText("");
        youtubeModel.setIsSelected(false);
        youtubeModel.setHelpIcon(R.drawable.youtube_icon);
        youtubeModel.setKey(HelpSelectionKeys.KEY_YOUTUBE.toString());
        // The only row with the how-to-set-app flag set; its links arrive through
        // onHelpSectionYoutubeLinkClicked with position 0 or 1.
        youtubeModel.setmHowtoSetApp(true);
        youtubeModel.setHelpSubCategory("");
        mHelpSectionModelList.add(youtubeModel);
    }

    /**
     * Kept as a named step so that every non-video row clears the flag the same way.
     */
    private void disableHowToSetApp(HelpSectionModel model) {
        model.setmHowtoSetApp(false);
    }

    /**
     * Replays a row click for the assistant options. For example, "email customer care" matches
     * the first comparison regardless of case and runs the KEY_EMAIL branch, which starts the
     * email intent while the view is still being created. Both calls pass name(), the same form
     * the handler compares against.
     */
    private void handleAppAssistantFlow() {
        if(mIsFromAppAssistant){
            if("Email Customer Care".equalsIgnoreCase(mSelectedAppAssistantOption)){
                onHelpSectionItemClick(HelpSelectionKeys.KEY_EMAIL.name());
            }
            else if("Call Customer Care".equalsIgnoreCase(mSelectedAppAssistantOption)){
                onHelpSectionItemClick(HelpSelectionKeys.KEY_CALL.name());
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void initView(View view) {
        RecyclerView mHelpRecyclerView = view.findViewById(R.id.help_section_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mHelpRecyclerView.setLayoutManager(layoutManager);
        // A fresh adapter is created for every view; onCreateView fills it with
        // mHelpSectionModelList afterwards.
        mHelpSectionAdapter = new HelpSectionAdapter(getActivity());
        mHelpRecyclerView.setAdapter(mHelpSectionAdapter);
        // Registration is static on the adapter class rather than on this adapter instance.
        HelpSectionAdapter.SetOnItemClickListener(this);

        TextView mAppVersionTv = view.findViewById(R.id.app_version);
        // The label is the build-version text, one space, and then the app_version_number string.
        mAppVersionTv.setText(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.buildVersion),"")+" "+ $InternalALPlugin.getStringNoDefaultValue(this, R.string.app_version_number));
    }

    /**
     * Dispatches by comparing the key case-insensitively with each enum's name(). A key that
     * matches no branch, including the video row's key, does nothing here. Each branch logs its
     * own analytics event before acting.
     */
    @Override
    public void onHelpSectionItemClick(String key) {
        if (key.equalsIgnoreCase(HelpSelectionKeys.KEY_TUTORIAL.name())) {
            AnalyticsTracker.get().hTutorial();
            // The tutorial events are posted only for Bene while the session has not expired; the
            // tutorial opens either way.
            if (Utility.isProductTypeBene() && !FirstFuelApplication.getInstance().isSessionExpired()) {
                EventPostRequest eventRequest = new EventPostRequest(PreferenceUtil.instance().getStringParam("USER_ID"),
                        FirstFuelApplication.getInstance().getmEmailId(), CommonUtils.getEventList());
                MWiseTask.updateEvents("MoreHelpTutorialSelected", eventRequest);
                CommonUtils.updateMWise("TutorialGetStarted", null);
            }
            // A customised tutorial activity is launched through AppConnectorUtil with 1 and a
            // bundle carrying from_help. Otherwise MplTutorialActivity is started directly with
            // the same extra and a pull-up transition.
            if (Config.isCustomizedActivity(MplTutorialActivity.class)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("from_help", true);
                AppConnectorUtil.launchActivity(getActivity(), 1, bundle);
            } else {
                Intent aTutorial = new Intent(getActivity(), MplTutorialActivity.class);
                aTutorial.putExtra("from_help", true);
                requireActivity().startActivity(aTutorial);
                requireActivity().overridePendingTransition(R.anim.pull_up, R.anim.tutorial_push_up_unvisible);
            }
        } else if (key.equalsIgnoreCase(HelpSelectionKeys.KEY_FAQ.name())) {
            AnalyticsTracker.get().hFAQs();
            // Bene posts an event and opens the FAQ web view, while other products open the
            // category screen; the slide transition applies to both.
            if (Utility.isProductTypeBene()) {
                EventPostRequest eventRequest = new EventPostRequest(PreferenceUtil.instance().getStringParam("USER_ID"),
                        FirstFuelApplication.getInstance().getmEmailId(), CommonUtils.getEventList());
                MWiseTask.updateEvents("MoreHelpFAQSelected", eventRequest);
                startActivity(new Intent(getActivity(), MplFaqWebViewActivity.class));
            } else {
                startActivity(new Intent(getActivity(), MplFAQCategoryActivity.class));
            }
            requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (key.equalsIgnoreCase(HelpSelectionKeys.KEY_EMAIL.name())) {
            AnalyticsTracker.get().hEmail();
            // ACTION_SEND with type message/rfc822 targets mail-capable apps. EXTRA_EMAIL must be
            // an array, here with the one customer-care address, and the body is prefilled with
            // the device and account details from getBodyMessage.
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{fetchCustomerCareEmail()});
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_TEXT, getBodyMessage());
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");

            // Prefer the Gmail app when it is installed
            PackageManager packageManager = requireActivity().getPackageManager();
            // Lists every activity that can handle the email intent, so one can be chosen
            // explicitly below.
            List<ResolveInfo> emailList = packageManager.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Each match overwrites best, so when several activities qualify the last one in the
            // returned list wins.
            for (ResolveInfo info : emailList) {
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name
                        .toLowerCase().contains("gmail")) {
                    best = info;
                }
            }
            // With no match the intent stays implicit and the system resolves it as usual.
            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            // When no app can handle the intent, the exception is only logged and the user sees
            // nothing.
            try {
                startActivity(emailIntent);
            } catch (ActivityNotFoundException e) {
                AppLog.printLog("Email Intent Exception",AppLog.getClassName(), AppLog.getMethodName(), AppLog.getLineNumber(), e);
            }
        } else if (key.equalsIgnoreCase(HelpSelectionKeys.KEY_CALL.name())) {
            AnalyticsTracker.get().hCallCC();
            // A custom TextView serves as the dialog body, with 24 dp side padding, 20 dp top
            // padding, no bottom padding and 4 dp of extra line spacing.
            TextView textView = new TextView(getActivity());
            textView.setText(callCustomerCare());
            textView.setTextColor(getResources().getColor(R.color.alert_text_color, requireActivity().getApplicationContext().getTheme()));
            textView.setPadding(Utility.dpToPx(requireActivity(), 24), Utility.dpToPx(requireActivity(), 20),
                    Utility.dpToPx(requireActivity(), 24), 0);
            textView.setGravity(Gravity.LEFT);
            textView.setLineSpacing(Utility.dpToPx(requireActivity(), 4), 1.0f);

            // Runs only when the positive button is pressed. ACTION_DIAL opens the dialer with the
            // parsed number and does not place the call.
            DialogInterface.OnClickListener positiveClickListener = (dialog, which) -> {
                AnalyticsTracker.get().hCallCC_Call();
                String phoneNum = getCustomerCarePhoneNo();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(phoneNum));
                startActivity(intent);
            };

            DialogUtils.showAlert(getActivity(), textView, null, null,
                    Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_call_btn4), ""), positiveClickListener,
                    Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.cancel_caps), ""), null, false, R.style.alertDialogThemeCustom, false);
        } else if (key.equalsIgnoreCase(HelpSelectionKeys.KEY_FEEDBACK.name())) {
            // An expired session shows the login prompt. A live session with surveys enabled opens
            // the survey screen, posting an event first for Bene. With surveys disabled it shows
            // the under-work message.
            if (!FirstFuelApplication.getInstance().isSessionExpired()) {
                if (Config.isSurveyEnabled()) {
                    if (Utility.isProductTypeBene()) {
                        EventPostRequest eventRequest = new EventPostRequest(PreferenceUtil.instance().getStringParam("USER_ID"),
                                FirstFuelApplication.getInstance().getmEmailId(), CommonUtils.getEventList());
                        MWiseTask.updateEvents("MoreHelpFeedbackSelected", eventRequest);
                    }

                    Intent intent = new Intent(getActivity(), MplSurveyThankActivity.class);
                    // from_help_section tells MplSurveyThankActivity that it was opened from this
                    // screen.
                    intent.putExtra("from_help_section", true);
                    startActivity(intent);
                    requireActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else
                    Utility.showAlertMessage(getActivity(), $InternalALPlugin.getStringNoDefaultValue(this, R.string.feature_under_work));
            } else {
                showSessionInValidAlert();
            }
        }
    }

    /**
     * Picks the how-to-use video by locale: COUNTRY_NAME NLD uses the nl URL, otherwise
     * CONSUMER_LANGUAGE FR uses bl_fr, and everything else falls back to bl_nl. An empty URL
     * resource makes the tap do nothing.
     */
    private void loadHowToUseAppVideoUrls() {
        if (PreferenceUtil.instance().getStringParam("COUNTRY_NAME").equalsIgnoreCase("NLD")) {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_nl))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_nl))));
            }
        } else if (PreferenceUtil.instance().getStringParam("CONSUMER_LANGUAGE").equalsIgnoreCase("FR")) {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_bl_fr))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_bl_fr))));
            }
        } else {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_bl_nl))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url_bl_nl))));
            }
        }
    }

    /**
     * Follows the same NLD, then FR, then fallback order as loadHowToUseAppVideoUrls, but for the
     * setup videos.
     */
    private void loadHowToSetUpVideoUrls() {
        if (PreferenceUtil.instance().getStringParam("COUNTRY_NAME").equalsIgnoreCase("NLD")) {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_nl))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_nl))));
            }
        } else if (PreferenceUtil.instance().getStringParam("CONSUMER_LANGUAGE").equalsIgnoreCase("FR")) {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_bl_fr))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_bl_fr))));
            }
        } else {
            if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_bl_nl))) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url_bl_nl))));
            }
        }
    }

    /**
     * Position 0 opens the how-to-use video and position 1 the setup video. Bene routes through
     * the locale-aware loaders, and other products use a single URL each. Any other position only
     * logs the analytics event.
     */
    @Override
    public void onHelpSectionYoutubeLinkClicked(int position) {
        AnalyticsTracker.get().hYouTube();
        if (position == 0) {
            if (Utility.isProductTypeBene()) {
                loadHowToUseAppVideoUrls();
            } else {
                if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_use_app_video_url))));
                }
            }
        } else if (position == 1) {
            if (Utility.isProductTypeBene()) {
                loadHowToSetUpVideoUrls();
            } else {
                if (!TextUtils.isEmpty($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse($InternalALPlugin.getStringNoDefaultValue(this, R.string.how_to_setup_video_url))));
                }
            }
        }
    }

    private void showSessionInValidAlert() {
        // The OK button starts MplLoginActivity for a result with request code 125.
        DialogInterface.OnClickListener cancelClickListener = (dialog, which) -> startActivityForResult(new Intent(getActivity(), MplLoginActivity.class), 125);
        DialogUtils.showAlert(getActivity(), null, Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_prompt_subtitle), ""), Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.global_ok_btn_txt), ""), cancelClickListener, null, null, R.style.alertDialogThemeCustom);
    }

    /**
     * Three blank lines and a separator line come first, leaving space for the user's own text.
     * Each following line is a resource template filled through String.format. The name and email
     * are filled only while the session is live and get an empty string otherwise. The
     * site/location and transaction date templates always get an empty string. Only the final line
     * has no trailing newline.
     */
    public String getBodyMessage() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("\n");
        sb.append("\n");
        sb.append("________________________").append("\n");
        sb.append(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct1), "")).append("\n").append("\n");
        if (!FirstFuelApplication.getInstance().isSessionExpired()) {
            sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct2), ""), FirstFuelApplication.getInstance().getFullName())).append("\n");
        } else {
            sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct2), ""), "")).append("\n");
        }
        if (!FirstFuelApplication.getInstance().isSessionExpired()) {
            sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct3), ""), FirstFuelApplication.getInstance().getmEmailId())).append("\n");
        } else {
            sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_email_body_ct3), ""), "")).append("\n");
        }
        // Build.MODEL and Build.VERSION.RELEASE add the device model and the Android release to
        // the email body.
        sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.help_faq_phone_model), ""), Build.MODEL)).append("\n");
        sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.os_txt), ""), Build.VERSION.RELEASE)).append("\n");
        // Fills the app-version template with the same app_version_number string that the version
        // label uses.
        sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.app_verstion_txt), ""), $InternalALPlugin.getStringNoDefaultValue(this, R.string.app_version_number))).append("\n");
        sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.site_name_location_email_body_text), ""), "")).append("\n");
        sb.append(String.format(Sydalio.getString($InternalALPlugin.getStringNoDefaultValue(getResources(), R.string.txn_date_time), ""), ""));

        return sb.toString();

    }

}
