/*
 * Sign-in payload of device identifier, email and password, each set separately; the class only
 * takes values in.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Sign-in request. */
public class LoginRequest {

    private String deviceIdentifier;
    private String email;
    private String password;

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
