/*
 * Intro screen that offers to link a card, open the membership sign-up page, read more in a
 * sliding info panel, or skip. Linking starts TrumpLoginActivity for a result with request code
 * 126, and a RESULT_OK for that code shows a success dialog whose button moves on. Skipping and
 * the dialog both end in proceedToNextScreen, which clears the task and opens one of two screens
 * depending on a stored flag. expandPanel shows the info content, and it is hidden again whenever
 * the panel collapses.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.Logger2;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * This activity shows introduction and prompts user to login
 */
public class TrumfIntroActivity extends AppCompatActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private Button addTrumfButton;
    private TextView becomeMemberText;
    private ImageView infoCloseButton;
    private SlidingUpPanelLayout slidingPanel;
    private ImageView infoIcon;
    private TextView skipTextView;
    private final String logTag = TrumfIntroActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trumf_intro);
        initViews();
    }

    private void initViews() {
        if (UiUtils.hasCustomStatusBar() || UiUtils.isTintedToolbarBrand() || UiUtils.showsWebViewHeader()) {
            UiUtils.setStatusBarColor(this, R.color.service_facility_status_bar_color);
        }

        TextView headerText = (TextView) findViewById(R.id.header_text);
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(this, R.string.trumf_info_save_trumf_bonus_txt));

        skipTextView = (TextView) findViewById(R.id.header_right_txt);
        skipTextView.setVisibility(View.VISIBLE);
        Sydalio.setText(skipTextView, Sydalio.getStringNoDefaultValue(this, R.string.paypal_header_skip_text));

        skipTextView.setOnClickListener(this);

        infoIcon = (ImageView) findViewById(R.id.info_icon);
        infoIcon.setOnClickListener(this);

        becomeMemberText = (TextView) findViewById(R.id.trumf_become_member_text);
        becomeMemberText.setOnClickListener(this);

        addTrumfButton = (Button) findViewById(R.id.add_trumf_button);
        addTrumfButton.setOnClickListener(this);

        slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingPanel.setPanelSlideListener(this);
        // infoCloseButton gets its click listener only in onPanelSlide, so a tap on it does
        // nothing until the panel has started sliding at least once.
        infoCloseButton = (ImageView) findViewById(R.id.trumf_info_close_btn);
    }

    /**
     * Shows the success message with an empty title; the dialog's click moves on through
     * proceedToNextScreen, and any exception thrown there is logged rather than escaping the
     * dialog callback.
     */
    private void showAddCardSuccess() {

        UiUtils.showMessage(this, Sydalio.getStringNoDefaultValue(this, R.string.trumf_add_card_success_message), "",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            proceedToNextScreen();
                        } catch (Exception e) {
                            Logger2.logError(logTag, e);
                        }
                    }
                }, 1

        );
    }

    /**
     * Opens the sign-up link in another app; if starting it throws, for example because no app
     * handles the link, the error is logged and the user stays on this screen.
     */
    private void openMemberLink() {
        try {
            String memberLink = Sydalio.getStringNoDefaultValue(this, R.string.trumf_become_member_link);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(memberLink));
            startActivity(intent);
        } catch (Exception e) {
            Logger2.logError(logTag, e);
        }
    }

    /**
     * The info layout is made visible before expanding because onPanelCollapsed sets it to GONE
     * each time the panel closes.
     */
    private void expandPanel() {
        findViewById(R.id.trumf_info_layout).setVisibility(View.VISIBLE);
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK for request 126, the code used when the add button starts the login
        // screen, shows the success dialog; a cancelled login leaves the user here.
        if (resultCode == RESULT_OK) {
            if (requestCode == 126) {
                showAddCardSuccess();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen. When the panel is expanded or
        // anchored it collapses, and otherwise the press is ignored; the user leaves through skip
        // or the success dialog.
        if (slidingPanel != null && (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED))
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched against the ids of the fields found in initViews, so all of them must
        // be set before any click arrives.
        if (v.getId() == skipTextView.getId()) {
            proceedToNextScreen();
        } else if (v.getId() == infoIcon.getId()) {
            expandPanel();
        } else if (v.getId() == becomeMemberText.getId()) {
            openMemberLink();
        } else if (v.getId() == addTrumfButton.getId()) {
            Intent intent = new Intent(this, TrumpLoginActivity.class);
            intent.putExtra("src_reg", true);
            startActivityForResult(intent, 126);
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else if (v.getId() == infoCloseButton.getId()) {
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Each slide event registers the close button's listener again, which replaces the same
        // listener and so has no further effect.
        slidingPanel.setDragView(null);
        infoCloseButton.setOnClickListener(this);
    }

    @Override
    public void onPanelExpanded(View panel) {
        slidingPanel.setDragView(null);

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsing hides the info content. expandPanel makes it visible again.
        findViewById(R.id.trumf_info_layout).setVisibility(View.GONE);
    }

    /**
     * Picks the next screen from the IS_PRE_AUTH_SCREEN_SHOWN preference: when it reads false,
     * MplSetPreAuthAmountActivity opens with FROM_DASHBOARD false, and otherwise MplBaseActivity
     * opens. finishAffinity closes this screen and the activities below it in the task, so back
     * from the next screen does not return here.
     */
    public void proceedToNextScreen(){
        if (!PreferenceStore.getInstance(this).getBoolean("IS_PRE_AUTH_SCREEN_SHOWN")) {
            /*Pre Auth screen not shown*/
            Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
            intent.putExtra("FROM_DASHBOARD", false);
            startActivity(intent);
            finishAffinity();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else {
            startActivity(new Intent(this, MplBaseActivity.class));
            finishAffinity();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }
    }

    /**
     * Required by PanelSlideListener; anchoring and hiding the panel need no handling on this
     * screen.
     */
    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

}
