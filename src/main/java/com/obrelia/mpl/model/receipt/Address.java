package com.obrelia.mpl.model.receipt;

/** Address of the site of a receipt. */
public class Address {

    private String address1;
    private String cityOrTown;
    private String zip;

    public String getAddress1() {
        return address1;
    }

    public String getCityOrTown() {
        return cityOrTown;
    }

    public String getZip() {
        return zip;
    }
}
