package com.obrelia.mpl.model.userdata;

/** Answer of the registered user check. */
public class IsUserRegistered {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
