/*
 * Set-only description of the loyalty account being added, which AddLoyaltyRequest wraps; unset
 * strings stay null and isDefault stays false.
 */
package com.obrelia.mpl.model.card;

import com.obrelia.mpl.model.customerdetails.LoyaltyProgram;

/** Loyalty account part of an add-loyalty request. */
public class LoyaltyAccountRequest {

    private String accountType;
    private boolean isDefault;
    private String nickName;
    private String cardType;
    /**
     * This is the same LoyaltyProgram type that the common answer's data returns, so a programme
     * read from an answer can be put here unchanged.
     */
    private LoyaltyProgram loyaltyProgram;
    private String cardNumber;

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setLoyaltyProgram(LoyaltyProgram loyaltyProgram) {
        this.loyaltyProgram = loyaltyProgram;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
}
