/*
 * Pump info answer built on BaseResponse. It carries the site data in responseData and a separate
 * status string.
 */
package com.obrelia.mpl.model.pump;

import com.obrelia.mpl.model.BaseResponse;

/** Answer of the pump info call. */
public class PumpInfo extends BaseResponse {

    private ResponseData responseData;
    private String status;

    public ResponseData getResponseData() {
        return responseData;
    }

    public String getStatus() {
        return status;
    }
}
