package com.obrelia.mpl.model.addresslookup;

import java.util.List;

/** Postcode lookup answer: code, message and the matching addresses. */
public class AddressLookUp {

    private String code;
    private String message;
    private List<Result> result;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Result> getResult() {
        return result;
    }
}
