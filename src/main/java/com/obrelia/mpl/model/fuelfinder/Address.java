/*
 * Read-only station address of five text parts with getters and no setters; it is Serializable
 * because StationList holds it and travels in Intents.
 */
package com.obrelia.mpl.model.fuelfinder;

import java.io.Serializable;

/** Address of a station. */
public class Address implements Serializable {

    private String phone;
    /**
     * The second line may be null or empty.
     */
    private String addressLine1;
    private String addressLine2;
    private String cityOrTown;
    private String postalOrZipCode;

    public String getPhone() {
        return phone;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getCityOrTown() {
        return cityOrTown;
    }

    public String getPostalOrZipCode() {
        return postalOrZipCode;
    }
}
