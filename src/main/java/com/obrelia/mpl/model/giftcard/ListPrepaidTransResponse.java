/*
 * One gift card history row with date, amount and balance, all read-only strings.
 */
package com.obrelia.mpl.model.giftcard;

/** One gift card transaction. */
public class ListPrepaidTransResponse {

    // --- what TransactionListAdapter shows ---

    private String date;
    /**
     * Amount and balance are text; parse before any arithmetic.
     */
    private String amount;
    private String balance;

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }
}
