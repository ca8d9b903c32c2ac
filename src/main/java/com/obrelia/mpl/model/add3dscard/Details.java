package com.obrelia.mpl.model.add3dscard;

import com.obrelia.mpl.model.card.DataStatic;
import com.obrelia.mpl.model.customerdetails.requests.DeviceData;

/** One provider entry of the device information of a card authorisation request. */
public class Details extends DeviceData {

    private DataStatic dataStatic;

    public void setDataStatic(DataStatic dataStatic) {
        this.dataStatic = dataStatic;
    }
}
