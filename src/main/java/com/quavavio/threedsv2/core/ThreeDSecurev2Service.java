package com.quavavio.threedsv2.core;

import android.content.Context;

/**
 * The SDK's service. It runs only under a valid licence, and its check stays in force: the
 * configuration the app gives carries none, so initialisation is refused, and no transaction is
 * created by a service that was not initialised.
 */
public class ThreeDSecurev2Service implements ThreeDS2Service {

    public ThreeDSecurev2Service(Context context) {
    }

    @Override
    public void initialize(Context context, ConfigParameters configParameters, String locale, UiCustomization uiCustomization) {
        if (context == null || configParameters == null) {
            throw new InvalidInputException("context and configuration are needed", null);
        }
        throw new SDKRuntimeException("no valid licence in the configuration", "LICENSE", null);
    }

    @Override
    public Transaction createTransaction(String directoryServerID, String messageVersion) {
        throw new SDKNotInitializedException("initialize the SDK first", null);
    }
}
