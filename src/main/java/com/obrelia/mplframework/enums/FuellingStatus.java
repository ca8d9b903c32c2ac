package com.obrelia.mplframework.enums;

/**
 * The state of a fuelling, stored as FUEL_STATUS: INIT before a pump is authorised.
 */
public enum FuellingStatus {
    INIT
}
