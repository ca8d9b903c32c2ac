/*
 * Read-only footer of the offers screen with the loyalty card's alias, a title, a description and
 * a visit count. All four are strings, so the count must be parsed before any arithmetic.
 */
package com.obrelia.mpl.model.offers;

/** Footer of the offers screen: loyalty card and visits. */
public class OfferFooter {

    private String title;
    private String cardAlias;
    private String description;
    private String visitCount;

    public String getTitle() {
        return title;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public String getDescription() {
        return description;
    }

    public String getVisitCount() {
        return visitCount;
    }
}
