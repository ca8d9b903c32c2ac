package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AppConstants;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

/** Popup that explains how to fuel before continuing the flow */
 public class MplAuthorizationPopup extends MplCoreActivity implements View.OnClickListener {

    /** the label to display the title */
    private MplTextView headerText = null;

    /*
     * This method is for initializing views, listeners etc.
     */
    private void setupViews(){

        // Transparent-header brands clear the header background, since color 0 is fully
        // transparent. The header layout may be absent, hence the null check. Express, quick and
        // direct brands only get the status bar color.
        if (UiUtils.isTransparentHeaderBrand()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
            RelativeLayout merchantLogoHeaderLayout = (RelativeLayout) findViewById(R.id.header_lyt);
            if(merchantLogoHeaderLayout != null)
                merchantLogoHeaderLayout.setBackgroundColor(0);
        }else if(UiUtils.isExpressFuelingBrand() || UiUtils.isQuickFuelingBrand() || UiUtils.isDirectFuelingBrand()){
            UiUtils.setStatusBarColor(this, R.color.tutorial_status_bar_color);
        }
        headerText = ((MplTextView)findViewById(R.id.header_text));

        /** binding views with IDs */
        Button continueButton = (MplButton)findViewById(R.id.fuel_authorize_continue_btn);
        MplTextView descriptionText = (MplTextView)findViewById(R.id.fuel_authorize_description);
        ImageView popImg=(ImageView)findViewById(R.id.authorisation_popup_img);

        // The same AppConstants.isPayInside flag picks the text and image here and the next screen
        // in onClick, so the two stay in step.
        if (AppConstants.isPayInside) {
            Sydalio.setText(descriptionText, Sydalio.getStringNoDefaultValue(this, R.string.pay_inside_ready_for_fueling));
            popImg.setImageResource(R.drawable.fuel_authorize_pay_inside);
        } else{
            Sydalio.setText(descriptionText, Sydalio.getStringNoDefaultValue(this, R.string.fueling_authorization_popup_msg));
            popImg.setImageResource(R.drawable.fuel_authorize_pay_outside);
        }
        /** attaching listeners */
        continueButton.setOnClickListener(this);
    }

    /*
     * This method is an Event Handler
     */
    @Override
    public void onClick(View v) {
        /** Remembering the popup was shown and navigating to the next screen */
        PreferenceStore.getInstance(this).putBoolean("how_to_fuel_shown", true);
        // The "how_to_fuel_shown" flag is stored before either route. Finishing keeps the popup
        // off the back stack.
        if(AppConstants.isPayInside){
            final Intent intent = new Intent(this, MplPayInsideQRCodeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        } else {
            final Intent intent = new Intent(this, MplAuthorizationActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }

    }

    /*
     * This method sets up the screen (overrides android.app.Activity)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /** invoking the base method */
        super.onCreate(savedInstanceState);

        /** binding this class with the xml layout */
        setContentView(R.layout.popup_fueling_authorization);

        /** setting up internal views */
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, and is skipped when the layout has no header_text
        // view.
        if (headerText!= null) {
            Sydalio.setText(headerText,Sydalio.getStringNoDefaultValue(this.getResources(), R.string.fuel_help_screen_title));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Sydalio supply localized strings for this popup.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Back is ignored, so Continue is the only way forward.
     */
    @Override
    public void onBackPressed() {
    }

 }
