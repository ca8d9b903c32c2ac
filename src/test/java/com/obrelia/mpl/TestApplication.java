/*
 * Lets Robolectric tests build FirstFuelApplication by overriding each of its key, token and
 * client-id getters to return an empty string.
 */
package com.obrelia.mpl;

/**
 * The application of the tests that need FirstFuelApplication without EssoApplication's key
 * library and SDKs: it supplies no keys.
 */
public class TestApplication extends FirstFuelApplication {

    /**
     * Each override returns a constant and reads nothing else, so none of these getters can fail
     * at start-up for lack of configuration.
     */
    @Override
    public String getMplApiKey() {
        return "";
    }

    @Override
    public String getMplHostUrl() {
        return "";
    }

    @Override
    public String getRecaptchaID() {
        return "";
    }

    @Override
    public String getMplPaypalAuthToken() {
        return "";
    }

    @Override
    public String getMplGoogleClientId() {
        return "";
    }

    @Override
    public String getMplMedalliaSDKToken() {
        return "";
    }

    @Override
    public String getMplEnrollmentKey() {
        return "";
    }

    @Override
    public String getMplTwitterKey() {
        return "";
    }

    @Override
    public String getMplTwitterSecretKey() {
        return "";
    }

    @Override
    public String getMplAppleClientId() {
        return "";
    }

    @Override
    public String getMplAWSApiKey() {
        return "";
    }

    @Override
    public String getMplAddressLookupApiKey() {
        return "";
    }

    @Override
    public String getMplLinkedInClientId() {
        return "";
    }

    @Override
    public String getMplLinkedInClientSecret() {
        return "";
    }
}
