/*
 * Bundles raw data, its capture time and an event id as three strings, each set separately.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Captured device data of a loyalty request. */
public class DataCapture {

    private String rawData;
    /**
     * The time is free text; its format is whatever the caller writes.
     */
    private String captureTime;
    private String dataEventId;

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public void setCaptureTime(String captureTime) {
        this.captureTime = captureTime;
    }

    public void setDataEventId(String dataEventId) {
        this.dataEventId = dataEventId;
    }
}
