/*
 * Mutable bean for one fuel finder station. Loaded values such as position, site ID, products and
 * address have only getters, while distance, city, name and the current-day hours fields also have
 * setters so the app can fill or correct them after loading. It implements Serializable, so every
 * field type must be serializable too.
 */
package com.obrelia.mpl.model.fuelfinder;

import java.io.Serializable;
import java.util.List;

/** A station of the fuel finder; handed to the station screens in Intents. */
public class StationList implements Serializable {

    private String duration;
    /**
     * distanceValue is the numeric distance and distance its text form; each has its own setter,
     * so keep them in step when changing one.
     */
    private double distanceValue;
    private String city;
    private double latitude;
    private double longitude;
    private boolean hasMobilePay;
    private String siteName;
    private String siteId;
    /**
     * ProductsDetails and Address implement Serializable; a field of a non-serializable type would
     * make writing this object into an Intent fail.
     */
    private List<ProductsDetails> productsDetails;
    private Address address;
    private String distance;
    private boolean preferred;
    /**
     * Defaults to false until setNotShowOnMap is called.
     */
    private boolean notShowOnMap;
    /**
     * These three current-day fields mirror those of the station details class and are set
     * separately, each null until its setter runs.
     */
    private String currentDayKeyName;
    private String currentDayOperationTime;
    private String openingHoursStatus;

    public String getDuration() {
        return duration;
    }

    public double getDistanceValue() {
        return distanceValue;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean getHasMobilePay() {
        return hasMobilePay;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getSiteId() {
        return siteId;
    }

    public List<ProductsDetails> getProductsDetails() {
        return productsDetails;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isPreferred() {
        return preferred;
    }

    public void setNotShowOnMap(boolean notShowOnMap) {
        this.notShowOnMap = notShowOnMap;
    }

    public boolean isNotShowOnMap() {
        return notShowOnMap;
    }

    public void setCurrentDayKeyName(String currentDayKeyName) {
        this.currentDayKeyName = currentDayKeyName;
    }

    public String getCurrentDayKeyName() {
        return currentDayKeyName;
    }

    public void setCurrentDayOperationTime(String currentDayOperationTime) {
        this.currentDayOperationTime = currentDayOperationTime;
    }

    public String getCurrentDayOperationTime() {
        return currentDayOperationTime;
    }

    public void setOpeningHoursStatus(String openingHoursStatus) {
        this.openingHoursStatus = openingHoursStatus;
    }

    public String getOpeningHoursStatus() {
        return openingHoursStatus;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDistanceValue(double distanceValue) {
        this.distanceValue = distanceValue;
    }
}
