/*
 * Gives settings subclasses readAsset, which opens a named file from the app's assets through
 * Application$QuavavioSDK.wrapAssetStream and returns all of its bytes.
 */
package com.quavavio.threedsv2.common.util;

import android.content.Context;

import com.quavavio.threedsv2.Application;
import com.quavavio.threedsv2.Application$QuavavioSDK;
import com.quavavio.threedsv2.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractSettings {

    private final static Logger logger = Logger.getLogger(AbstractSettings.class);

    /**
     * Copies the stream in 4096-byte chunks until read returns -1. Any exception while opening or
     * reading is logged and rethrown as an IOException wrapping it. The stream is closed in every
     * case, and errors from close are ignored.
     */
    protected byte[] readAsset(Context context, String filename) throws IOException {
        ByteArrayOutputStream buff = new ByteArrayOutputStream();
        InputStream is = null;
        try {
            is = Application$QuavavioSDK.wrapAssetStream(context.getAssets().open(filename));
            byte[] chunk = new byte[4096];
            int read;
            while ((read = is.read(chunk, 0, chunk.length)) != -1) {
                buff.write(chunk, 0, read);
            }
            logger.debug(
                    Application.decryptString("") + filename + Application.decryptString("") + buff.size() + Application.decryptString(""));
            return buff.toByteArray();
        } catch (Exception ex) {
            logger.error(Application.decryptString(""), ex);
            throw new IOException(Application.decryptString(""), ex);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
