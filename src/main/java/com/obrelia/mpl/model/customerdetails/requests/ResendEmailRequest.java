package com.obrelia.mpl.model.customerdetails.requests;

/** Request that sends the verification email again. */
public class ResendEmailRequest {

    private String consumerId;

    public void setConsumerId(String consumerId) {
        this.consumerId = consumerId;
    }
}
