package com.obrelia.mpl.model.fuelfinder;

import java.util.List;

/** Data of the station answers: the details of one station, or the stations found around a position. */
public class ResponseData {

    private com.obrelia.mpl.model.fuelstationdetails.StationDetails stationDetails;
    private List<StationList> stationsList;

    public com.obrelia.mpl.model.fuelstationdetails.StationDetails getStationDetails() {
        return stationDetails;
    }

    public List<StationList> getStationsList() {
        return stationsList;
    }
}
