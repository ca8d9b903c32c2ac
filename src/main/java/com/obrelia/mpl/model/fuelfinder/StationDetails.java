package com.obrelia.mpl.model.fuelfinder;

import java.util.List;

/** Answer of the car wash stations call. */
public class StationDetails {

    private List<Station> responseData;

    public List<Station> getResponseData() {
        return responseData;
    }

    public void setResponseData(List<Station> responseData) {
        this.responseData = responseData;
    }
}
