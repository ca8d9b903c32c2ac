/*
 * Callbacks through which a challenge's progress reaches the screen, each given a context and the
 * session whose latest CRes and current screen it acts on.
 */
package com.quavavio.threedsv2.core.internal;

import android.content.Context;

/** Shows a challenge session's steps on the challenge screen. */
public interface UIController {

    void beginChallengeProcess(Context context, ChallengeSession challengeSession);

    void beginCommunicating(Context context, ChallengeSession challengeSession);

    void endChallengeProcess(Context context, ChallengeSession challengeSession);

    void endCommunicating(Context context, ChallengeSession challengeSession);

    void handleChallenge(Context context, ChallengeSession challengeSession);
}
