package com.quavavio.threedsv2.core.ui.internal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.quavavio.threedsv2.R;
import com.quavavio.threedsv2.core.internal.ChallengeSession;
import com.quavavio.threedsv2.core.ui.base.BaseActivity;

/**
 * The challenge screen: it shows the ACS's challenge of the session named in its intent, and the
 * UI controller shows its progress, refreshes it with a new answer and ends it.
 */
public class BaseChallengeActivity extends BaseActivity {

    private ChallengeSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = ChallengeSession.get(getIntent().getStringExtra("challengeSessionId"));
        if (session == null) {
            finish();
            return;
        }
        session.setCurrentMISDKActivity(this);
        setContentView(R.layout.misdk_activity_challenge);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateView();
    }

    @Override
    protected void onDestroy() {
        if (session != null && session.getCurrentMISDKActivity() == this) {
            session.setCurrentMISDKActivity(null);
        }
        super.onDestroy();
    }

    /** The ACS UI type (UIType) of the challenge shown. */
    public int getUIType() {
        return Integer.parseInt(session.getRes().optString("acsUiType"));
    }

    /** Shows the session's latest challenge texts. */
    public void updateView() {
        ((TextView) findViewById(R.id.misdk_challenge_header)).setText(session.getRes().optString("challengeInfoHeader"));
        ((TextView) findViewById(R.id.misdk_challenge_info)).setText(session.getRes().optString("challengeInfoText"));
    }

    public void showProgressView() {
        findViewById(R.id.misdk_challenge_progress).setVisibility(View.VISIBLE);
    }

    public void hideProgressView() {
        findViewById(R.id.misdk_challenge_progress).setVisibility(View.GONE);
    }
}
