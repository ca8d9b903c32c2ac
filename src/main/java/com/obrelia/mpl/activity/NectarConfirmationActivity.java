/*
 * Confirmation screen with a header button that shows a cancel icon and three actions. Two of the
 * actions open external pages through ACTION_VIEW intents, using links read from Sydalio strings,
 * and report analytics. The third forwards to the card screen, passing this screen's origin extras
 * and result on. onCreate finds the views before populateHeader fills the header, because the
 * header code uses those fields.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.utils.AnalyticsTracker;
import com.obrelia.mpl.utils.UiUtils;
import com.obrelia.mpl.views.MplButton;
import com.obrelia.mpl.views.MplTextView;

public class NectarConfirmationActivity extends MplCoreActivity implements View.OnClickListener{

    private TextView headerText;

    private ImageButton headerBackButton;
    private MplTextView learnMoreView;
    private MplTextView signupView;
    private MplButton verifyNowButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nectar_confirmation);

        initViews();
        populateHeader();
    }

    private void initViews(){
        learnMoreView = (MplTextView) findViewById(R.id.learn_more);
        verifyNowButton = (MplButton) findViewById(R.id.verify_now_btn);
        signupView = (MplTextView) findViewById(R.id.signup_textview);
        headerBackButton = (ImageButton) findViewById(R.id.header_back_btn);
        // The header's back view shows the cancel icon, and populateHeader gives it the cancel
        // text as its content description, so it acts as the screen's cancel control.
        headerBackButton.setImageResource(R.drawable.cancel_btn);
        headerText = (TextView) findViewById(R.id.header_text);

        learnMoreView.setOnClickListener(this);
        verifyNowButton.setOnClickListener(this);
        signupView.setOnClickListener(this);
        headerBackButton.setOnClickListener(this);
    }

    private void populateHeader(){
        Sydalio.setText(headerText, UiUtils.formatSiteName(Sydalio.getStringNoDefaultValue(getResources(), R.string.nectar_title_txt)));
        headerBackButton.setVisibility(View.VISIBLE);
        headerBackButton.setContentDescription(Sydalio.getStringNoDefaultValue(this,R.string.global_cancel_btn_txt));
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        Intent intent;

        switch (viewId) {

            case R.id.learn_more:

                intent = new Intent(Intent.ACTION_VIEW);

                if (UiUtils.isEssoBrand()) {
                    intent.setData(Uri.parse(Sydalio.getStringNoDefaultValue(this,R.string.nectar_esso_loyality_program_link)));
                }

                startActivity(intent);
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackNectarLearnMore(true);
                break;

            case R.id.verify_now_btn:

                new AnalyticsTracker().trackNectarVerifyNow(true);
                // The three extras are copied from this screen's own launch intent, falling back
                // to false, false and null, so the card screen sees the same origin flags.
                // FLAG_ACTIVITY_FORWARD_RESULT passes the card screen's result to whoever started
                // this screen for a result, and finish removes this screen so that result skips
                // it.
                intent = new Intent(this, MplNectarCardActivity.class);
                intent.putExtra("FROM_OFFERS_SCREEN", getIntent().getBooleanExtra("FROM_OFFERS_SCREEN", false));
                intent.putExtra("fuel_payment_summery", getIntent().getBooleanExtra("fuel_payment_summery", false));
                intent.putExtra("source_screen", getIntent().getStringExtra("source_screen"));
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
                break;

            case R.id.signup_textview:

                intent = new Intent(Intent.ACTION_VIEW);

                if (UiUtils.isNectarMarket()) {
                    intent.setData(Uri.parse(Sydalio.getStringNoDefaultValue(this,R.string.nectar_com_website)));
                }

                startActivity(intent);
                new AnalyticsTracker().init(getApplicationContext());
                new AnalyticsTracker().trackNectarSignUp(NectarConfirmationActivity.class.getSimpleName(),true);
                break;

            case R.id.header_back_btn:

                // Cancel runs the same onBackPressed handling as the system back key.
                onBackPressed();
                break;

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping with Sydalio lets it supply the localized strings this screen reads throughout.
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
