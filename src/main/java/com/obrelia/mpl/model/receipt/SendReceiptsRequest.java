/*
 * Write-only request that carries a list of ReceiptDetails and a first name. The list passed to
 * the setter is stored as given.
 */
package com.obrelia.mpl.model.receipt;

import java.util.List;

/** Request that mails receipts. */
public class SendReceiptsRequest {

    private List<ReceiptDetails> receiptDetails;
    private String firstName;

    public void setReceiptDetails(List<ReceiptDetails> receiptDetails) {
        this.receiptDetails = receiptDetails;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
}
