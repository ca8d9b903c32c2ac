package com.quavavio.threedsv2;

/** The key of the hidden texts, which QuavavioSDK hands to Application. Its table is emptied. */
public final class Application$MerchantTransaction {

    private static final byte[] initValue = {};

    private Application$MerchantTransaction() {
    }

    public static byte[] getInitValue() {
        return initValue;
    }
}
