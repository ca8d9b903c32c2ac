/*
 * Stand-in of the Google Places SDK (not served): the kinds of place a search may give.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    REGIONS
}
