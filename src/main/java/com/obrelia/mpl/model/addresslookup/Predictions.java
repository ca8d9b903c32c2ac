/*
 * Read-only holder of one description string, null when never filled.
 */
package com.obrelia.mpl.model.addresslookup;

/** One places autocomplete prediction. */
public class Predictions {

    private String description;

    public String getDescription() {
        return description;
    }
}
