/*
 * Keeps the library's persistent state in one private SharedPreferences file: the chosen language,
 * the current branch as JSON, the device id, dashboard languages, per-language deleted marks,
 * settings versions and a local-converted flag. Keys tied to an app are built by formatting the
 * app id into a fixed prefix. Some setters use commit, which writes synchronously, and others use
 * apply, which updates memory at once and writes to disk in the background; the lint annotation
 * permits commit.
 */
package com.sydalio.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("ApplySharedPref")
public abstract class PreferenceStore {

    /**
     * The file name is the package name plus this suffix, e.g.
     * "com.example.app.SydalioPreferences", opened in private mode.
     */
    public final static String preferencesSuffix = ".SydalioPreferences";
    public final static String languageKey = "SydalioLanguage";
    public final static String currentBranchKey = "SydalioCurrentBranch";
    public final static String deviceIdKey = "device_id_2022";
    public final static String deletedLanguagesKey = "deletedLanguages";
    public final static String dashboardLanguagesKey = "SydalioDashboardLanguages";
    /**
     * %s takes the app id with no separator, so app id abc gives settingsFileVersionabc.
     */
    public final static String settingsVersionKey = "settingsFileVersion%s";
    public final static String localConvertedKey = "isLocalConverted";

    /**
     * Opened once in the constructor; every method reads or writes this file.
     */
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + preferencesSuffix, Context.MODE_PRIVATE);
    }

    public boolean isLocalConverted(){
        return preferences.getBoolean(localConvertedKey, false);
    }

    public void clearLocalConverted(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(localConvertedKey);
        editor.commit();
    }

    public void setLocalConverted(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(localConvertedKey, true);
        editor.commit();
    }

    public void clearCurrentBranch() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(currentBranchKey);
        editor.apply();
    }

    public void clearLanguage() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(languageKey);
        editor.apply();
    }

    @Nullable
    public String getDeviceId() {
        return preferences.getString(deviceIdKey, null);
    }

    /**
     * Passes null to SydalioProject.fromJson when no branch is stored.
     */
    public SydalioProject getCurrentBranch() {
        String json = preferences.getString(currentBranchKey, null);
        return SydalioProject.fromJson(json);
    }

    @NonNull
    public Set<String> getDashboardLanguages(@NonNull String appId) {
        // A missing key yields a new empty set.
        return preferences.getStringSet(dashboardLanguagesKey(appId), new HashSet<String>());
    }

    public final String dashboardLanguagesKey(String appId) {
        // e.g. app id "abc" gives "SydalioDashboardLanguages_abc".
        return String.format("%s_%s", dashboardLanguagesKey, appId);
    }

    /**
     * Stores 1 under deletedLanguages_<appId>_<code>, for example deletedLanguages_abc_de;
     * markLanguageNotDeleted stores 0 under the same key.
     */
    public void markLanguageDeleted(String appId, String code) {
        SydalioLog.verbose("Marking language as deleted as it does not exist on the dash: " + code);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(deletedLanguageKey(appId, code), 1);
        editor.commit();
    }

    public void markLanguageNotDeleted(String appId, String code) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(deletedLanguageKey(appId, code), 0);
        editor.commit();
    }

    public void setLanguage(@NonNull String language) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(languageKey, language);
        editor.apply();
    }

    public final String deletedLanguageKey(String appId, String code) {
        return String.format("%s_%s_%s", deletedLanguagesKey, appId, code);
    }

    public boolean isLanguageDeleted(String appId, String code) {
        // True only for a stored 1; a missing key reads as 0.
        return preferences.getInt(deletedLanguageKey(appId, code), 0) == 1;
    }

    @Nullable
    public String getLanguage() {
        return preferences.getString(languageKey, null);
    }

    public int getSettingsVersion(@NonNull String appId) {
        // -1 when nothing is stored, which ArchiveLoader treats as out of date against any archive
        // version of 0 or more.
        return preferences.getInt(String.format(settingsVersionKey, appId), -1);
    }

    public void setDeviceId(String deviceId) {
        // Committed synchronously, so the id is on disk before this returns.
        preferences.edit().putString(deviceIdKey, deviceId).commit();
    }

    public void setDashboardLanguages(@NonNull String appId, @NonNull Set<String> dashboardLanguages) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(dashboardLanguagesKey(appId), dashboardLanguages);
        editor.commit();
    }

    @SuppressLint("ApplySharedPref")
    public void setCurrentBranch(@NonNull SydalioProject project) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(currentBranchKey, project.toJson());
        editor.commit();
    }

    public void setSettingsVersion(int settingsFileVersion, @NonNull String appId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(String.format(settingsVersionKey, appId), settingsFileVersion);
        editor.commit();
    }

    @Deprecated
    public SharedPreferences getPreferences() {
        // Returns the live preferences object, through which callers can read or write keys
        // directly.
        return preferences;
    }

}
