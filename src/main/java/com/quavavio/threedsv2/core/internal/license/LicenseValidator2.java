package com.quavavio.threedsv2.core.internal.license;

import android.content.Context;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.util.Settings;

// Static state, logger and dispatch data of the class. Declared in another part of the class:
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
abstract class LicenseValidator2 {

    public static byte[] dispatchData = null;
    public static int loadState;
    private static int mixState;

    /**
     * The counter value, set to 1 during static initialisation
     */
    private static int counter;

    private static final Logger log;
    private Context context;
    private Settings settings;

    static {
        loadState = 0;
        loadDispatchData();
        mixState = 0;
        counter = 1;
        log = Logger.getLogger(LicenseValidator2.class);
        int current = counter;
        int masked = current & 0x04f;
        int combined = -(-(current ^ 0x04f | masked));
        // Bitwise form of (masked + combined) % 128
        mixState = ((masked ^ combined) + ((combined & masked) << 1)) % 128;
    }

    static void loadDispatchData() {
        try {
            byte[] data = new byte[3821];
            System.arraycopy(""
                    .getBytes("ISO-8859-1"), 0, data, 0, 3821);
            dispatchData = data;
            loadState = 0x04a;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
