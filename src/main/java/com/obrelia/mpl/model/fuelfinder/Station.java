/*
 * Wraps a single Location, which is null until setLocation is called or the field is filled
 * otherwise.
 */
package com.obrelia.mpl.model.fuelfinder;

/** A car wash station. */
public class Station {

    private Location location;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
