/*
 * Holds one wallet card as a mutable bean: identifiers, type, alias and nickname, expiry, status,
 * balance and two flags. Expiry month, expiry year and status can only be written here, while
 * balance and email can only be read and stay null unless filled without a setter.
 */
package com.obrelia.mpl.model.customerdetails.accounts;

/** A card of the wallet: credit, gift, loyalty or PayPal. */
public class Cards {

    /**
     * Expiry parts are separate strings, not a date, so any check on them must parse both.
     */
    private String expMonth;
    private String expYear;
    private String status;
    private String cardId;
    private String cardAlias;
    private String cardType;
    /**
     * isDefault and selected are separate flags, both false until set; marking a card default does
     * not select it.
     */
    private boolean isDefault;
    private String accountType;
    private String nickName;
    private boolean selected;
    /**
     * The balance is text, so callers must parse it before comparing or adding amounts.
     */
    private String currentBalance;
    private String email;

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getCardAlias() {
        return cardAlias;
    }

    public void setCardAlias(String cardAlias) {
        this.cardAlias = cardAlias;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public String getEmail() {
        return email;
    }
}
