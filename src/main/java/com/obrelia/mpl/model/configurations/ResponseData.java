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

    // --- FRAMEWORK: the steps of profile completion that the signed-out dashboard stores ---

    private java.util.List<com.google.gson.JsonObject> profileCompletionConfigDetailsList;

    public java.util.List<com.google.gson.JsonObject> getProfileCompletionConfigDetailsList() {
        return profileCompletionConfigDetailsList;
    }
}
