/*
 * Extends BaseResponse with a nested ResponseData and a status string; both are read-only and null
 * when the answer lacks them.
 */
package com.obrelia.mpl.model.customerdetails;

import com.obrelia.mpl.model.BaseResponse;

/** Common backend answer: status, message and data. */
public class CommonResponse extends BaseResponse {

    private ResponseData responseData;
    private String status;

    public ResponseData getResponseData() {
        return responseData;
    }

    public String getStatus() {
        return status;
    }
}
