package com.obrelia.mpl.utils;

import java.util.Observable;

/**
 * The app's event bus: screens register as java.util.Observer and receive each broadcast object
 * (an Intent for location and geofence events) in update().
 */
public class AppEventObservable extends Observable {

    private static final AppEventObservable INSTANCE = new AppEventObservable();

    private AppEventObservable() {
    }

    public static AppEventObservable getInstance() {
        return INSTANCE;
    }

    /**
     * Hands the event to every registered observer, on the caller's thread.
     */
    public void broadcast(Object event) {
        setChanged();
        notifyObservers(event);
    }
}
