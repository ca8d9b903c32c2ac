package com.obrelia.mpl.model.customerdetails.requests;

/** Dynamic device data of a loyalty request. */
public class DataDynamic {

    private String captureTime;

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }
}
