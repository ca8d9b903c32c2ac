/*
 * Mutable bean for one help row: category, subcategory, subtext, icon, divider size and two flags,
 * each with a setter and a getter.
 */
package com.obrelia.mpl.model.helpsection;

/** One row of the help screen. */
public class HelpSectionModel {

    private String helpCategory;
    /**
     * The m prefix stays in the accessors: setmHowtoSetApp and ismHowtoSetApp.
     */
    private boolean mHowtoSetApp;
    /**
     * False until setIsSelected(true) is called.
     */
    private boolean isSelected;
    /**
     * Divider size and icon are ints that read 0 until set.
     */
    private int dividerSize;
    private String helpSubText;
    private String helpSubCategory;
    /**
     * Set only through setHelpIcon; the default 0 stays if it is never called.
     */
    private int helpIcon;

    public void setHelpCategory(String helpCategory) {
        this.helpCategory = helpCategory;
    }

    public void setmHowtoSetApp(boolean mHowtoSetApp) {
        this.mHowtoSetApp = mHowtoSetApp;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setDividerSize(int dividerSize) {
        this.dividerSize = dividerSize;
    }

    public void setHelpSubText(String helpSubText) {
        this.helpSubText = helpSubText;
    }

    public void setHelpSubCategory(String helpSubCategory) {
        this.helpSubCategory = helpSubCategory;
    }

    public void setHelpIcon(int helpIcon) {
        this.helpIcon = helpIcon;
    }

    // --- HELP: read by HelpSectionAdapter ---

    public String getHelpCategory() {
        return helpCategory;
    }

    public boolean ismHowtoSetApp() {
        return mHowtoSetApp;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int getDividerSize() {
        return dividerSize;
    }

    public String getHelpSubText() {
        return helpSubText;
    }

    public String getHelpSubCategory() {
        return helpSubCategory;
    }

    public int getHelpIcon() {
        return helpIcon;
    }
}
