package com.sydalio.android;

import android.content.Context;
import android.content.res.XmlResourceParser;

import androidx.annotation.Nullable;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The metadata that the build plugin leaves in the app as res/xml/sydalio_metadata: the R package,
 * the plugin modules, the keys allowed for upload, recorded texts, and the text keys of menus and
 * preference screens. An app without that file gets empty answers.
 * <pre>
 * &lt;sydalio package="com.example"&gt;
 *   &lt;module name="app" version="4.0.199"/&gt; &lt;key name="title"/&gt;
 *   &lt;value locale="de" key="title" text="Titel"/&gt;
 *   &lt;menu name="main"&gt;&lt;item id="action_help" title="help_title"/&gt;&lt;/menu&gt;
 *   &lt;preferences name="settings"&gt;&lt;preference key="sound" title="sound_title"/&gt;&lt;/preferences&gt;
 * &lt;/sydalio&gt;
 * </pre>
 */
public class LanguageCache {
    public static final String METADATA_RESOURCE = "sydalio_metadata";

    public boolean loaded = false;
    public String packageName;
    public final Set<ProjectModule> modules = new HashSet<>();
    public final List<String> keys = new ArrayList<>();
    public final Map<String, String> values = new HashMap<>();
    public final Map<String, Map<String, MenuModel>> menus = new HashMap<>();
    public final Map<String, Map<String, PreferenceAttributes>> preferences = new HashMap<>();

    /**
     * Reads the metadata once; later calls keep what the first one found.
     */
    public synchronized void load(Context context) {
        if (loaded) {
            return;
        }
        int id = context.getResources().getIdentifier(METADATA_RESOURCE, "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        String section = null;
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "sydalio":
                        packageName = parser.getAttributeValue(null, "package");
                        break;
                    case "module":
                        ProjectModule module = new ProjectModule();
                        module.name = parser.getAttributeValue(null, "name");
                        module.version = parser.getAttributeValue(null, "version");
                        modules.add(module);
                        break;
                    case "key":
                        keys.add(parser.getAttributeValue(null, "name"));
                        break;
                    case "value":
                        values.put(valueKey(parser.getAttributeValue(null, "locale"), parser.getAttributeValue(null, "key")),
                                parser.getAttributeValue(null, "text"));
                        break;
                    case "menu":
                    case "preferences":
                        section = parser.getAttributeValue(null, "name");
                        break;
                    case "item":
                        MenuModel item = new MenuModel(parser);
                        section(menus, section).put(item.getId(), item);
                        break;
                    case "preference":
                        PreferenceAttributes preference = new PreferenceAttributes(context, parser);
                        section(preferences, section).put(preference.getKey(), preference);
                        break;
                }
            }
            loaded = true;
        } catch (Exception e) {
            SydalioLog.error("Error 200a - Could not read %s: %s", METADATA_RESOURCE, e.getMessage());
        }
    }

    public static <T> Map<String, T> section(Map<String, Map<String, T>> sections, String name) {
        Map<String, T> section = sections.get(name);
        if (section == null) {
            section = new HashMap<>();
            sections.put(name, section);
        }
        return section;
    }

    public static String valueKey(String locale, String key) {
        return locale + "|" + key;
    }

    /**
     * Null until metadata was read.
     */
    @Nullable
    public Set<ProjectModule> getModules() {
        return loaded ? modules : null;
    }

    @Nullable
    public List<String> getLanguages() {
        return loaded ? keys : null;
    }

    public boolean hasStoredLanguage() {
        return loaded;
    }

    /**
     * The R package the plugin recorded.
     */
    @Nullable
    public String getSummary() {
        return packageName;
    }

    /**
     * The text recorded for key in locale, or for key in the base language when locale has none.
     */
    @Nullable
    public String lookup(String locale, String key, String baseLanguage) {
        String value = values.get(valueKey(locale, key));
        return value != null ? value : values.get(valueKey(baseLanguage, key));
    }

    /**
     * The menu item with this id in any menu.
     */
    @Nullable
    public MenuModel getMenuModel(String itemId) {
        for (Map<String, MenuModel> menu : menus.values()) {
            if (menu.containsKey(itemId)) {
                return menu.get(itemId);
            }
        }
        return null;
    }

    @Nullable
    public MenuModel getMenuData(String menuName, String itemId) {
        Map<String, MenuModel> menu = menus.get(menuName);
        return menu == null ? null : menu.get(itemId);
    }

    @Nullable
    public PreferenceAttributes getPreferenceData(String screenName, String key) {
        Map<String, PreferenceAttributes> screen = preferences.get(screenName);
        return screen == null ? null : screen.get(key);
    }
}
