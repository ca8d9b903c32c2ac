/*
 * Collects the session token, names and preference values for one profile update, each set
 * separately.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Request that updates name and preferences of the user. */
public class UserNameUpdateRequest {

    private String sessionToken;
    /**
     * Defaults to false when setFirstTimeRegistration is not called.
     */
    private boolean firstTimeRegistration;
    /**
     * The amount is text, matching the string the account profile returns from getPreAuthAmount.
     */
    private String preAuthAmount;
    private String firstName;
    private String lastName;
    private String marketingEmailEnabled;
    /**
     * Named receiptPreference here but receiptPreferenceEnabled in the account profile, so copying
     * values needs an explicit mapping.
     */
    private String receiptPreference;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setFirstTimeRegistration(boolean firstTimeRegistration) {
        this.firstTimeRegistration = firstTimeRegistration;
    }

    public void setPreAuthAmount(String preAuthAmount) {
        this.preAuthAmount = preAuthAmount;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setMarketingEmailEnabled(String marketingEmailEnabled) {
        this.marketingEmailEnabled = marketingEmailEnabled;
    }

    public void setReceiptPreference(String receiptPreference) {
        this.receiptPreference = receiptPreference;
    }
}
