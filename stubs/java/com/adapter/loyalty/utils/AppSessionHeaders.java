package com.adapter.loyalty.utils;

/**
 * Stand-in for the loyalty adapter library (LoyaltyProvider): the session headers its calls would
 * carry; the app keeps its API key here.
 */
public final class AppSessionHeaders {

    private static final AppSessionHeaders INSTANCE = new AppSessionHeaders();

    private String apiKey;

    private AppSessionHeaders() {
    }

    public static AppSessionHeaders getInstance() {
        return INSTANCE;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
