package com.sydalio.android;

import androidx.annotation.Nullable;

import com.sydalio.android.util.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Access to the current project's settings, state and translations. getBranchName may return null,
 * so callers must check it.
 */
public interface SettingsSource {

    boolean isInitialized();

    boolean isDraftMode();

    boolean isEnabled();

    boolean isConnected();

    String getBaseLanguage();

    String getApiSecret();

    String getAppId();

    @Nullable
    String getBranchName();

    String getTranslation(String language, String key);

    LocalizedEntry getLanguageData(String language, String key);

    HashMap<String, String> getTranslations(String language);

    int getTranslationCount(String language, String prefix);

    String getBranchId();

    boolean hasLanguage(String language);

    int getSettingsVersion();

    /**
     * The version of a group's texts stored for a language, 0 when none is stored.
     */
    int getGroupVersion(String group, String language);

    boolean parseSettings(JsonReader reader) throws IOException;

    List<SydalioProject> getBranches();
}
