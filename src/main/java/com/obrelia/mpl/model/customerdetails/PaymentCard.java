/*
 * Set-only card part of a card update: identity, type, default flag, expiry and a nested
 * SecurityCode, each left at null or false until set.
 */
package com.obrelia.mpl.model.customerdetails;

/** Card part of a card update. */
public class PaymentCard {

    private String accountType;
    private String cardId;
    private boolean isDefault;
    private String cardType;
    private String expMonth;
    private String expYear;
    /**
     * The setter stores the SecurityCode reference it is passed, so later changes to that object
     * show here too.
     */
    private SecurityCode securityCode;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setSecurityCode(SecurityCode securityCode) {
        this.securityCode = securityCode;
    }
}
