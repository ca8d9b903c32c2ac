/*
 * One component of a reverse-geocoding result: its type tags and the long and short forms of its
 * name. These fields have no annotation, so their names must match the answer's snake_case keys.
 */
package com.obrelia.mpl.model.reversegeocoding;

import java.util.List;

/** An address component of a geocoding result. */
public class Address_components {

    private List<String> types;
    private String long_name;
    private String short_name;

    public List<String> getTypes() {
        return types;
    }

    public String getLong_name() {
        return long_name;
    }

    public String getShort_name() {
        return short_name;
    }
}
