package com.obrelia.mpl.listeners;

import com.obrelia.mpl.model.fuelfinder.StationList;

import java.util.List;

/**
 * The fuel finder's side of the shell activity's station look-ups: the list, the details and the
 * driving distances (null when they could not be had).
 */
public interface StationDataListener2 {
    void onStationListReceived(List<StationList> stationList);

    void onStationDetails(List<StationList> stationList);

    void onDistanceDataReceived(List<StationList> stationList);
}
