package com.quavavio.threedsv2.core;

import android.content.Context;

import com.quavavio.threedsv2.MPIConstants;
import com.quavavio.threedsv2.core.internal.license.LicenseRunner;
import com.quavavio.threedsv2.core.internal.license.LicenseValidator;
import com.quavavio.threedsv2.core.util.Settings;

import org.json.JSONObject;

/**
 * The SDK's service. It runs only under a valid licence, and its check stays in force: the
 * licence classes open and check the licence, and their tables are not held in this build, so
 * initialisation is refused, and no transaction is created by a service that was not initialised.
 */
public class ThreeDSecurev2Service implements ThreeDS2Service {

    public ThreeDSecurev2Service(Context context) {
    }

    @Override
    public void initialize(Context context, ConfigParameters configParameters, String locale, UiCustomization uiCustomization) {
        if (context == null || configParameters == null) {
            throw new InvalidInputException("context and configuration are needed", null);
        }
        try {
            // The licence classes open the licence and check it; without their tables they refuse.
            JSONObject licence = new LicenseRunner(context).execute(configParameters.getParamValue(null, "license"));
            new LicenseValidator(context, new Settings(MPIConstants.KMPITDS2SdkReferenceNumber)).parseLicense(licence);
        } catch (Throwable refusal) {
            throw new SDKRuntimeException("no valid licence", "LICENSE", refusal);
        }
        // A licence that passed leads to the transaction side that this build does not hold.
        throw new SDKRuntimeException("no valid licence in the configuration", "LICENSE", null);
    }

    @Override
    public Transaction createTransaction(String directoryServerID, String messageVersion) {
        throw new SDKNotInitializedException("initialize the SDK first", null);
    }
}
