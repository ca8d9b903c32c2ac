/*
 * Read-only record of one stored card: its alias, nickname, id, type, account type, expiry and
 * status, plus a default flag that reads false when unset.
 */
package com.obrelia.mpl.model.customerdetails;

/** A card as stored for the card edit screen. */
public class CardDetail {

    private String cardAlias;
    private String nickName;
    private String cardId;
    private boolean isDefault;
    private String cardType;
    private String accountType;
    /**
     * The expiry month and year are strings, so comparing them with a date needs parsing first,
     * and either may be null.
     */
    private String expMonth;
    private String expYear;
    private String status;

    public String getCardAlias() {
        return cardAlias;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCardId() {
        return cardId;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getCardType() {
        return cardType;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getStatus() {
        return status;
    }
}
