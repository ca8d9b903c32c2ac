/*
 * Shows the survey feedback screen. After the layout is inflated, the header's right text view is
 * made visible and given the localized survey-close label. The base context is wrapped by Sydalio
 * so that strings are localized.
 */
package com.obrelia.mpl.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.views.MplTextView;

public class MplSurveyFeedBackActivity extends MplCoreActivity {

    // view
    private MplTextView closeButton ;

    /**
     * Method for customizing close button view
     */
    private void setupCloseButton(){
        closeButton = (MplTextView) findViewById(R.id.header_right_txt);

        closeButton.setVisibility(View.VISIBLE);
        Sydalio.setText(closeButton, Sydalio.getStringNoDefaultValue(this, R.string
                .survey_close));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_feedback_lyt);
        // Must follow setContentView, because setupCloseButton looks up the header view in the
        // inflated layout.
        setupCloseButton();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Sydalio.wrap(newBase));
    }
}
