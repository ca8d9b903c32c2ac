package com.obrelia.mplframework.config;

import android.os.Bundle;

/**
 * Callbacks from the SDK to the app that hosts it (EssoApplication); handed in through
 * SdkConfig.setClientSDKEventListener.
 */
public interface ClientSDKEventListener {

    void onEvent(String eventId, Bundle optionalData);

    void onScreenLoadCalled(int screenId, Bundle optionalData);

    void onReferAFriendSelected();

    void reInitializeApp();

    void logException(Throwable exception);
}
