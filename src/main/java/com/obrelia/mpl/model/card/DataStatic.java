package com.obrelia.mpl.model.card;

/** Static device data (model, OS) of a card authorisation request. */
public class DataStatic {

    private String model;
    private String os;
    private String osVersion;
    private String type;

    public void setModel(String model) {
        this.model = model;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setType(String type) {
        this.type = type;
    }
}
