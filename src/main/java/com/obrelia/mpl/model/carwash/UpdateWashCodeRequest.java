package com.obrelia.mpl.model.carwash;

/** Request that marks a wash code used or unused. */
public class UpdateWashCodeRequest {

    private boolean used;
    private String voucherId;

    public void setUsed(boolean used) {
        this.used = used;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }
}
