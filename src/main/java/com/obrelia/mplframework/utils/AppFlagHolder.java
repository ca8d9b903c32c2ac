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
}
