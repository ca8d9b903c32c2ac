package com.obrelia.mplframework.model.card.getnounce;

/** A card's expiry, month and year each encrypted with the token service's key. */
public class ExpiryDate {

    private String month;
    private String year;

    public void setMonth(String month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
