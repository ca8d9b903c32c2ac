package com.obrelia.mpl.model.giftcard;

import com.obrelia.mpl.model.BaseResponse;

/** Answer of the gift card history call. */
public class GiftCardHistoryResponse extends BaseResponse {

    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }
}
