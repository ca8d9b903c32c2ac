/*
 * Plain holder of a site address and its contact fields, each with a getter and a setter; both
 * WashCodes and WashCodesUsedOrExpired hold one.
 */
package com.obrelia.mpl.model.carwash;

/** Address of the site where a wash code is valid. */
public class Address {

    /**
     * All seven fields are strings and stay null until set, so readers must handle a missing value
     * for any line of the address.
     */
    private String address1;
    private String cityOrTown;
    private String country;
    /**
     * zip is free text, not a number, so leading zeros and letters are kept as given.
     */
    private String zip;
    private String email;
    private String phone;
    private String fax;

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getCityOrTown() {
        return cityOrTown;
    }

    public void setCityOrTown(String cityOrTown) {
        this.cityOrTown = cityOrTown;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}
