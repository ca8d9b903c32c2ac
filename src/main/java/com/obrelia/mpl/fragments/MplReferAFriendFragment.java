/*
 * Shows a refer-a-friend screen whose button starts a share flow. onCreateView inflates the
 * layout, sets up the host activity's header when the user is logged in, then calls initUI to tint
 * the bars and attach the click listener. onClick picks either a plain Android text chooser
 * (shareTextUrl) or a Branch share sheet (referAppToAFriend). The Branch path sets the stored user
 * id as the Branch identity, requests a short link and shows the share sheet, recording a SHARE
 * event on success. Several calls cast getActivity() to MplBaseActivity, so the host must be that
 * type.
 */
package com.obrelia.mpl.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.activity.MplBaseActivity;
import com.obrelia.mpl.config.Config;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.utils.UiUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.SharingHelper;
import io.branch.referral.util.BranchEvent;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

public class MplReferAFriendFragment extends BaseFragment implements View.OnClickListener {

  private TextView mHeaderText;
  private Button mShareButton;

  /**
   * Tablet or wide-screen devices get both the status bar and the activity's toolbar tinted, while
   * a custom brand gets only the status bar tinted. The toolbar is looked up in the activity
   * rather than in the fragment's view, so the fragment must already be attached.
   */
  private void initUI(View view) {
    if (UiUtils.isTablet() || UiUtils.isWideScreen()) {
      UiUtils.setStatusBarColor(getActivity(), R.color.tutorial_status_bar_color);
      RelativeLayout mainLayout = getActivity().findViewById(R.id.toolbar);
      if (mainLayout != null) {
        mainLayout.setBackgroundColor(getResources().getColor(R.color.tutorial_status_bar_color));
      }
    }
    if (UiUtils.isCustomBrand()) {
      UiUtils.setStatusBarColor(getActivity(), R.color.tutorial_status_bar_color);
    }
    mHeaderText = view.findViewById(R.id.header_text);

    // The layout must contain referal_btn, because the listener is attached without a null check.
    mShareButton = view.findViewById(R.id.referal_btn);
    mShareButton.setOnClickListener(this);
  }


