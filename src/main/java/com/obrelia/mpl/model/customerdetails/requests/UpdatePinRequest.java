/*
 * Carries a new PIN with the session token, whereas AddPinRequest sends the PIN alone.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Request that changes the PIN. */
public class UpdatePinRequest {

    private String pin;
    private String sessionToken;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }
}
