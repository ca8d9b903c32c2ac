/*
 * Identifies the user to sign out by consumer id alone.
 */
package com.obrelia.mpl.model.customerdetails.requests;

/** Sign-out request. */
public class LogoutRequest {

    private String consumerId;

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }
}
