/*
 * Filled only through setters and held by an Account as its credit. The class stores each value as
 * given and checks nothing, so the number, expiry and security code must be encrypted before the
 * setters are called.
 */
package com.obrelia.mplframework.model.card.getnounce;

/** A credit or debit card being added; its number, expiry and security code are encrypted. */
public class Credit {

    private String cardType;
    private String cardNumber;
    private String nameOnCard;
    private BillingAddress billingAddress;
    private ExpiryDate expiryDate;
    private String securityCode;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public void setExpiryDate(ExpiryDate expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
