package com.obrelia.mpl.model.customerdetails.accounts;

import com.obrelia.mpl.model.BaseResponse;

/** Answer of the wallet (accounts) call. */
public class AccountDetails extends BaseResponse {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
