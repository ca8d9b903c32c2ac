package com.obrelia.mpl.model.receipt;

/** Request that stores the note of a receipt. */
public class UpdateMemoRequest {

    private String note;
    private String globalTransactionId;

    public void setNote(String note) {
        this.note = note;
    }

    public void setGlobalTransactionId(String globalTransactionId) {
        this.globalTransactionId = globalTransactionId;
    }
}
