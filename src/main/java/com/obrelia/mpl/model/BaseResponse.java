package com.obrelia.mpl.model;

/** Plain backend answer: status code and message. */
public class BaseResponse {

    private String statusCode;
    private String message;

    public String getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
