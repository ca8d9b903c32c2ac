package com.obrelia.mpl.model.addresslookup;

/** One address row of the address search list. */
public class FilteredResult {

    private boolean selected;
    private String address;

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    // --- PAYMENT: the row's selection, for the address list ---

    public boolean isSelected() {
        return selected;
    }
}
