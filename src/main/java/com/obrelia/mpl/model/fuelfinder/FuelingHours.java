package com.obrelia.mpl.model.fuelfinder;

/** Fuelling hours of one day. */
public class FuelingHours extends DayHours {
}
