package com.obrelia.mpl.listeners;

import com.obrelia.mpl.model.fuelfinder.StationList;

/**
 * Told by the shell activity which station is nearest, or null when none was found.
 */
public interface FragmentEventListener {
    void onNearestStation(StationList station);
}
