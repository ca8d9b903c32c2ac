package com.obrelia.mpl.model.fuelstationdetails;

import com.obrelia.mpl.model.fuelfinder.FuelingHours;
import com.obrelia.mpl.model.fuelfinder.Services;
import com.obrelia.mpl.model.fuelfinder.ShopHours;

import java.io.Serializable;
import java.util.List;

/** Details of a station: hours and services; handed to the hours and services screens in Intents. */
public class StationDetails implements Serializable {

    private String currentDayKeyName;
    private List<ShopHours> shopHours;
    private List<FuelingHours> fuelingHours;
    private boolean preferred;
    private List<Services> services;
    private String distance;
    private String openingHoursStatus;
    private String currentDayOperationTime;
    // The station's site ID, as the backend sends it; it goes back with the preferred-station update.
    private String locationId;
    private double latitude;
    private double longitude;

    public String getCurrentDayKeyName() {
        return currentDayKeyName;
    }

    public List<ShopHours> getShopHours() {
        return shopHours;
    }

    public List<FuelingHours> getFuelingHours() {
        return fuelingHours;
    }

    public void setPreferred(boolean preferred) {
        this.preferred = preferred;
    }

    public List<Services> getServices() {
        return services;
    }

    public String getDistance() {
        return distance;
    }

    public String getOpeningHoursStatus() {
        return openingHoursStatus;
    }

    public String getCurrentDayOperationTime() {
        return currentDayOperationTime;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
