/*
 * Write-only entry of a send receipts request: transaction id, receipt date, receipt number and
 * note. It has setters only, and SendReceiptsRequest carries a list of these entries.
 */
package com.obrelia.mpl.model.receipt;

/** One receipt of a send receipts request. */
public class ReceiptDetails {

    private String globalTransactionId;
    private String receiptDate;
    private String receiptNo;
    private String note;

    public void setGlobalTransactionId(String globalTransactionId) {
        this.globalTransactionId = globalTransactionId;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
