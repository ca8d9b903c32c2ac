package com.obrelia.mpl.model.faqnew;

import java.util.List;

/** Answer of the FAQ call. */
public class FAQCommonResponse {

    private List<ResponseData> responseData;

    public List<ResponseData> getResponseData() {
        return responseData;
    }
}
