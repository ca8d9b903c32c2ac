package com.obrelia.mpl.listeners;

import com.obrelia.mpl.model.fuelfinder.StationDetails;
import com.obrelia.mpl.model.fuelfinder.StationList;

import java.util.List;

/**
 * Receives the results of station look-ups: details, driving distances, and the details asked
 * for by the car-wash flow.
 */
public interface StationDataListener {
    void onStationDetailsReceived(List<StationList> stationList);

    void onDistanceDataReceived(List<StationList> stationList);

    void onStationdetailsReceivedFromCarWashFlow(StationDetails stationDetails);

    // --- SHELL: the failure that the shell, the finder, the car-wash and locating screens override ---

    /** A station look-up failed. */
    void onRequestFailure();
}
