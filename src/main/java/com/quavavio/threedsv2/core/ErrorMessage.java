/*
 * Holds the fields of one protocol error message as values set once by the constructor. The
 * getters return them unchanged, and toString joins three of them.
 */
package com.quavavio.threedsv2.core;

/** An error message of the 3-D Secure protocol. */
public class ErrorMessage {

    private final String transactionID;
    private final String errorCode;
    private final String errorDescription;
    private final String errorDetail;
    private final String errorComponent;
    private final String errorMessageType;
    private final String messageVersionNumber;

    /**
     * Each argument is stored as given, null included; nothing here checks the codes or the
     * version.
     */
    public ErrorMessage(String transactionID, String errorCode, String errorDescription, String errorDetail,
                        String errorComponent, String errorMessageType, String messageVersionNumber) {
        this.transactionID = transactionID;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetail = errorDetail;
        this.errorComponent = errorComponent;
        this.errorMessageType = errorMessageType;
        this.messageVersionNumber = messageVersionNumber;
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

    public String getErrorComponent() {
        return errorComponent;
    }

    public String getErrorMessageType() {
        return errorMessageType;
    }

    public String getMessageVersionNumber() {
        return messageVersionNumber;
    }

    @Override
    public String toString() {
        // Joins code, description and detail with single spaces, and a null part prints as "null":
        // code "203" with no detail gives "203", the description, then "null".
        return errorCode + " " + errorDescription + " " + errorDetail;
    }
}
