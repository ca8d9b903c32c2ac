package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

/**
 * Stand-in of Branch's content object (the library is not served). There is no Branch service to
 * make short links: the link is the long one, the link properties' "$android_url", and the share
 * sheet is Android's plain share chooser with the style's message and that link.
 */
public class BranchUniversalObject {

    /** How the content may be indexed; the stand-in indexes nothing. */
    public enum CONTENT_INDEX_MODE {
        PUBLIC, PRIVATE
    }

    public BranchUniversalObject setTitle(String title) {
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    public BranchUniversalObject setLocalIndexMode(CONTENT_INDEX_MODE mode) {
        return this;
    }

    /** Hands the long link to the listener when defaultToLongUrl, else no link. */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 Branch.BranchLinkCreateListener callback, boolean defaultToLongUrl) {
        callback.onLinkCreate(defaultToLongUrl ? linkProperties.getLongUrl() : null, null);
    }

    /** Opens the plain share chooser; which app the user picks is not known, so no share is reported. */
    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle());
        share.putExtra(Intent.EXTRA_TEXT, style.getMessageBody() + " " + linkProperties.getLongUrl());
        activity.startActivity(Intent.createChooser(share, style.getSharingTitle()));
        callback.onShareLinkDialogLaunched();
    }
}
