package com.obrelia.mplframework.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Flags that the add-card screen sets for the rest of the app while it runs: whether 3-D Secure
 * device data goes with a new card, the screen that asked for a payment method, and the lists of
 * the account's payment methods.
 */
public class AppFlagHolder {

    private static final AppFlagHolder INSTANCE = new AppFlagHolder();

    private boolean quavavioEnabled;
    private String fromScreenValue;
    private final List<Object> paymentPickerList = new ArrayList<>();
    private final List<Object> paymentAccountList = new ArrayList<>();

    public static AppFlagHolder getInstance() {
        return INSTANCE;
    }

    public boolean isQuavavioEnabled() {
        return quavavioEnabled;
    }

    public void setQuavavioEnabled(boolean quavavioEnabled) {
        this.quavavioEnabled = quavavioEnabled;
    }

    public void setFromScreenValue(String fromScreenValue) {
        this.fromScreenValue = fromScreenValue;
    }

    /** The default-method picker's entries; empty until a screen fills it. */
    public List<Object> getPaymentPickerList() {
        return paymentPickerList;
    }

    /** The account's payment methods; empty until a screen fills it. */
    public List<Object> getPaymentAccountList() {
        return paymentAccountList;
    }

    // --- FRAMEWORK: the giropay set-up's flags ---

    private boolean giroPaySessionTimeout;
    private boolean giroPayNotificationBackPressed;
    private boolean fromFuellingFlow;
    private boolean firstCard;

    /** True once the time to confirm a giropay set-up with the bank has run out. */
    public boolean isGiroPaySessionTimeout() {
        return giroPaySessionTimeout;
    }

    public void setGiroPaySessionTimeout(boolean giroPaySessionTimeout) {
        this.giroPaySessionTimeout = giroPaySessionTimeout;
    }

    /** True when the one-step-away page was reached back from the set-up's reminder. */
    public boolean isGiroPayNotificationBackPressed() {
        return giroPayNotificationBackPressed;
    }

    public void setGiroPayNotificationBackPressed(boolean giroPayNotificationBackPressed) {
        this.giroPayNotificationBackPressed = giroPayNotificationBackPressed;
    }

    /** True when the set-up was started by the fuelling flow's payment. */
    public boolean isFromFuellingFlow() {
        return fromFuellingFlow;
    }

    public void setFromFuellingFlow(boolean fromFuellingFlow) {
        this.fromFuellingFlow = fromFuellingFlow;
    }

    /** True when the method being added is the account's first. */
    public boolean isFirstCard() {
        return firstCard;
    }

    // --- FRAMEWORK: the signed-out dashboard's social sign-in ---

    private boolean appStateForFingerprint;

    /** False while a social sign-in runs: no fingerprint prompt follows it. */
    public boolean isAppStateForFingerprint() {
        return appStateForFingerprint;
    }

    public void setAppStateForFingerprint(boolean appStateForFingerprint) {
        this.appStateForFingerprint = appStateForFingerprint;
    }
}
