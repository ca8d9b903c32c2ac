package com.obrelia.mpl.model.offers;

import java.io.Serializable;
import java.util.ArrayList;

/** A loyalty offer; handed to the offer screen in a Bundle. */
public class Offers implements Serializable {

    private ArrayList<MetaData> metadata;
    private String offerReferenceId;

    public ArrayList<MetaData> getMetadata() {
        return metadata;
    }

    public String getOfferReferenceId() {
        return offerReferenceId;
    }
}
