package io.branch.referral.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.branch.referral.SharingHelper;

/**
 * Stand-in of Branch's share sheet style (the library is not served): the plain share chooser of
 * the stand-in takes the message and the sharing title; icons and preferred apps are Branch's own
 * sheet's and change nothing.
 */
public class ShareSheetStyle {

    private final String messageTitle;
    private final String messageBody;
    private String sharingTitle;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public ShareSheetStyle setCopyUrlStyle(Drawable icon, String label, String message) {
        return this;
    }

    public ShareSheetStyle setMoreOptionStyle(Drawable icon, String label) {
        return this;
    }

    public ShareSheetStyle addPreferredSharingOption(SharingHelper.SHARE_WITH option) {
        return this;
    }

    public ShareSheetStyle setAsFullWidthStyle(boolean fullWidth) {
        return this;
    }

    public ShareSheetStyle setSharingTitle(String title) {
        this.sharingTitle = title;
        return this;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public String getSharingTitle() {
        return sharingTitle;
    }
}
