package com.obrelia.mpl.model.customerdetails.requests;

import java.util.List;

/** Device details sent with a loyalty request. */
public class DeviceDetails {

    private List<DeviceData> data;
    private String id;
    private String kind;

    public void setData(List<DeviceData> data) {
        this.data = data;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    // --- PAYMENT: the 3-D Secure SDK's parameters that go with a new card ---

    private List<AdditionalInfo> additionalInfo;

    public void setAdditionalInfo(List<AdditionalInfo> additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
