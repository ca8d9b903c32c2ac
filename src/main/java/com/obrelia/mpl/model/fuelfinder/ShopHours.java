package com.obrelia.mpl.model.fuelfinder;

/** Shop hours of one day. */
public class ShopHours extends DayHours {
}
