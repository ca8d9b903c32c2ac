package com.obrelia.mpl.model.configurations;

/** Answer of the configurations call. */
public class Configurations {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
