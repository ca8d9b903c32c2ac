package com.obrelia.mpl.model.fuelfinder;

/** Section header row of the station list. */
public class StationSectionTitle {

    private String sectionTitle;

    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }
}
