package com.quavavio.threedsv2.core.util;

/** The SDK's own settings that its licence check reads: the reference number the SDK was given. */
public class Settings {

    private final String sdkReferenceNumber;

    public Settings(String sdkReferenceNumber) {
        this.sdkReferenceNumber = sdkReferenceNumber;
    }

    public String getSdkReferenceNumber() {
        return sdkReferenceNumber;
    }
}
