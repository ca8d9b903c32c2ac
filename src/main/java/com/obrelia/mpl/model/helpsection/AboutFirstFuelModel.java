/*
 * Mutable bean for one about-screen section: a selection flag, history text, description and
 * learn-more text, each with a setter and a getter.
 */
package com.obrelia.mpl.model.helpsection;

/** One section of the about screen. */
public class AboutFirstFuelModel {

    /**
     * False until setIsSelected(true) is called.
     */
    private boolean isSelected;
    private String aboutFirstFuelHistory;
    /**
     * The description accessors keep the lower-case d: setAboutFirstFueldescription and
     * getAboutFirstFueldescription.
     */
    private String aboutFirstFueldescription;
    private String learnMore;

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setAboutFirstFuelHistory(String aboutFirstFuelHistory) {
        this.aboutFirstFuelHistory = aboutFirstFuelHistory;
    }

    public void setAboutFirstFueldescription(String aboutFirstFueldescription) {
        this.aboutFirstFueldescription = aboutFirstFueldescription;
    }

    public void setLearnMore(String learnMore) {
        this.learnMore = learnMore;
    }

    // --- HELP: read by AboutFirstFuelAdapter ---

    public boolean isSelected() {
        return isSelected;
    }

    public String getAboutFirstFuelHistory() {
        return aboutFirstFuelHistory;
    }

    public String getAboutFirstFueldescription() {
        return aboutFirstFueldescription;
    }

    public String getLearnMore() {
        return learnMore;
    }
}
