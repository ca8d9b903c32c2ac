package com.sydalio.android;

import android.content.Context;

import androidx.annotation.Nullable;

import com.sydalio.android.util.JsonReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The SDK's database: the project settings unpacked from the bundled settings archive
 * (raw/sydalio_settings or assets/sydalio_settings.sydalio) and one SQLite store of texts per
 * language in the app's Sydalio folder. The answers of update are written into it by
 * parseSettings.
 */
class ALDatabase implements SettingsSource {
    public static final String SETTINGS_RESOURCE = "sydalio_settings";

    public final ArchiveLoader loader;
    /**
     * In draft mode the stores keep draft texts beside the released ones.
     */
    public final boolean draftMode;
    @Nullable
    public final SydalioProject currentBranch;
    public final StoreFactory storeFactory = new StoreFactory();
    public final PlaceholderConverter converter = new PlaceholderConverter();
    public final Map<String, StringStore> stores = new HashMap<>();

    public ALDatabase(Context context, ALDeviceUtil deviceUtil, boolean draftMode, @Nullable SydalioProject currentBranch,
                      boolean convertPlaceholders) throws SydalioException {
        this.loader = new ArchiveLoader(context, deviceUtil, SETTINGS_RESOURCE);
        this.draftMode = draftMode;
        this.currentBranch = currentBranch;
        loader.unpackAllLanguages(false);
        if (loader.settings == null) {
            throw new SydalioMessageException("Error 181 - No app.sydalio found.");
        }
    }

    /**
     * The store of a language, opened on first use; null when create is false and the language
     * has no file yet.
     */
    @Nullable
    public final synchronized StringStore store(String language, boolean create) {
        StringStore store = stores.get(language);
        if (store == null) {
            File file = new File(loader.getBaseDir(), getAppId() + File.separator + language + ".db");
            if (!create && !file.exists()) {
                return null;
            }
            file.getParentFile().mkdirs();
            store = storeFactory.createStore(file.getAbsolutePath(), !draftMode);
            stores.put(language, store);
        }
        return store;
    }

    @Override
    public boolean isInitialized() {
        return loader.settings != null;
    }

    @Override
    public boolean isDraftMode() {
        return currentBranch != null || loader.hasBranchName();
    }

    @Override
    public boolean isEnabled() {
        return loader.isDraftModeEnabled();
    }

    @Override
    public boolean isConnected() {
        return loader.isCollectMissingEnabled();
    }

    @Override
    public String getBaseLanguage() {
        return loader.getBaseLanguage();
    }

    @Override
    public String getApiSecret() {
        return loader.getApiSecret();
    }

    @Override
    public String getAppId() {
        return loader.getAppId();
    }

    @Nullable
    @Override
    public String getBranchName() {
        return currentBranch != null ? currentBranch.projectName : loader.getBranchName();
    }

    @Override
    public String getBranchId() {
        return currentBranch != null ? currentBranch.projectId : loader.getBranchId();
    }

    @Override
    public List<SydalioProject> getBranches() {
        List<SydalioProject> branches = new ArrayList<>();
        if (loader.hasBranchName()) {
            branches.add(new SydalioProject(loader.getBranchId(), loader.getBranchName(), getAppId(), false));
        }
        return branches;
    }

    /**
     * A language is known when the archive holds it or the last update listed it.
     */
    @Override
    public boolean hasLanguage(String language) {
        return loader.hasLanguage(language) || loader.preferences.getDashboardLanguages(getAppId()).contains(language);
    }

    @Override
    public int getSettingsVersion() {
        return loader.settings.settingsVersion;
    }

    @Override
    public int getGroupVersion(String group, String language) {
        StringStore store = store(language, false);
        try {
            return store == null ? 0 : Math.max(store.getRowId(group), 0);
        } catch (DatabaseException e) {
            SydalioLog.error("Error 154d - Failed to get version of group %s for %s.", group, language);
            return 0;
        }
    }

    @Override
    public String getTranslation(String key, String language) {
        StringStore store = store(language, false);
        try {
            return store == null ? null : store.get(key);
        } catch (DatabaseException e) {
            SydalioLog.error("Error 152e - Failed to read %s for %s.", key, language);
            return null;
        }
    }

    @Override
    public LocalizedEntry getLanguageData(String key, String language) {
        StringStore store = store(language, false);
        try {
            return store == null ? null : store.getEntry(key);
        } catch (DatabaseException e) {
            SydalioLog.error("Error 151e - Failed to read %s for %s.", key, language);
            return null;
        }
    }

    @Override
    public HashMap<String, String> getTranslations(String language) {
        StringStore store = store(language, false);
        try {
            return store == null ? null : store.getAll();
        } catch (DatabaseException e) {
            SydalioLog.error("Error 158e - Failed to read the texts of %s.", language);
            return null;
        }
    }

    @Override
    public int getTranslationCount(String language, String prefix) {
        HashMap<String, String> translations = getTranslations(language);
        int count = 0;
        if (translations != null) {
            for (String key : translations.keySet()) {
                if (key.startsWith(prefix)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Reads an update answer, {"languages": [...], "data": {language: {group: {"version": n,
     * "entries": {key: text}}}}}: the listed languages become known, and each group's texts and
     * version replace those stored for its language.
     */
    @Override
    public boolean parseSettings(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("languages")) {
                Set<String> languages = new HashSet<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    languages.add(reader.nextString());
                }
                reader.endArray();
                loader.preferences.setDashboardLanguages(getAppId(), languages);
            } else if (name.equals("data")) {
                reader.beginObject();
                while (reader.hasNext()) {
                    importLanguage(reader.nextName(), reader);
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return true;
    }

    public final void importLanguage(String language, JsonReader reader) throws IOException {
        StringStore store = store(language, true);
        store.commit();
        reader.beginObject();
        while (reader.hasNext()) {
            String group = reader.nextName();
            int version = 0;
            reader.beginObject();
            while (reader.hasNext()) {
                String field = reader.nextName();
                if (field.equals("version")) {
                    version = reader.nextInt();
                } else if (field.equals("entries")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        String value = reader.nextString();
                        store.put(key, value, converter.convert(value));
                    }
                    reader.endObject();
                } else {
                    reader.skipValue();
                }
            }
            reader.endObject();
            store.putVersion(group, version);
        }
        reader.endObject();
        store.flush();
    }
}
