/*
 * Read-only description of one card that paid a transaction: its type, alias, account type, source
 * type and an email, all as strings. Receipt holds a list of these.
 */
package com.obrelia.mpl.model.receipt;

/** A card that paid a transaction. */
public class CardDetails {

    private String cardType;
    private String cardAlias;
    private String accountType;
    private String sourceType;
    private String email;

    public String getCardType() {
        return cardType;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getEmail() {
        return email;
    }
}
