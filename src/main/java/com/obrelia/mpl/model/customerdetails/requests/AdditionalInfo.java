package com.obrelia.mpl.model.customerdetails.requests;

/** One named value of the 3-D Secure SDK's authentication parameters, sent with a new card. */
public class AdditionalInfo {

    private String name;
    private String value;

    public AdditionalInfo(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
