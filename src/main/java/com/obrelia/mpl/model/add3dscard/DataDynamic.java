package com.obrelia.mpl.model.add3dscard;

/** Dynamic device data (time, IP, location) of a card authorisation request. */
public class DataDynamic extends com.obrelia.mpl.model.customerdetails.requests.DataDynamic {

    private String ipAddress;
    private double latitude;
    private double longitude;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
