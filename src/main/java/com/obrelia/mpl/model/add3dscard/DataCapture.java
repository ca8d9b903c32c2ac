package com.obrelia.mpl.model.add3dscard;

/** Captured device data of a card authorisation request. */
public class DataCapture extends com.obrelia.mpl.model.customerdetails.requests.DataCapture {
}
