package com.obrelia.mpl.model.fuelfinder;

import java.io.Serializable;

/** A fuel product of a station with its price. */
public class ProductsDetails implements Serializable {

    private String unitPrice;

    public String getUnitPrice() {
        return unitPrice;
    }
}
