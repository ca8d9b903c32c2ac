package com.obrelia.mpl.model.giftcard;

/** Device information of a gift card request. */
public class DeviceInfo {

    private String kind;

    public void setKind(String kind) {
        this.kind = kind;
    }
}
