/*
 * Implements SettingsSource with fixed answers. It reports not initialized, draft mode off and
 * zero translations. It returns null for the branch name, branch id, branch list and translation
 * map, and parseSettings returns false. Every other getter throws a RuntimeException. Because
 * isInitialized is false, DraftModeDialog's constructor assertion fails on it when assertions are
 * enabled, and isPasswordValid would throw through getApiSecret.
 */
package com.sydalio.android;

import androidx.annotation.Nullable;

import com.sydalio.android.util.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class NoOpSydalioConfig implements SettingsSource {

    @Override
    public boolean isInitialized() {
        return false;
    }

    @Nullable
    @Override
    public String getBranchName() {
        return null;
    }

    @Override
    public String getBaseLanguage() {
        // Callers must check isInitialized before reading values like this one, because these
        // getters throw instead of returning a default.
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public boolean isDraftMode() {
        return false;
    }

    @Override
    public boolean isConnected() {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public String getAppId() {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public String getApiSecret() {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public int getSettingsVersion() {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public int getGroupVersion(String group, String language) {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public boolean isEnabled() {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public boolean parseSettings (JsonReader reader) throws IOException {
        return false;
    }

    @Override
    public int getTranslationCount(String table, String language) {
        return 0;
    }

    @Override
    public LocalizedEntry getLanguageData(String table, String language) {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public String getTranslation(String table, String key) {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public boolean hasLanguage(String language) {
        throw new RuntimeException("This is only a Stub");
    }

    @Override
    public String getBranchId() {
        return null;
    }

    @Override
    public List<SydalioProject> getBranches() {
        return null;
    }

    @Override
    public HashMap<String, String> getTranslations(String table) {
        return null;
    }

}
