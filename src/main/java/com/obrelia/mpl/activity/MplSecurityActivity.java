/*
 * Offers fingerprint unlock: the user either turns it on with the main button or skips it from the
 * header text, and both choices are written to PreferenceStore before the screen closes. Extras
 * read in onCreate decide where each choice leads. When the screen is opened from PIN entry, the
 * flow moves on to the pre-authorisation amount screen or the add-card screen. Otherwise the
 * screen just returns RESULT_OK to its caller. Localized text comes from Sydalio, through the
 * wrapped base context and setText calls.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.fragments.MplDashboardFragment;
import com.obrelia.mpl.utils.PreferenceStore;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;
import com.obrelia.mplframework.activity.MplAddPaymentCardActivity;

public class MplSecurityActivity extends MplCoreActivity implements View.OnClickListener
{
    private MplButton touchIdButton = null;
    private MplTextView pinCodeButton = null;
    private TextView headerRightText=null;
    private MplTextView headerText = null;
    private MplTextView touchIdDesc = null;
    private ImageView touchIdBackground;
    public static final String sourceScreenKey = null;
    /**
     * Launch flags taken from the extras. An absent from_pin_entry key leaves fromPinEntry false,
     * and then both buttons only return RESULT_OK; fromDashboard is only forwarded on the skip
     * path.
     */
    private boolean fromPinEntry,fromDashboard;
    private String sourceScreen = null;
    private MplTextView touchIdTitle;
    /**
     * Consulted only when fromPinEntry is true: true leads to MplSetPreAuthAmountActivity, false
     * to MplAddPaymentCardActivity.
     */
    private boolean continueFlow;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wrapping the base context lets Sydalio supply the localized strings used by this
        // screen.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }

    /**
     * Method to load extras
     */
    private void loadExtras()
    {
        // Null when the screen is started without extras, in which case every flag keeps its false
        // default.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("from_pin_entry"))
            {
                fromPinEntry = bundle.getBoolean("from_pin_entry");
            }
            if (bundle.containsKey("FROM_DASHBOARD"))
            {
                fromDashboard = bundle.getBoolean("FROM_DASHBOARD");
            }
            if(bundle.containsKey("continue"))
            {
                continueFlow=bundle.getBoolean("continue",false);
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back only works when the source screen equals MplDashboardFragment's simple name,
        // ignoring case. From any other source, including a null one, which never matches, the
        // press is swallowed, so the user has to pick one of the options.
        if(MplDashboardFragment.class.getSimpleName().equalsIgnoreCase(sourceScreen))
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.security_touchid_btn)
        {
            // The preferences are written before any navigation, so the choice is kept even though
            // the activity finishes right after.
            PreferenceStore.getInstance(this).putBoolean("touch_id_user_pref_key", true);
            PreferenceStore.getInstance(this).setTouchIdEnabled(true);
            if (fromPinEntry) {
                if(continueFlow)
                {
                    Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
                    intent.putExtra("First_card", true);
                    // On this path fromPinEntry is always true, so the forwarded flag is always
                    // true.
                    intent.putExtra("from_pin_entry", fromPinEntry);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent = new Intent(this, MplAddPaymentCardActivity.class);
                    // continue_btn is sent only on the enable path; the skip path sends
                    // FROM_DASHBOARD in its place.
                    intent.putExtra("continue_btn", true);
                    intent.putExtra("First_card", true);
                    intent.putExtra("from_pin_entry", fromPinEntry);
                    startActivity(intent);
                    finish();
                }
            } else {
                // Outside the PIN-entry flow no screen is started, and enable and skip give the
                // same result code; the choice itself is recorded only in PreferenceStore.
                setResult(RESULT_OK);
            }
            // Runs on every branch, so the screen always closes, with the fade pair on the next
            // line used for that closing.
            finish();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }
        else if (v.getId() == R.id.security_pincode_btn)
        {
            // pinCodeButton is set GONE in initViews, so this branch is reachable only if that
            // visibility changes.
            Intent pinEntry = new Intent(this,MplPinEntryActivity.class);
            pinEntry.putExtra("source_screen", MplSecurityActivity.class.getSimpleName());
            startActivity(pinEntry);

        }
        else if (v.getId() == R.id.header_right_txt)
        {
            // Skip stores 2 under app_touch_id_pref, a key the enable branch never writes, as well
            // as clearing both fingerprint flags.
            PreferenceStore.getInstance(this).putInt("app_touch_id_pref", 2);
            PreferenceStore.getInstance(this).putBoolean("touch_id_user_pref_key", false);
            PreferenceStore.getInstance(this).setTouchIdEnabled(false);
            if (fromPinEntry) {
                if(continueFlow)
                {
                    Intent intent = new Intent(this, MplSetPreAuthAmountActivity.class);
                    intent.putExtra("First_card", true);
                    intent.putExtra("from_pin_entry", fromPinEntry);
                    startActivity(intent);
                    finish();
                }
                else{
                    Intent intent = new Intent(this, MplAddPaymentCardActivity.class);
                    intent.putExtra("First_card",true);
                    intent.putExtra("from_pin_entry",fromPinEntry);
                    // Unlike the enable path, this intent forwards FROM_DASHBOARD and sends no
                    // continue_btn extra.
                    intent.putExtra("FROM_DASHBOARD",fromDashboard);
                    startActivity(intent);
                }

            } else {
                setResult(RESULT_OK);
            }
            finish();
            overridePendingTransition(R.anim.fade_in_main, R.anim.fade_out_main);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_touchid_lyt);
        sourceScreen = getIntent().getStringExtra(sourceScreenKey);
        initViews();
        // Runs after initViews, because the views need no extras and the flags are read only in
        // onClick.
        loadExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button colours are set again on each resume, so they are restored whenever the user
        // returns to this screen.
        touchIdButton.setBackground(getResources().getDrawable(R.drawable.button_bg_curve));
        touchIdButton.setTextColor(getResources().getColor(R.color.white));
        pinCodeButton.setBackgroundColor(getResources().getColor(R.color.white));
        pinCodeButton.setTextColor(getResources().getColor(R.color.colorLink));
    }

    private void initViews()
    {
        headerText = (MplTextView) findViewById(R.id.header_text);
        touchIdDesc = (MplTextView) findViewById(R.id.security_touchid_desc);
        touchIdBackground = (ImageView) findViewById(R.id.security_touchid_bkg_img);
        touchIdButton = (MplButton) findViewById(R.id.security_touchid_btn);
        // Clearing the transformation method turns off any all-caps transformation. The text is
        // therefore uppercased explicitly on the next line, using the default locale's rules.
        touchIdButton.setTransformationMethod(null);
        Sydalio.setText(touchIdButton, touchIdButton.getText().toString().toUpperCase());
        headerRightText=(TextView) findViewById(R.id.header_right_txt);
        pinCodeButton = (MplTextView)findViewById(R.id.security_pincode_btn);
        touchIdTitle=(MplTextView) findViewById(R.id.security_touchid_title);
        pinCodeButton.setTransformationMethod(null);
        headerRightText.setOnClickListener(this);
        touchIdButton.setOnClickListener(this);
        pinCodeButton.setOnClickListener(this);
        Sydalio.setText(touchIdTitle,Sydalio.getStringNoDefaultValue(this,R.string.security_touchid_finger_title));
        Sydalio.setText(touchIdDesc,Sydalio.getStringNoDefaultValue(this,R.string.security_touchid_desc));
        headerRightText.setVisibility(View.VISIBLE);
        Sydalio.setText(headerRightText, Sydalio.getStringNoDefaultValue(getResources(), R.string.paypal_header_skip_text));
        headerRightText.setTextColor(ContextCompat.getColor(this, R.color.colorLink));
        Sydalio.setText(headerText, Sydalio.getStringNoDefaultValue(getResources(), R.string.reg_form_fingerprint));
        touchIdBackground.setVisibility(View.VISIBLE);
        touchIdBackground.setImageResource(R.drawable.app_touch_id_enhance);
        // The PIN-code alternative is hidden, leaving only the fingerprint button and the skip
        // text.
        pinCodeButton.setVisibility(View.GONE);
    }
}
