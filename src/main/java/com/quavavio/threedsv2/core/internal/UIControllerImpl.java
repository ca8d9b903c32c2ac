/*
 * Starts, updates and ends the screens of a challenge held in a ChallengeSession.
 * beginChallengeProcess reads acsUiType from the session's response, asks UIType for the matching
 * activity class and launches it. The activity gets only the session ID. handleChallenge either
 * restarts that screen for a new type or refreshes it. begin/endCommunicating show and hide its
 * progress view, and endChallengeProcess removes the session before finishing the screen. Each
 * method catches any Exception and only logs it at debug level, so callers never see a failure.
 */
package com.quavavio.threedsv2.core.internal;

import android.content.Context;
import android.content.Intent;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.ui.internal.BaseChallengeActivity;
import com.quavavio.threedsv2.core.ui.internal.UIType;

public class UIControllerImpl implements UIController {

    private static final Logger logger = Logger.getLogger(UIControllerImpl.class);

    @Override
    public void beginChallengeProcess(Context context, ChallengeSession challengeSession) {

        try {
            logger.debug("*********************");
            logger.debug("beginChallengeProcess");
            logger.debug("*********************");
            logger.debug("beginChallengeProcess :" + challengeSession);

            // A missing value or failed lookup lands in the catch below, so no screen is started.
            String acsUiType = challengeSession.getRes().getString("acsUiType");

            Class activity = UIType.getActivity(acsUiType);


            Intent intent = new Intent(context, activity);
            // Only the ID travels in the Intent; the started activity must resolve the session
            // from it.
            intent.putExtra("challengeSessionId", challengeSession.getID());
            context.startActivity(intent);

        } catch (Exception e) {
            logger.debug("error encountered for beginChallengeProcess", e);
        }
    }

    @Override
    public void beginCommunicating(Context context, ChallengeSession challengeSession) {

        try {
            // With no session or no screen yet, the call is a silent no-op.
            if(challengeSession == null || challengeSession.getCurrentMISDKActivity() == null) return;

            logger.debug("******************");
            logger.debug("beginCommunicating");
            logger.debug("******************");

            // The cast assumes the session's screen is a BaseChallengeActivity; any other type
            // throws ClassCastException, which is caught and logged.
            BaseChallengeActivity activity = (BaseChallengeActivity) challengeSession.getCurrentMISDKActivity();

            activity.showProgressView();

        } catch (Exception e) {
            logger.debug("error encountered for beginCommunicating", e);

        }
    }

    @Override
    public void endChallengeProcess(Context context, ChallengeSession challengeSession) {


        try {
            logger.debug("*******************");
            logger.debug("endChallengeProcess");
            logger.debug("*******************");

            // The session ends with the challenge: its screen can no longer look it up.
            challengeSession.remove();
            // The activity is read from the session object after remove(), so finishing the screen
            // does not depend on the session still being registered.
            BaseChallengeActivity activity = (BaseChallengeActivity) challengeSession.getCurrentMISDKActivity();

            // The activity may already be gone. In that case there is no screen to finish.
            if(activity != null) {
                activity.finish();
            }

        } catch (Exception e) {
            logger.debug("error encountered for endChallengeProcess", e);
        }
    }

    @Override
    public void endCommunicating(Context context, ChallengeSession challengeSession) {

        try {

            // Same guard as beginCommunicating, so hiding before a screen exists does nothing.
            if(challengeSession == null || challengeSession.getCurrentMISDKActivity() == null) return;

            logger.debug("****************");
            logger.debug("endCommunicating");
            logger.debug("****************");

            BaseChallengeActivity activity = (BaseChallengeActivity) challengeSession.getCurrentMISDKActivity();

            activity.hideProgressView();

        } catch (Exception e) {
            logger.debug("error encountered for endCommunicating", e);
        }
    }

    @Override
    public void handleChallenge(Context context, ChallengeSession challengeSession) {

        try {
            logger.debug("***************");
            logger.debug("handleChallenge");
            logger.debug("***************");
            logger.debug("handleChallenge " + challengeSession);


            // A null session throws NullPointerException here and is only logged.
            BaseChallengeActivity activity = (BaseChallengeActivity) challengeSession.getCurrentMISDKActivity();

            // Without a current screen nothing is updated, and no new screen is started.
            if(activity == null) return;


            // restart the challenge activity if the UI type changed, otherwise update the current view
            int acsUiType = Integer.parseInt(challengeSession.getRes().getString("acsUiType"));
            // Example: the screen shows type 1 and the new response says 2, so it is finished and
            // beginChallengeProcess launches the type-2 activity with the same session ID.
            if(acsUiType != activity.getUIType()) {
                activity.finish();
                beginChallengeProcess(context, challengeSession);
            } else {
                activity.updateView();
            }

        } catch (Exception e) {
            logger.debug("error encountered for handleChallenge", e);
        }

    }


}
