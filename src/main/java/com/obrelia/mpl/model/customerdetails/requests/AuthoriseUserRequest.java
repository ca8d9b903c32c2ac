package com.obrelia.mpl.model.customerdetails.requests;

/** Request that checks the password of the signed-in user. */
public class AuthoriseUserRequest {

    private String email;
    private String password;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
