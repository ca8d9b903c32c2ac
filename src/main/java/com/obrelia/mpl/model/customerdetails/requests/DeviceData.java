package com.obrelia.mpl.model.customerdetails.requests;

/** One provider entry of the device details of a loyalty request. */
public class DeviceData {

    private String provider;
    private DataCapture dataCapture;
    private DataDynamic dataDynamic;

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setDataCapture(DataCapture dataCapture) {
        this.dataCapture = dataCapture;
    }

    public void setDataDynamic(DataDynamic dataDynamic) {
        this.dataDynamic = dataDynamic;
    }
}
