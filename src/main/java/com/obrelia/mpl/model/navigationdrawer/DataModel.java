/*
 * Menu entry whose icon and name are fixed by the constructor; only the selection flag can change
 * later.
 */
package com.obrelia.mpl.model.navigationdrawer;

/** One entry of the navigation drawer and the more menu. */
public class DataModel {

    private String name;
    private boolean selected;
    private int icon;

    /**
     * Arguments come icon, name, selected, unlike the field order.
     */
    public DataModel(int icon, String name, boolean selected) {
        this.icon = icon;
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getIcon() {
        return icon;
    }
}
