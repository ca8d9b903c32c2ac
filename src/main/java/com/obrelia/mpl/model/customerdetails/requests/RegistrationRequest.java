/*
 * Registration payload of names, device identifier, email, password and a marketing choice, each
 * set separately.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Registration request. */
public class RegistrationRequest {

    /**
     * Here the marketing choice is an int, while UserNameUpdateRequest and the account profile
     * hold it as a String, so values must be converted between them.
     */
    private int marketingEmailEnabled;
    private String firstName;
    private String lastName;
    private String deviceIdentifier;
    private String email;
    private String password;

    public void setMarketingEmailEnabled(int marketingEmailEnabled) {
        this.marketingEmailEnabled = marketingEmailEnabled;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
