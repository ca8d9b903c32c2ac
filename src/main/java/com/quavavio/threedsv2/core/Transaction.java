package com.quavavio.threedsv2.core;

import android.app.Activity;
import android.app.ProgressDialog;

/** One 3-D Secure transaction: its authentication request data, and the challenge when asked. */
public interface Transaction {

    AuthenticationRequestParameters getAuthenticationRequestParameters();

    void doChallenge(Activity activity, ChallengeParameters challengeParameters, ChallengeStatusReceiver receiver, int timeout);

    ProgressDialog getProgressView(Activity activity);

    void close();
}
