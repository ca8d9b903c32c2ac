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

    // --- OFFERS: the lists read an offer's texts from its metadata ---

    /** The value of the metadata entry with that name (e.g. "title"), or null. */
    public String getMetaValue(String name) {
        if (metadata != null) {
            for (MetaData entry : metadata) {
                if (name.equals(entry.getName())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }
}
