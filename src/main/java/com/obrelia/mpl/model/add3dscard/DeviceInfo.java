/*
 * Write-only holder: setters fill a list of provider entries, an id and a kind, and the class
 * offers no getters.
 */
package com.obrelia.mpl.model.add3dscard;

import java.util.List;

/** Device information sent with a card authorisation request. */
public class DeviceInfo {

    private List<Details> details;
    private String id;
    private String kind;

    public void setDetails(List<Details> details) {
        this.details = details;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }
}
