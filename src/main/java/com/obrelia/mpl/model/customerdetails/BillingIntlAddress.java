/*
 * Set-only billing address, filled field by field before a card update is sent; any field that is
 * never set stays null.
 */
package com.obrelia.mpl.model.customerdetails;

/** Billing address of a card update. */
public class BillingIntlAddress {

    private String addressType;
    private String addressLine1;
    private String addressLine2;
    /**
     * The postcode and the country code are plain strings, so their format is not checked here.
     */
    private String postalOrZipCode;
    private String cityOrTown;
    private String countryCode;

    public void setAddressType(String addressType) {
        this.addressType = addressType;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public void setPostalOrZipCode(String postalOrZipCode) {
        this.postalOrZipCode = postalOrZipCode;
    }

    public void setCityOrTown(String cityOrTown) {
        this.cityOrTown = cityOrTown;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
