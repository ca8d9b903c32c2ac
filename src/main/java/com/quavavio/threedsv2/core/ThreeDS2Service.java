package com.quavavio.threedsv2.core;

import android.content.Context;

/** The SDK's entry: initialise it once, then create a transaction per card authentication. */
public interface ThreeDS2Service {

    void initialize(Context context, ConfigParameters configParameters, String locale, UiCustomization uiCustomization);

    Transaction createTransaction(String directoryServerID, String messageVersion);
}
