package com.quavavio.threedsv2.core;

/** An error message of the 3-D Secure protocol. */
public class ErrorMessage {

    private final String transactionID;
    private final String errorCode;
    private final String errorDescription;
    private final String errorDetail;

    public ErrorMessage(String transactionID, String errorCode, String errorDescription, String errorDetail) {
        this.transactionID = transactionID;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetail = errorDetail;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    @Override
    public String toString() {
        return errorCode + " " + errorDescription + " " + errorDetail;
    }
}
