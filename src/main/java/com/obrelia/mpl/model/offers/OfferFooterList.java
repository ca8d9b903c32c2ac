/*
 * Read-only visit progress entry of the loyalty offers screen: a circle count, a visit count, a
 * tick range, a card alias and a description.
 */
package com.obrelia.mpl.model.offers;

/** Visit progress entry of the loyalty offers screen. */
public class OfferFooterList {

    /**
     * The counts and the tick range are strings, so a progress display must parse them and handle
     * null when one is missing.
     */
    private String maxCircles;
    private String visitCount;
    private String cardAlias;
    private String progressTicksRange;
    private String description;

    public String getMaxCircles() {
        return maxCircles;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public String getProgressTicksRange() {
        return progressTicksRange;
    }

    public String getDescription() {
        return description;
    }
}
