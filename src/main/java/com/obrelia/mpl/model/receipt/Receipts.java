/*
 * One transaction history entry that pairs a global transaction id with its Receipt. Both values
 * are read-only.
 */
package com.obrelia.mpl.model.receipt;

/** One entry of the transaction history. */
public class Receipts {

    private Receipt receipt;
    private String globalTransactionId;

    public Receipt getReceipt() {
        return receipt;
    }

    public String getGlobalTransactionId() {
        return globalTransactionId;
    }
}
