/*
 * Read-only holder of a status string and a list of predictions; both stay null when the answer
 * does not fill them.
 */
package com.obrelia.mpl.model.addresslookup;

import java.util.List;

/** Places autocomplete answer: status and predictions. */
public class AutoCompleteResults {

    private String status;
    private List<Predictions> predictions;

    public String getStatus() {
        return status;
    }

    public List<Predictions> getPredictions() {
        return predictions;
    }
}
