/*
 * Builds a map from language names to lists of strings by walking an XML pull parser. Each
 * `language` element with a non-empty `name` attribute opens a fresh list, and the text seen
 * before each `item` end tag is appended to it. When the `language` end tag arrives, the list is
 * stored if it has at least one entry. Keys are lowercased on both insert and lookup, so callers
 * may use any case, and `parse` returns null if the parser throws.
 */
package com.sydalio.android;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LanguageMap {

    // ALWAYS use lowercase for language keys in 'translations' to ensure correct access
    public Map<String, List<String>> translations;

    public LanguageMap() {
        translations = new HashMap<>();
    }

    @Nullable
    public static LanguageMap parse(XmlPullParser xpp) {
        LanguageMap languageMap = new LanguageMap();
        try {
            List<String> list = null;
            String key = null, item = null;
            // Each pass handles the current event and then advances with `next()` at the bottom,
            // so parsing starts from wherever the parser already stands.
            while(xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch(xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if("language".equals(xpp.getName())) {
                            key = xpp.getAttributeValue(null, "name");
                            // A missing or empty name leaves `list` null, so that language's items
                            // are skipped and it is never stored.
                            if(key != null && key.length() > 0) {
                                list = new ArrayList<>();
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only the latest text event is kept, and `item` is cleared at every end
                        // tag, so text from an earlier element cannot leak into the next item.
                        item = xpp.getText();
                        break;
                }

                if(xpp.getEventType() == XmlPullParser.END_TAG) {
                    String tag = xpp.getName();
                    if("item".equals(tag)) {
                        if(list != null) {
                            list.add(item);
                        }
                    } else if("language".equals(tag)) {
                        // Languages with no items are not stored, so `getItems` returns null for
                        // them rather than an empty list.
                        if(list != null && list.size() > 0) {
                            languageMap.putItems(key, list);
                        }
                        key = null;
                        list = null;
                    }
                    item = null;
                }

                xpp.next();
            }
        } catch(XmlPullParserException | IOException e) {
            return null;
        }

        return languageMap;
    }

    @Nullable
    public List<String> getItems(@Nullable String language) {
        if(language == null) {
            return null;
        }
        return translations.get(language.toLowerCase());
    }

    @Nullable
    public List<String> putItems(String language, List<String> items) {
        // Returns the list previously stored under that key, so a repeated language name replaces
        // the earlier list instead of merging with it.
        return translations.put(language.toLowerCase(), items);
    }
}
