package com.obrelia.mpl.model.add3dscard;

/** Dynamic device data (time, IP, location) of a card authorisation request. */
public class DataDynamic extends com.obrelia.mpl.model.customerdetails.requests.DataDynamic {

    private String ipAddress;
    private String latitude;
    private String longitude;

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
