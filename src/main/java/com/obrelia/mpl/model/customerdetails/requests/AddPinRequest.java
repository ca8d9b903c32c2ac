package com.obrelia.mpl.model.customerdetails.requests;

/** Request that creates the PIN. */
public class AddPinRequest {

    private String pin;

    public void setPin(String pin) {
        this.pin = pin;
    }
}
