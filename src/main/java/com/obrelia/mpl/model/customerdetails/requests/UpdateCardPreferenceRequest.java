package com.obrelia.mpl.model.customerdetails.requests;

/** Request that makes a card the default one. */
public class UpdateCardPreferenceRequest {

    private boolean isDefault;

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}
