package com.obrelia.mpl.model.giftcard;

import java.util.List;

/** Data of the gift card history answer. */
public class ResponseData {

    private List<ListPrepaidTransResponse> listPrepaidTransResponse;

    public List<ListPrepaidTransResponse> getListPrepaidTransResponse() {
        return listPrepaidTransResponse;
    }
}
