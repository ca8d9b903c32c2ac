package com.obrelia.mpl.model.offers;

import java.io.Serializable;

/** A name and value pair of an offer. */
public class MetaData implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
