package com.quavavio.threedsv2.internal;

import com.quavavio.threedsv2.common.io.MessageHandler;

/** The 3-D Secure server the SDK talks to, through its message handler. */
interface ThreeDSServer {

    MessageHandler getMessageHandler();

    void cleanup();
}
