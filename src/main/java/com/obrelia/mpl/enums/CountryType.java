package com.obrelia.mpl.enums;

/** Country codes handed to the loyalty SDK at start. */
public enum CountryType {

    UK;
}
