package com.obrelia.mpl.model;

/** One "how to earn points" row of the offers help dialog. */
public class EarnPoints {

    private String title;
    private String description;

    public EarnPoints(String title, String description) {
        this.title = title;
        this.description = description;
    }

    // --- OFFERS: read by EarnPointsAdapter ---

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