  /**
   * Does nothing unless the user is logged in, so a logged-out tap on a path that leads here has
   * no visible effect.
   */
  private void referAppToAFriend() {
    if (FirstFuelApplication.getInstance().isLoggedIn()) {
      // Identity is set only when a USER_ID is stored. The no-argument Branch instance is
      // preferred, and the context-taking getInstance is tried only when that one returns null.
      if (PreferenceStore.getInstance(getActivity()).getString("USER_ID") != null) {
        if (Branch.getInstance() != null) {
          Branch.getInstance().setIdentity(PreferenceStore.getInstance(getActivity()).getString("USER_ID"));
        } else if (Branch.getInstance(getActivity()) != null) {
          Branch.getInstance(getActivity()).setIdentity(PreferenceStore.getInstance(getActivity()).getString("USER_ID"));
        }
      }


      BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
              .setTitle(getString(R.string.app_name))

              .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
              .setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);

      // Tags the link with channel, feature and stage values. The $android_url control parameter
      // points Android clicks at the Play Store URL resource.
      LinkProperties linkProperties = new LinkProperties()
              .setChannel("email")
              .setFeature("sharing")
              .setStage("new user")
              .addControlParameter("$android_url", getString(R.string.app_play_store_url));

      // Share text comes from Sydalio with an empty default, so a missing entry shares an empty
      // message.
      String txt = Sydalio.getString(
              Sydalio.getStringNoDefaultValue(getResources(), R.string.refer_friend_txt), "");

      // Setup the share sheet styling
      ShareSheetStyle shareSheetStyle = new ShareSheetStyle((MplBaseActivity) getActivity(), "", txt)
              .setCopyUrlStyle(ContextCompat.getDrawable((MplBaseActivity) getActivity(), android.R.drawable.ic_menu_send), "Copy", "Added to clipboard")
              .setMoreOptionStyle(ContextCompat.getDrawable((MplBaseActivity) getActivity(), android.R.drawable.ic_menu_search), "Show more")
              .addPreferredSharingOption(SharingHelper.SHARE_WITH.FACEBOOK)
              .addPreferredSharingOption(SharingHelper.SHARE_WITH.EMAIL)
              .addPreferredSharingOption(SharingHelper.SHARE_WITH.MESSAGE)
              .addPreferredSharingOption(SharingHelper.SHARE_WITH.HANGOUT)
              .setAsFullWidthStyle(true)
              .setSharingTitle("Share With");


      // The short URL returned here is only logged and is not handed to the share sheet below. Any
      // error's message and code are logged as well.
      branchUniversalObject.generateShortUrl(getActivity(), linkProperties, new Branch.BranchLinkCreateListener() {
        @Override
        public void onLinkCreate(String url, BranchError error) {
          Log.e("url", url);
          if(null != error){
            Log.e("error.getMessage", error.getMessage());
            Log.e("error.getErrorCode", String.valueOf(error.getErrorCode()));
          }

        }
      }, true);



      // Uses the same link properties and style built above. The listener only logs dialog and
      // channel callbacks, except for the share response.
      branchUniversalObject.showShareSheet((MplBaseActivity) getActivity(),linkProperties,
              shareSheetStyle, new Branch.BranchLinkShareListener() {
                @Override
                public void onShareLinkDialogLaunched() {
                  Logger2.log("dialogLaunched", "called");
                }
                @Override
                public void onShareLinkDialogDismissed() {
                  Logger2.log("dialogDismissed", "called");
                }
                @Override
                public void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error) {
                  // Success is recorded only when Branch reports no error. In that case the link
                  // is logged, a SHARE completed action is recorded, and a SHARE event is logged
                  // carrying the current time in milliseconds as a string.
                  if(error != null){
                    Logger2.log("shareResponse error", "called");
                    if (!TextUtils.isEmpty(error.getMessage()))
                      Log.e("sharedLink error", error.getMessage());
                  }else {
                    if(!TextUtils.isEmpty(sharedLink))
                      Log.e("sharedLink", sharedLink);
                    Branch.getInstance().userCompletedAction("SHARE");

                    new BranchEvent("SHARE")
                            .addCustomDataProperty("shared_at_time", "" + System.currentTimeMillis())
                            .logEvent(getActivity());
                    Logger2.log("shareResponse success", "called");
                  }
                }

                @Override
                public void onChannelSelected(String channelName) {
                  Logger2.log("onChannelSelected", channelName);
                }
              });
    }
  }

  /**
   * Shares only the referral text, with no Branch link, through the system chooser. A missing text
   * entry shares an empty message, the same as in the Branch path.
   */
  private void shareTextUrl() {
    Intent share = new Intent(android.content.Intent.ACTION_SEND);
    share.setType("text/plain");
    // This flag asks that the chosen app's activity be cleared from the task when the task is
    // reset from the launcher.
    share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    // Add data to the intent, the receiving app will decide
    // what to do with it.
    String htmlString = Sydalio.getString(
            Sydalio.getStringNoDefaultValue(getResources(), R.string.refer_friend_txt), "");
    share.putExtra(Intent.EXTRA_TEXT, htmlString);

    startActivity(Intent.createChooser(share, "Share link!"));
  }


  @Override
  public void onClick(View v) {
    // Marks the referral as clicked in analytics before sharing.
    if (v.getId() == R.id.referal_btn) {
      new AnalyticsTracker().init(getContext());
      new AnalyticsTracker().setReferralClicked(true);
      // Tablets always use the plain chooser, even when the other checks hold. A wide-screen
      // tablet, for example, goes to shareTextUrl. Other devices use Branch if any of custom
      // brand, config support or wide screen is true, and otherwise fall back to shareTextUrl.
      if (UiUtils.isTablet()) {
        shareTextUrl();
      } else {
        if (UiUtils.isCustomBrand()) {
          referAppToAFriend();
        } else if(Config.referAFriendSupported()){
          referAppToAFriend();
        } else if(UiUtils.isWideScreen()){
          referAppToAFriend();
        } else {
          shareTextUrl();
        }

      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_mpl_refer_afriend, container, false);
    // Header changes are applied only for logged-in users. INVISIBLE hides header_right_txt but
    // keeps its space in the toolbar layout.
    if (FirstFuelApplication.getInstance().isLoggedIn()) {
      ((MplBaseActivity) getActivity()).setHeaderTitle(Sydalio.getStringNoDefaultValue(getResources(), R.string.tell_friend_screentitle));
      ((MplBaseActivity) getActivity()).setToolbarVisible(true);
      ((MplBaseActivity) getActivity()).findViewById(R.id.header_right_txt).setVisibility(View.INVISIBLE);
    }
    // Runs on every view creation, so the button listener is reattached whenever the view is
    // recreated.
    initUI(view);
    return view;
  }

  @Override
  public void onStart() {
    super.onStart();
  }
}
