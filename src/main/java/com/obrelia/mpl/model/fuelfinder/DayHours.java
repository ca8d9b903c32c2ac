package com.obrelia.mpl.model.fuelfinder;

import java.io.Serializable;

/** Opening hours of one day: the day (key) and the hours (value). */
public class DayHours implements Serializable {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
