package com.obrelia.mpl.listeners;

import com.obrelia.mpl.model.fuelfinder.StationList;

import java.util.List;

/**
 * Receives the stations found around a position.
 */
public interface StationListListener {
    void onStationListReceived(List<StationList> stationList);
}
