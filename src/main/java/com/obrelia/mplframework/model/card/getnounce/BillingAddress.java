/*
 * Filled only through setters and nested in a Credit; no getter reads it back. Fields never set
 * stay null, except primary, which stays false. formatted is stored apart from the parts, so
 * keeping it in step with them is up to the caller.
 */
package com.obrelia.mplframework.model.card.getnounce;

/** The billing address of a card being added. */
public class BillingAddress {

    private String type;
    private String streetAddress;
    private boolean primary;
    private String locality;
    private String country;
    private String postalCode;
    private String formatted;

    public void setType(String type) {
        this.type = type;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setFormatted(String formatted) {
        this.formatted = formatted;
    }
}
