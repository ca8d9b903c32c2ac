/*
 * Top level of a reverse-geocoding answer: a status string and the list of Results.
 */
package com.obrelia.mpl.model.reversegeocoding;

import java.util.List;

/** Geocoding answer: status and results. */
public class GeocodingResult {

    private String status;
    private List<Results> results;

    public String getStatus() {
        return status;
    }

    public List<Results> getResults() {
        return results;
    }
}
