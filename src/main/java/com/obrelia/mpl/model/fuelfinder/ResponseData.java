package com.obrelia.mpl.model.fuelfinder;

/** Data of the station details answer. */
public class ResponseData {

    private com.obrelia.mpl.model.fuelstationdetails.StationDetails stationDetails;

    public com.obrelia.mpl.model.fuelstationdetails.StationDetails getStationDetails() {
        return stationDetails;
    }
}
