package com.obrelia.mpl.model.customerdetails.requests;

/** Request that sends a password reset link. */
public class ForgotPasswordReq {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
