/*
 * Immutable holder of the project settings: the constructor sets every field once, with no checks
 * for null or empty values, and callers read the public final fields directly.
 */
package com.sydalio.android;

/**
 * The project settings read from app.sydalio in the settings archive.
 */
public class AppSettings {
    public final String baseLanguage;
    public final int settingsVersion;
    public final String appId;
    public final String branchId;
    public final String branchName;
    public final String apiSecret;
    public final boolean collectMissingEnabled;
    public final boolean draftModeEnabled;

    /**
     * Arguments are stored in the order given; several adjacent Strings and two adjacent booleans
     * mean swapped arguments still compile, so callers must keep this exact order.
     */
    public AppSettings(String baseLanguage, int settingsVersion, String appId, String branchId, String branchName,
                       String apiSecret, boolean collectMissingEnabled, boolean draftModeEnabled) {
        this.baseLanguage = baseLanguage;
        this.settingsVersion = settingsVersion;
        this.appId = appId;
        this.branchId = branchId;
        this.branchName = branchName;
        this.apiSecret = apiSecret;
        this.collectMissingEnabled = collectMissingEnabled;
        this.draftModeEnabled = draftModeEnabled;
    }
}
