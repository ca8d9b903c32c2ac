/*
 * Creates the 3DS Server message handler from settings in the MIServerSettings.properties asset
 * and hands it out until cleanup() drops it.
 */
package com.quavavio.threedsv2.internal;

import android.content.Context;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.io.MessageHandler;
import com.quavavio.threedsv2.core.ConfigParameters;

import java.io.IOException;

class ThreeDSServerImpl2 implements ThreeDSServer {

    private static final Logger logger = Logger.getLogger(ThreeDSServerImpl2.class);

    private MpiHttpMessageHandler handler;

    ThreeDSServerImpl2(Context context, ConfigParameters parameters) {
        ServerSettings settings = new ServerSettings(context, "MIServerSettings.properties"); 
        try {
          // A failed load is only logged, and the handler is still created from whatever values
          // the settings hold, possibly with no URL.
          settings.load();
        } catch (IOException e) {
          logger.warn("Loading of MI settings file failed");
        }
        handler = MpiHttpMessageHandler.create(settings, parameters);
    }

    @Override
    public void cleanup() {
        // After cleanup, getMessageHandler returns null.
        handler = null;
    }

    @Override
    public MessageHandler getMessageHandler() {
        return handler;
    }
}
