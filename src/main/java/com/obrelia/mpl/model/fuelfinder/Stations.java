package com.obrelia.mpl.model.fuelfinder;

import com.obrelia.mpl.model.BaseResponse;

/** Answer of the station details call. */
public class Stations extends BaseResponse {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
