/*
 * Read-only view of the customer profile and wallet: every field has a getter and none has a
 * setter, so values keep Java defaults (null, false, 0) unless filled without one.
 */
package com.obrelia.mpl.model.customerdetails.accounts;

import java.util.List;

/** Profile and wallet of the customer. */
public class ResponseData {

    private String firstName;
    private String lastName;
    private String email;
    /**
     * Both preference flags are strings rather than booleans, so callers compare text.
     */
    private String marketingEmailEnabled;
    private String receiptPreferenceEnabled;
    private String preAuthAmount;
    private boolean pwdSet;
    /**
     * Card limits read 0 when absent, the same as an explicit zero.
     */
    private int maxCreditCardNumberAllowed;
    private int maxGiftCardNumberAllowed;
    private boolean socialLogin;
    /**
     * The card list may be null, not just empty.
     */
    private List<Cards> cards;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getMarketingEmailEnabled() {
        return marketingEmailEnabled;
    }

    public String getReceiptPreferenceEnabled() {
        return receiptPreferenceEnabled;
    }

    public String getPreAuthAmount() {
        return preAuthAmount;
    }

    public boolean isPwdSet() {
        return pwdSet;
    }

    public int getMaxCreditCardNumberAllowed() {
        return maxCreditCardNumberAllowed;
    }

    public int getMaxGiftCardNumberAllowed() {
        return maxGiftCardNumberAllowed;
    }

    public boolean isSocialLogin() {
        return socialLogin;
    }

    public List<Cards> getCards() {
        return cards;
    }
}
