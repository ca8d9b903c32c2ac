/*
 * Write-only sign-in request for a social account. It carries the profile names and email, the
 * provider's access token and token secret, the device identifier, a marketing-mail flag and the
 * sign-on type. All are set through setters, and there are no getters.
 */
package com.obrelia.mpl.model.social;

/** Sign-in request with a social account. */
public class SocialLoginRequest {

    private String email;
    private String firstName;
    private String lastName;
    private String accessToken;
    private String tokenSecret;
    private String deviceIdentifier;
    /**
     * Marketing consent is an int, not a boolean. The class sends whatever number the caller sets,
     * and 0 until one is set.
     */
    private int marketingEmailEnabled;
    /**
     * The sign-on type is free text, and this class places no limit on its values.
     */
    private String ssoType;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setMarketingEmailEnabled(int marketingEmailEnabled) {
        this.marketingEmailEnabled = marketingEmailEnabled;
    }

    public void setSsoType(String ssoType) {
        this.ssoType = ssoType;
    }
}
