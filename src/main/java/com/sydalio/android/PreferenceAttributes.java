/*
 * Reads the attributes of one preference element from an XmlPullParser into string fields,
 * matching each attribute by name against the constants below. Values are stored as written,
 * except key, where a "@string/" reference is replaced by the string it names when that resource
 * exists. Unknown names are ignored, a repeated name keeps its last value, and entries and
 * entryValues share one field. The getters return the stored fields, which are null for attributes
 * the element lacked.
 */
package com.sydalio.android;

import android.content.Context;

import org.xmlpull.v1.XmlPullParser;

public class PreferenceAttributes {
    public static final String SWITCH_TEXT_ON = "switchTextOn";
    public static final String SWITCH_TEXT_OFF = "switchTextOff";
    public static final String ENTRIES = "entries";
    public static final String ENTRY_VALUES = "entryValues";
    public static final String KEY = "key";
    public static final String LAYOUT_NAME = "layoutName";
    public static final String TITLE = "title";
    public static final String SUMMARY = "summary";
    public static final String DIALOG_MESSAGE = "dialogMessage";
    public static final String DIALOG_TITLE = "dialogTitle";
    public static final String NEGATIVE_BUTTON_TEXT = "negativeButtonText";
    public static final String POSITIVE_BUTTON_TEXT = "positiveButtonText";
    public static final String LIST_PREFERENCE_ENTRIES = "listPreferenceEntries";
    public String helpText;
    public String dialogMessage;
    public String listPreferenceEntries;
    public String summaryOn;
    public String switchTextOn;
    public String positiveButtonText;
    public String negativeButtonText;
    public String layoutName;
    public String switchTextOff;
    public String title;
    public String dialogTitle;
    public String key;
    public String summaryOff;
    public String entries;
    public String summary;
    public static final String SUMMARY_ON = "summaryOn";
    public static final String SUMMARY_OFF = "summaryOff";

    /**
     * The parser must be on a start tag: XmlPullParser.getAttributeCount returns -1 otherwise, and
     * the loop then reads nothing.
     */
    public PreferenceAttributes(Context context, XmlPullParser xmlPullParser) {
        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
            String attributeName = xmlPullParser.getAttributeName(i);
            String value = xmlPullParser.getAttributeValue(i);
            // Only names equal to one of the constants are handled; any other attribute, including
            // one whose reported name still carries a prefix, matches no case and is skipped.
            switch (attributeName) {
                case DIALOG_MESSAGE:
                    this.dialogMessage = value;
                    break;
                case SUMMARY_ON:
                    this.summaryOn = value;
                    break;
                case SWITCH_TEXT_ON:
                    this.switchTextOn = value;
                    break;
                case POSITIVE_BUTTON_TEXT:
                    this.positiveButtonText = value;
                    break;
                case NEGATIVE_BUTTON_TEXT:
                    this.negativeButtonText = value;
                    break;
                case LAYOUT_NAME:
                    this.layoutName = value;
                    break;
                case SWITCH_TEXT_OFF:
                    this.switchTextOff = value;
                    break;
                case TITLE:
                    this.title = value;
                    break;
                case LIST_PREFERENCE_ENTRIES:
                    this.listPreferenceEntries = value;
                    break;
                case DIALOG_TITLE:
                    this.dialogTitle = value;
                    break;
                case KEY:
                    // The raw value is stored first, so a reference that cannot be resolved leaves
                    // key as the literal text.
                    this.key = value;
                    // a string reference is resolved to the actual key
                    if (value.startsWith("@string/")) {
                        String resourceName = value.substring("@string/".length());
                        int id = context.getResources().getIdentifier(resourceName, "string",
                                context.getPackageName());
                        if (id > 0) {
                            this.key = context.getString(id);
                        }
                    }
                    break;
                case SUMMARY_OFF:
                    this.summaryOff = value;
                    break;
                case ENTRY_VALUES:
                // entryValues falls through to entries, so whichever of the two appears later in
                // the element overwrites the other.
                case ENTRIES:
                    this.entries = value;
                    break;
                case SUMMARY:
                    this.summary = value;
            }
        }
    }

    public String getDialogMessage() {
        return dialogMessage;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getEntries() {
        return entries;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getKey() {
        return key;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getListPreferenceEntries() {
        return listPreferenceEntries;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getSummary() {
        return summary;
    }

    public String getSummaryOff() {
        return summaryOff;
    }

    public String getSummaryOn() {
        return summaryOn;
    }

    public String getSwitchTextOff() {
        return switchTextOff;
    }

    public String getSwitchTextOn() {
        return switchTextOn;
    }

    public String getTitle() {
        return title;
    }
}
