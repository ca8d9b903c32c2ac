/*
 * Mutable filter row of category, key and selection flag, so a filter list can toggle entries in
 * place.
 */
package com.obrelia.mpl.model.fuelfinder;

/** A service filter of the fuel finder. */
public class ServicesFacilitiesFilterModel {

    private String servicesFilterCategory;
    /**
     * The key is set separately from the category; both are null until set.
     */
    private String servicesFilterKey;
    /**
     * Starts false, so a new filter is off until setIsSelected(true) is called.
     */
    private boolean isSelected;

    public String getServicesFilterCategory() {
        return servicesFilterCategory;
    }

    public void setServicesFilterCategory(String servicesFilterCategory) {
        this.servicesFilterCategory = servicesFilterCategory;
    }

    public void setServicesFilterKey(String servicesFilterKey) {
        this.servicesFilterKey = servicesFilterKey;
    }

    public String getServicesFilterKey() {
        return servicesFilterKey;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
