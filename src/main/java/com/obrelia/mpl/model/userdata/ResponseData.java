package com.obrelia.mpl.model.userdata;

/** Data of the registered user check. */
public class ResponseData {

    private boolean isRegistered;

    public boolean getIsRegistered() {
        return isRegistered;
    }
}
