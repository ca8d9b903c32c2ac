/*
 * Shows the declined-transaction screen: the selected site's name in the header, a localized
 * decline message, and a sliding FAQ panel. onCreate inflates the layout and then bindViews wires
 * the controls to onClick. "Cancel" clears this task and starts MplBaseActivity, while "start
 * over" finishes back to the previous screen. "View more" opens the panel, and the panel listener
 * hides the FAQ content again when the panel collapses. Back only collapses an open panel.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.FirstFuelApplication;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplTextView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class MplTransactionFailureActivity extends MplCoreActivity implements View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener {

    private Button startOverButton;
    private TextView headerLeftText, descriptionText, viewMoreText;
    private TextView headerTitleText;
    private SlidingUpPanelLayout slidingLayout;
    private ImageView faqCloseButton;
    private String siteName;

    /**
     * The header title is first set to the raw site name and later replaced by the formatted name.
     * A trimmed name longer than 25 characters also gives the title new WRAP_CONTENT layout params
     * with a 200 px left margin and 30 px top margin. For example, a 30-character name gets that
     * offset, and a 20-character name keeps its XML layout.
     */
    private void bindViews() {

        headerLeftText = (TextView) findViewById(R.id.header_left_txt);
        headerTitleText = (MplTextView) findViewById(R.id.header_text);


        startOverButton = (Button) findViewById(R.id.change_payment_btn);
        String startOverBtnTxt = Sydalio.getString(Sydalio.getStringNoDefaultValue(this, R.string.START_OVER_txt), "");
        Sydalio.setText(startOverButton, startOverBtnTxt);

        descriptionText = (TextView) findViewById(R.id.txn_failure_desc_txt);
        viewMoreText = (TextView) findViewById(R.id.view_more);
        startOverButton.setOnClickListener(this);
        headerLeftText.setOnClickListener(this);

        String leftHeadTxt = Sydalio.getStringNoDefaultValue(this, R.string.global_cancel_btn_txt);
        Sydalio.setText(headerLeftText, leftHeadTxt);

        headerLeftText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        headerLeftText.setVisibility(View.VISIBLE);

        if (FirstFuelApplication.getSelectedSite() != null) {
            Sydalio.setText(headerTitleText, FirstFuelApplication.getSelectedSite().getSiteName());
        }


        if (FirstFuelApplication.getSelectedSite() != null && !TextUtils.isEmpty(FirstFuelApplication.getSelectedSite().getSiteName())) {

            // Trimming before the length test means leading and trailing spaces do not count
            // toward the 25-character limit.
            siteName = FirstFuelApplication.getSelectedSite().getSiteName().trim();

            if (!TextUtils.isEmpty(siteName) && siteName.length() > 25) {

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(200, 30, 0, 0);
                headerTitleText.setLayoutParams(lp);
            }
            Sydalio.setText(headerTitleText, UiUtils.formatSiteName(FirstFuelApplication.getSelectedSite().getSiteName()));
        }

        String tranxFailureDescription = Sydalio.getStringNoDefaultValue(this, R.string.transaction_decline_txt);
        Sydalio.setText(descriptionText, tranxFailureDescription);

        viewMoreText.setVisibility(View.VISIBLE);
        viewMoreText.setOnClickListener(this);

        slidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayout.setPanelSlideListener(this);

        // Only stored here; its click listener is attached in onPanelSlide.
        faqCloseButton = (ImageView) findViewById(R.id.faq_close_btn);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpl_transaction_failure);

        bindViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (slidingLayout != null && (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.header_left_txt) {
            Intent baseActivityIntent = new Intent(this, MplBaseActivity.class);
            startActivity(baseActivityIntent);
            finishAffinity();
        } else if (v.getId() == R.id.change_payment_btn) {
            this.finish();
        } else if (v.getId() == R.id.view_more) {
            expandPanel();
        } else if (v.getId() == R.id.faq_close_btn) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void expandPanel() {
        // The FAQ layout must be made visible first, because onPanelCollapsed sets it to GONE.
        findViewById(R.id.faq_layout).setVisibility(View.VISIBLE);
        slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    //for sliding view
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        slidingLayout.setDragView(null);
        // The close button responds only once the panel has moved at least once, because its
        // listener is set here on each slide callback.
        faqCloseButton.setOnClickListener(this);
    }

    @Override
    public void onPanelCollapsed(final View panel) {
        // Hides the FAQ content so it stays hidden until "view more" is tapped again.
        findViewById(R.id.faq_layout).setVisibility(View.GONE);
    }

    @Override
    public void onPanelExpanded(View panel) {
        slidingLayout.setDragView(null);
    }

    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }
}
