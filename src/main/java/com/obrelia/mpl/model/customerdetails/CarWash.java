package com.obrelia.mpl.model.customerdetails;

import com.obrelia.mpl.model.BaseResponse;

/** Answer of the wash codes call. */
public class CarWash extends BaseResponse {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
