package com.quavavio.threedsv2.core;

/** A completed challenge with the last challenge response (CRes) the ACS sent. */
public class QuavavioCompletionEvent extends CompletionEvent {

    private final String lastCres;

    public QuavavioCompletionEvent(String sdkTransactionID, String transactionStatus, String lastCres) {
        super(sdkTransactionID, transactionStatus);
        this.lastCres = lastCres;
    }

    public String getLastCres() {
        return lastCres;
    }
}
