/*
 * Carries the SDK transaction ID and transaction status handed to the completion callback. Both
 * are set once in the constructor without checks, and toString joins them between fixed label
 * strings.
 */
package com.quavavio.threedsv2.core;

import com.quavavio.threedsv2.Application;

public class CompletionEvent {

    private String sdkTransactionID;
    private String transactionStatus;

     public CompletionEvent(String sdkTransactionID, String transactionStatus) {
        this.sdkTransactionID = sdkTransactionID;
        this.transactionStatus = transactionStatus;
    }

    public String getSDKTransactionID() {
        return sdkTransactionID;
    }

    public String getTransactionStatus() {
        return transactionStatus;
    }

    @Override
    public String toString() {
        return Application.decryptString("") + sdkTransactionID +
                Application.decryptString("") + transactionStatus +
                Application.decryptString("");
    }

}
