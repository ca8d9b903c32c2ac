/*
 * Read-only shop purchase on a receipt: a product description and a total amount kept as text.
 */
package com.obrelia.mpl.model.receipt;

/** Shop purchase of a receipt. */
public class InsideStore {

    private String productDescription;
    private String totalAmount;

    public String getProductDescription() {
        return productDescription;
    }

    public String getTotalAmount() {
        return totalAmount;
    }
}
