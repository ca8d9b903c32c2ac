package com.quavavio.threedsv2;

import java.io.InputStream;

/**
 * Opens the SDK's assets. The SDK ships them hidden; this build decodes none, so an asset is read
 * as it is stored.
 */
public final class Application$QuavavioSDK {

    private Application$QuavavioSDK() {
    }

    public static InputStream wrapAssetStream(InputStream stream) {
        return stream;
    }
}
