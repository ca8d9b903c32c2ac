package com.obrelia.mpl.model.customerdetails;

/** Security code of a card update. */
public class SecurityCode {

    private String securityCode;

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
