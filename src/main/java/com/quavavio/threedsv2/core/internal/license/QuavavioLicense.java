/*
 * Answers license queries for payment systems, features and strict mode.
 */
package com.quavavio.threedsv2.core.internal.license;

public interface QuavavioLicense {
    boolean isValidPaymentSystem(String paymentSystem);

    boolean isValidFeature(String feature);

    int getStrictMode();
}
