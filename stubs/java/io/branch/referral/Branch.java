package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Stand-in of Branch's SDK (deep links and referral attribution; the library is not served). There
 * is no Branch service here: sessions and identities are refused with a BranchError, so nothing
 * is attributed.
 */
public class Branch {

    private static Branch instance;

    /** Session and identity callbacks. */
    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    /** The one instance; nothing in a release build starts Branch first, so it is made here too. */
    public static Branch getInstance() {
        return getInstance(null);
    }

    public static Branch getInstance(Context context) {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    public static Branch getTestInstance(Context context) {
        return getInstance(context);
    }

    public static void enableTestMode() {
    }

    public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        callback.onInitFinished(null, BranchError.notAvailable());
        return false;
    }

    public void setIdentity(String userId) {
    }

    public void setIdentity(String userId, BranchReferralInitListener callback) {
        callback.onInitFinished(null, BranchError.notAvailable());
    }

    // --- HELP: refer a friend: the link and share sheet callbacks, completed actions ---

    /** Told the link that BranchUniversalObject.generateShortUrl made. */
    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    /** Told what the share sheet of BranchUniversalObject.showShareSheet does. */
    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }

    /** Nothing is attributed without a Branch service. */
    public void userCompletedAction(String action) {
    }
}
