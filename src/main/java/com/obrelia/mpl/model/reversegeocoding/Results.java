package com.obrelia.mpl.model.reversegeocoding;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** One geocoding result. */
public class Results {

    /**
     * The annotation maps the JSON key address_components onto this field, whose Java name is
     * different.
     */
    @SerializedName("address_components")
    private List<Address_components> addresscomponents;

    public List<Address_components> getAddresscomponents() {
        return addresscomponents;
    }
}
