package com.sydalio.android;

/**
 * One row of a language database. The SQLite stores fill approvedValue and pendingValue with the
 * placeholder-converted value and draft; empty columns read back as "".
 */
public class LocalizedEntry {
    public final String key;
    public final String value;
    public final String draftValue;
    public final String approvedValue;
    public final String pendingValue;

    public LocalizedEntry(String key, String value, String draftValue, String approvedValue, String pendingValue) {
        this.key = key;
        this.value = value;
        this.draftValue = draftValue;
        this.approvedValue = approvedValue;
        this.pendingValue = pendingValue;
    }

    public LocalizedEntry(String key, String value, String approvedValue) {
        this(key, value, null, approvedValue, null);
    }
}
