package io.branch.referral;

/**
 * Stand-in of Branch's sharing targets (the library is not served): the plain share chooser of the
 * stand-in lists every app, so the preferred ones change nothing.
 */
public class SharingHelper {

    public enum SHARE_WITH {
        FACEBOOK, EMAIL, MESSAGE, HANGOUT
    }
}
