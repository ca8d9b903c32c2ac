/*
 * Reads a menu entry's id, title, condensed title and layout name from the attributes at the
 * parser's current position. It then replaces placeholder values so that the titles can reuse the
 * id or the title. Attributes with other names are ignored.
 */
package com.sydalio.android;

import org.xmlpull.v1.XmlPullParser;

public class MenuModel {

    public static final String ATTR_ID = "id";
    public static final String ATTR_TITLE = "title";
    public static final String ATTR_TITLE_CONDENSED = "titleCondensed";
    public static final String ATTR_LAYOUT_NAME = "layoutName";

    public static final String ID_REFERENCE = "$id";
    public static final String TITLE_REFERENCE = "$title";

    public String id;
    public String title;
    public String titleCondensed;
    public String layoutName;

    public MenuModel(XmlPullParser parser) {
        // The parser must sit on a start tag for these attribute calls to return anything. If a
        // name appears twice, the last value wins, and fields whose attribute is absent stay null.
        for(int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i), value = parser.getAttributeValue(i);
            switch(name) {
                case ATTR_ID:
                    id = value;
                    break;
                case ATTR_TITLE:
                    title = value;
                    break;
                case ATTR_TITLE_CONDENSED:
                    titleCondensed = value;
                    break;
                case ATTR_LAYOUT_NAME:
                    layoutName = value;
                    break;
            }
        }

        resolveReferences();
    }

    /**
     * The title is resolved before the condensed title, so "$title" picks up the already-resolved
     * title. For example, id "home", title "$id" and titleCondensed "$title" end up as title
     * "home" and titleCondensed "home". A placeholder that points at an absent field resolves to
     * null.
     */
    public final void resolveReferences() {
        // a title of "$id" refers to the id
        if(title != null && title.equals(ID_REFERENCE)) {
            title = id;
        }

        // a condensed title of "$id" refers to the id, "$title" to the title
        if(titleCondensed != null) {
            if(titleCondensed.equals(ID_REFERENCE)) {
                titleCondensed = id;
            } else if(titleCondensed.equals(TITLE_REFERENCE)) {
                titleCondensed = title;
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleCondensed() {
        return titleCondensed;
    }

    @Override
    public String toString() {
        return "MenuModel: id = " + id + "; title = " + title + "; titleCondensed = " + titleCondensed + "; layoutName = " + layoutName + ";";
    }
}
