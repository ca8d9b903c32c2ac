package com.obrelia.mpl.model.userdata;

/** Request that checks whether an email is registered. */
public class UserRequest {

    private String email;

    public void setEmail(String email) {
        this.email = email;
    }
}
