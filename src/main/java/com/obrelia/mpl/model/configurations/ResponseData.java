package com.obrelia.mpl.model.configurations;

/** Data of the configurations answer. */
public class ResponseData {

    private FeatureFlags featureFlags;
    private double geoFencingRadius;

    public FeatureFlags getFeatureFlags() {
        return featureFlags;
    }

    public double getGeoFencingRadius() {
        return geoFencingRadius;
    }
}
