/*
 * Stand-in of the Google Places SDK (not served): a place that matches a query, its texts with
 * the part matching the query styled.
 */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;
import java.util.Locale;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<Place.Type> placeTypes;
    private final String query;

    public AutocompletePrediction(String placeId, String primaryText, String secondaryText, List<Place.Type> placeTypes,
                                  String query) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.placeTypes = placeTypes;
        this.query = query;
    }

    public String getPlaceId() {
        return placeId;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return styled(primaryText, matchStyle);
    }

    public SpannableString getSecondaryText(CharacterStyle matchStyle) {
        return styled(secondaryText, matchStyle);
    }

    public List<Place.Type> getPlaceTypes() {
        return placeTypes;
    }

    private SpannableString styled(String text, CharacterStyle matchStyle) {
        SpannableString styled = new SpannableString(text);
        // Only the first case-insensitive occurrence of the whole query gets the style, whereas
        // the Places SDK styles the matched ranges that the service reports.
        int start = text.toLowerCase(Locale.ROOT).indexOf(query.toLowerCase(Locale.ROOT));
        if (matchStyle != null && start >= 0 && !query.isEmpty()) {
            styled.setSpan(CharacterStyle.wrap(matchStyle), start, start + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }
}
