package com.obrelia.mpl.model.pump;

/** A pump of the site. */
public class PumpList {

    private int pumpNumber;

    public int getPumpNumber() {
        return pumpNumber;
    }
}
