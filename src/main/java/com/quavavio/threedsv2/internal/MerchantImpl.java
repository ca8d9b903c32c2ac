package com.quavavio.threedsv2.internal;

import android.content.Context;

import com.quavavio.threedsv2.BuildConfig;
import com.quavavio.threedsv2.Merchant;
import com.quavavio.threedsv2.MerchantTransaction;
import com.quavavio.threedsv2.core.ConfigParameters;
import com.quavavio.threedsv2.core.InvalidInputException;
import com.quavavio.threedsv2.core.SDKAlreadyInitializedException;
import com.quavavio.threedsv2.core.SDKNotInitializedException;
import com.quavavio.threedsv2.core.ThreeDS2Service;
import com.quavavio.threedsv2.core.ThreeDSecurev2Service;
import com.quavavio.threedsv2.core.UiCustomization;
import com.quavavio.threedsv2.core.Warning;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The merchant's side of the SDK: it initialises the 3-D Secure service (under its licence check)
 * and the connection to the 3-D Secure server, and wraps each transaction in a handler that runs
 * the checkout through that server.
 */
public class MerchantImpl implements Merchant {

    private ThreeDS2Service service;
    private ThreeDSServer server;
    private Locale locale;
    private UiCustomization uiCustomization;
    private final List<Warning> warnings = new ArrayList<>();

    @Override
    public void initialize(Context context, ConfigParameters configParameters, Locale locale, UiCustomization uiCustomization) {
        if (service != null) {
            throw new SDKAlreadyInitializedException("the SDK is already initialised", null);
        }
        if (context == null || configParameters == null) {
            throw new InvalidInputException("context and configuration are needed", null);
        }
        ThreeDS2Service threeDS2Service = new ThreeDSecurev2Service(context);
        threeDS2Service.initialize(context, configParameters, String.valueOf(locale), uiCustomization);
        server = new ThreeDSServerImpl2(context, configParameters);
        this.locale = locale;
        this.uiCustomization = uiCustomization;
        service = threeDS2Service;
    }

    @Override
    public String getSDKVersion() {
        checkInitialized();
        return BuildConfig.VERSION_NAME;
    }

    /** The payment systems (directory server id to name) that this build serves: none is known. */
    @Override
    public Map<String, String> getAvailablePaymentSystems() {
        return new HashMap<>();
    }

    @Override
    public void cleanup(Context context) {
        checkInitialized();
        server.cleanup();
        server = null;
        service = null;
    }

    @Override
    public MerchantTransaction createTransaction(String directoryServerID, String messageVersion) {
        checkInitialized();
        return new FrictionlessTransactionHandler(service.createTransaction(directoryServerID, messageVersion),
                server.getMessageHandler(), locale, uiCustomization);
    }

    @Override
    public MerchantTransaction createTransaction(String directoryServerID) {
        return createTransaction(directoryServerID, null);
    }

    @Override
    public List<Warning> getWarnings() {
        return warnings;
    }

    private void checkInitialized() {
        if (service == null) {
            throw new SDKNotInitializedException("initialize the SDK first", null);
        }
    }
}
