package com.obrelia.mpl.model.fuelfinder;

import java.io.Serializable;

/** A service of a station. */
public class Services implements Serializable {

    private String name;

    public String getName() {
        return name;
    }
}
