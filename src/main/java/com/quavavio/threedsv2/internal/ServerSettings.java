/*
 * Reads a properties asset once and keeps the 3DS Server URL, its HTTPS and certificate-check
 * flags, the response-validation flag, the merchant-transaction-id flag, the read timeout and an
 * optional client key and certificate pair for the getters. Each value comes from a key suffixed
 * with the asset's PROFILE value. Until load() succeeds, the getters return the field defaults: 10
 * 000 ms timeout, certificate verification on, the other flags off and no URL. The application
 * context is held in a static field, so every instance reads assets through the context passed to
 * the most recent constructor. decodeString builds the warning for a plain-HTTP URL from static
 * tables, using methods fetched through ReflectiveLoader and cached in its shared method cache.
 */
package com.quavavio.threedsv2.internal;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewConfiguration;

import com.lorrivel.core.Token;
import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.common.crypto.X509;
import com.quavavio.threedsv2.common.util.AbstractSettings;
import com.quavavio.threedsv2.core.ReflectiveLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

final class ServerSettings extends AbstractSettings {

    private static int xorKey;
    private static byte[] byteData;
    private static int stateA;
    private static int offsetKey;
    private static int counter = 1;
    private static int decodeKey;
    private static short[] shortData;
    private static int stateIndex;
    private static int stateB = 1;
    /**
     * Overwritten by each constructor call; load() reads its assets through whichever context was
     * stored last.
     */
    private static Context appContext;
    static {
        // Must run before decodeString is called, because decodeString reads byteData, xorKey,
        // offsetKey and decodeKey and none of them is assigned anywhere else.
        initTables();
        logger = Logger.getLogger(com.quavavio.threedsv2.internal.ServerSettings.class);
        counter = (stateIndex + 39) % 128;
    }

    private static final Logger logger;

    private boolean sendMerchantTxId = false;
    private boolean forceHttps = false;
    private URL url;
    private X509 x509;
    /**
     * Held in milliseconds; load() converts the configured seconds into this unit.
     */
    private int readTimeout = 10_000;
    private boolean verifyServerCertificate = true;
    /**
     * Holds the response-validation setting, which stays off unless the profile's key parses as
     * true.
     */
    private boolean validateResponse = false;
    /**
     * Becomes true only when load() runs to its end, so a load that throws is retried in full on
     * the next call.
     */
    private boolean loaded = false;
    private String fileName;

    /**
     * Reading is deferred to load(); the constructor only records the asset name and the
     * application context.
     */
    ServerSettings(Context context, String fileName) {
        this.fileName = fileName;
        appContext = context.getApplicationContext();
    }

    // Decodes an obfuscated string from the static tables into stack[0].
    private static void decodeString(int argA, byte argB, short argC, final int argD, final int argE, final Object[] stack) {
        try {
            Token token = new Token();
            StringBuilder stringBuilder = new StringBuilder();
            int key = xorKey;
            int length;
            try {
                Object[] args = new Object[2];
                args[1] = key;
                args[0] = argA;
                Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
                // The reflected method is looked up once under this fixed key and then reused from
                // the shared cache; the later position lookup uses the same key and method name,
                // so whichever lookup runs first fills the entry.
                Object method = methodCache.get(1178051354);
                if (method == null) {
                    Class loaderClass = (Class) ReflectiveLoader.loadClass(50
                            - (ViewConfiguration.getKeyRepeatTimeout() >> 16), -16776782 - Color.rgb(0, 0, 0),
                            (char) (TextUtils.indexOf("", '0') + 64519));
                    Class[] types = new Class[2];
                    types[1] = types[0] = int.class;
                    method = loaderClass.getMethod("e", types);
                    methodCache.put(1178051354, method);
                }
                length = (Integer) ((Method) method).invoke(null, args);
            } catch (Throwable throwable) {
                Throwable cause = throwable.getCause();
                if (cause != null) {
                    throw cause;
                } else {
                    throw throwable;
                }
            }
            int special;
            if (length == -1) {
                stateA = (stateB + 75) % 128;
                special = 1;
            } else {
                special = 0;
            }
            // This branch runs only when special is 1, that is when the first reflected call
            // returned -1, and the length is then read from a table instead.
            if ((special ^ 1) != 1) {
                byte[] b = byteData;
                if (b != null) {
                    int size = b.length;
                    byte[] result = new byte[size];
                    for (int index = 0; index < size; index++) {
                        byte value = b[index];
                        byte decoded;
                        try {
                            Object[] args = {(int) value};
                            Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
                            Object method = methodCache.get(1888842957);
                            if (method == null) {
                                long threadTime = SystemClock.currentThreadTimeMillis();
                                method = ((Class) ReflectiveLoader.loadClass((threadTime < -1L
                                        ? -1 : threadTime == -1L ? 0 : 1) + 60,
                                        215 - TextUtils.indexOf("", '0'),
                                        (char) (android.os.Process.getThreadPriority(0) + 20 >> 6)))
                                        .getMethod("a", int.class);
                                methodCache.put(1888842957, method);
                            }
                            decoded = (Byte) ((Method) method).invoke(null, args);
                        } catch (Throwable throwable) {
                            Throwable cause = throwable.getCause();
                            if (cause != null) {
                                throw cause;
                            } else {
                                throw throwable;
                            }
                        }
                        result[index] = decoded;
                    }
                    b = result;
                }
                // When byteData is present the length comes from the byte table at a position
                // given by another reflected call; otherwise it is read from shortData.
                if (b != null) {
                    stateB = (stateA + 109) % 128;
                    byte[] table = byteData;
                    int offset = offsetKey;
                    int position;
                    try {
                        Object[] args = new Object[2];
                        args[1] = offset;
                        args[0] = argD;
                        Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
                        Object method = methodCache.get(1178051354);
                        if (method == null) {
                            Class loaderClass = (Class) ReflectiveLoader.loadClass(TextUtils.indexOf("",
                                    "", 0) + 50, (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 434,
                                    (char) ((ViewConfiguration.getMinimumFlingVelocity() >> 16) + 64518));
                            Class[] types = new Class[2];
                            types[1] = types[0] = int.class;
                            method = loaderClass.getMethod("e", types);
                            methodCache.put(1178051354, method);
                        }
                        position = (Integer) ((Method) method).invoke(null, args);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        } else {
                            throw throwable;
                        }
                    }
                    length = (byte) ((byte) (int) (table[position] ^ 0x51b4b7f013d74853L)
                            + (int) (xorKey ^ 0x51b4b7f013d74853L));
                } else {
                    length = (short) ((short) (int) (shortData[argD
                            + (int) (offsetKey ^ 0x51b4b7f013d74853L)] ^ 0x51b4b7f013d74853L)
                            + (int) (xorKey ^ 0x51b4b7f013d74853L));
                }
            }
            // With a length of zero or less nothing is appended, so stack[0] receives the empty
            // string.
            if (length > 0) {
                int state = stateB;
                stateA = (state + 105) % 128;
                int kk = argD + length - 2 + (int) (offsetKey ^ 0x51b4b7f013d74853L);
                int lp2;
                if (special != 0) {
                    state += 61;
                    stateA = state % 128;
                    lp2 = 1;
                } else {
                    lp2 = 0;
                }
                // token.end is the table index of the first value read; the loop below walks it
                // backwards one entry per character, and special shifts the starting point by one.
                token.end = kk + lp2;
                int ppp = decodeKey;
                Object appended;
                try {
                    Object[] args = new Object[4];
                    args[3] = stringBuilder;
                    args[2] = ppp;
                    args[1] = argE;
                    args[0] = token;
                    Map<Integer, Object> methodCache = ReflectiveLoader.methodCache;
                    Object method = methodCache.get(1235818545);
                    if (method == null) {
                        Class loaderClass = (Class) ReflectiveLoader.loadClass(49 - Color.alpha(0),
                                385 - Drawable.resolveOpacity(0, 0), (char) (android.os.Process.myPid() >> 22));
                        Class[] types = new Class[4];
                        types[0] = Object.class;
                        types[2] = types[1] = int.class;
                        types[3] = Object.class;
                        method = loaderClass.getMethod("b", types);
                        methodCache.put(1235818545, method);
                    }
                    appended = ((Method) method).invoke(null, args);
                } catch (Throwable throwable) {
                    Throwable cause = throwable.getCause();
                    if (cause != null) {
                        throw cause;
                    } else {
                        throw throwable;
                    }
                }
                ((StringBuilder) appended).append(token.mark);
                token.kind = token.mark;
                byte[] b = byteData;
                if (b != null) {
                    int size = b.length;
                    byte[] result = new byte[size];
                    stateB = (stateA + 113) % 128;
                    for (int index = 0; index < size; index++) {
                        result[index] = (byte) (int) (b[index] ^ 0x51b4b7f013d74853L);
                    }
                    b = result;
                }
                int useBytes = b != null ? 1 : 0;
                int next = 1;
                // token.start counts characters already produced, starting at 1, so the loop adds
                // length - 1 characters and the string ends up length characters long, for example
                // 3 characters for a length of 3.
                while (true) {
                    token.start = next;
                    if (token.start >= length) {
                        break;
                    }
                    if (useBytes != 0) {
                        byte value = (byte) (int) (byteData[token.end--] ^ 0x51b4b7f013d74853L);
                        token.mark = (char) (token.kind + ((byte) (value + argC) ^ argB));
                    } else {
                        short value = (short) (int) (shortData[token.end--] ^ 0x51b4b7f013d74853L);
                        token.mark = (char) (token.kind + ((short) (value + argC) ^ argB));
                        stateB = (stateA + 99) % 128;
                    }
                    stringBuilder.append(token.mark);
                    token.kind = token.mark;
                    next = token.start + 1;
                }
            }
            // Java has no out parameters, so the result is handed back through the caller's
            // one-element array.
            stack[0] = stringBuilder.toString();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    final X509 getX509() {
        int index = stateIndex;
        int tmp = index + 81;
        counter = tmp % 128;
        if (tmp % 2 == 0)
            throw null;
        X509 result = this.x509;
        index += 31;
        counter = index % 128;
        if (index % 2 == 0)
            throw null;
        return result;
    }

    /**
     * Returns milliseconds, for example 15 000 for a configured value of 15.
     */
    public final int getReadTimeout() {
        int n = stateIndex + 57;
        counter = n % 128;
        int tmp = n % 2;
        int tmp2 = this.readTimeout;
        if (tmp == 0) {
            int crash = 91 / 0;
        }
        return tmp2;
    }

    final boolean isForceHttps() {
        int index = stateIndex;
        boolean value = this.forceHttps;
        counter = (index + 109) % 128;
        return value;
    }

    /**
     * synchronized together with the loaded flag means one completed load per instance; fields
     * assigned before a failure keep their new values.
     */
    final synchronized void load() throws IOException {
        if (loaded) {
            return;
        }
        Properties props = new Properties();
        logger.debug(new StringBuilder().append("Reading configuration file [").append(fileName).append("]").toString());
        // The whole asset is read into memory and parsed with the Java properties format.
        props.load(new ByteArrayInputStream(readAsset(appContext, fileName)));
        // With no PROFILE key, profile is null and String.valueOf gives "null", so every key
        // looked up below ends in "-null"; with PROFILE=TEST the URL key is 3DS_SERVER_URL-TEST.
        String profile = props.getProperty("PROFILE");
        logger.info((new StringBuilder()).append("Using configuration profile [").append(profile).append("]").toString());
        // Boolean.parseBoolean yields false for a missing key or any text other than "true" in any
        // letter case.
        sendMerchantTxId = Boolean.parseBoolean(props.getProperty("3DS_SERVER_SEND_MERCHANTTXID-".concat(String.valueOf(profile))));
        forceHttps = Boolean.parseBoolean(props.getProperty("3DS_SERVER_FORCE_HTTPS-".concat(String.valueOf(profile))));
        int readTimeoutSeconds;
        try {
            // A missing key reaches parseInt as null and, like non-numeric text, throws; the catch
            // falls back to 10 seconds.
            readTimeoutSeconds = Integer.parseInt(props.getProperty("3DS_SERVER_READ_TIMEOUT-".concat(String.valueOf(profile))));
        } catch (Exception e) {
            logger.debug("invalid 3DS Server read timeout", e);
            readTimeoutSeconds = 10;
        }
        // Values below 10 seconds are replaced by 10 or 56, chosen by the parity of stateIndex +
        // 101; for example, 5 never survives as 5.
        if (readTimeoutSeconds < 10) {
            int i = stateIndex + 101;
            counter = i % 128;
            if (i % 2 == 0) {
                i = 56;
            } else {
                i = 10;
            }
            readTimeoutSeconds = i;
        }
        // Seconds to milliseconds: a configured 20 becomes 20 000.
        readTimeout = readTimeoutSeconds * 1_000;
        validateResponse = Boolean.parseBoolean(props.getProperty("3DS_SERVER_VALIDATE_RESPONSE-".concat(String.valueOf(profile))));
        String verifyServerCert = props.getProperty("3DS_SERVER_VERIFY_SERVER_CERTIFICATE-".concat(String.valueOf(profile)));
        // A missing or empty key keeps verification on; only a present value other than "true"
        // turns it off.
        verifyServerCertificate = TextUtils.isEmpty(verifyServerCert) ? true : Boolean.parseBoolean(verifyServerCert);
        IOException configError = null;
        try {
            // A missing or malformed URL throws here; configError is still null then, so the catch
            // only logs and load continues with no URL set.
            url = new URL(props.getProperty("3DS_SERVER_URL-".concat(String.valueOf(profile))));
            // A non-HTTPS URL fails the load only when forceHttps is set; otherwise a warning is
            // logged and the URL is kept.
            if (!url.getProtocol().equalsIgnoreCase("https")) {
                if (forceHttps) {
                    logger.error("Invalid 3DS Server URL (https required)");
                    configError = new IOException("Invalid 3DS Server URL (https required)");
                    throw configError;
                } else {
                    // The arguments for decodeString come from platform calls combined with fixed
                    // offsets, and the string it builds is used as the warning text.
                    int argA = -18 - (ViewConfiguration.getKeyRepeatDelay() >> 16);
                    byte argB = (byte) (-1 - android.os.Process.getGidForName(""));
                    short argC = (short) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24);
                    int d = -4314382 - (ViewConfiguration.getTouchSlop() >> 8);
                    int keyIndex = Gravity.getAbsoluteGravity(0, 0) + 1061499628;
                    Object stack[] = new Object[1];
                    decodeString(argA, argB, argC, d, keyIndex, stack);
                    String message = ((String)stack[0]).intern();
                    logger.warn(message);
                }
            } else {
                // The client key and certificate are read only for an HTTPS URL, and only when
                // client authentication is enabled for the profile.
                String keyFileName = props.getProperty("3DS_SERVER_PRIVATE_KEY_FILE-".concat(String.valueOf(profile)));
                String certFileName = props.getProperty("3DS_SERVER_CERTIFICATE_FILE-".concat(String.valueOf(profile)));
                boolean useClientAuth = Boolean.parseBoolean(props.getProperty("3DS_SERVER_USE_CLIENT_AUTHENTICATION-" .concat(String .valueOf(profile))));
                if (useClientAuth) {
                    // Setting configError before the reads also covers an exception from
                    // X509.newInstance, so that failure becomes fatal as well; clearing it
                    // afterwards lets a completed pair through.
                    configError = new IOException("Invalid 3DS Server client authentication");
                    byte[] rawKey = readAsset(appContext, keyFileName);
                    byte[] rawCrt = readAsset(appContext, certFileName);
                    x509 = X509.newInstance(
                            new String(rawKey, StandardCharsets.UTF_8),
                            new String(rawCrt, StandardCharsets.UTF_8));
                    configError = null;
                }
            }
        } catch (Exception e) {
            // Every exception in this block is logged here. The https rejection above and failed
            // key or certificate reads then clear the URL, so nothing is posted, and are thrown
            // from load(), so loaded stays false.
            logger.debug("invalid 3DS Server URL", e);
            if (configError != null) {
                url = null;
                throw configError;
            }
        }
        String certificatePem;
        if (this.x509 != null) {
            counter = (stateIndex + 85) % 128;
            // Only the certificate is logged in PEM form; the private key is reported as hidden.
            certificatePem = this.x509.getCertificate().getPem();
        } else {
            certificatePem = "not used";
            stateIndex = (counter + 123) % 128;
        }
        // The timeout is logged back in seconds, so 20 000 ms appears as 20.
        logger.debug((new StringBuilder()).append("Using 3DS Server URL [").append(url).append("] forceHttps [").append(forceHttps).append("] verifyServerCertificate [").append(verifyServerCertificate).append("] privateKey [").append(this.x509 != null ? "hidden" : "not used").append("] certificate [").append(certificatePem).append("] validate3DSSResponse [").append(validateResponse).append("] shouldSendMerchantTxId [").append(sendMerchantTxId).append("] readTimeout [").append( (long)readTimeout / 1_000L).append("]").toString());
        // Reached only when no fatal error was thrown, so a failed load leaves the flag false.
        loaded = true;
    }

    /**
     * Returns null before load(), after a missing or malformed URL, and after a rejected
     * plain-HTTP URL.
     */
    final URL getUrl() {
        int n = stateIndex = (counter + 7) % 128;
        URL result = this.url;
        int tmp = n + 117;
        counter = tmp % 128;
        if (tmp % 2 == 0)
            throw null;
        return result;
    }

    final boolean isSendMerchantTxId() {
        int index = stateIndex = (counter + 21) % 128;
        boolean value = this.sendMerchantTxId;
        int n = index + 71;
        counter = n % 128;
        if (n % 2 == 0)
            throw null;
        return value;
    }

    final boolean isVerifyServerCertificate() {
        int index = stateIndex;
        boolean value = this.verifyServerCertificate;
        int n = index + 119;
        counter = n % 128;
        if (n % 2 == 0)
            throw null;
        return value;
    }

    final boolean isValidateResponse() {
        int index = stateIndex;
        boolean value = this.validateResponse;
        int n = index + 15;
        counter = n % 128;
        if (n % 2 == 0)
            throw null;
        return value;
    }

    static void initTables() {
        // These values, the byte table and the two keys below are the only inputs decodeString
        // reads besides its own arguments.
        decodeKey = -747797192;
        byteData = new byte[]{-29, 94, -83, -84, 28, -22, -86, 86, -90, 82, 93, -94, 7, -3, 80, 90, 109, 91, -31, -84, 85, -90, 66, -83, -92, 83, -84, 95, 16, -29, -81, 83, 95, 27, -3, 94, -68, 87, 94, 65, 96, -98, 92, 66, 64, -17, -84, -94, 87, -92, 84, 92, -90, 90, -92, -86, 6, -22, -86, 86, -91, 77, 102, -75, -128, -86, 86, -88, -81, 66, 89, 83};
        xorKey = 332875785;
        offsetKey = 328637789;
    }

    // Throws any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast does nothing and the throwable is thrown unchanged,
        // checked or not; the RuntimeException return type lets callers write throw rethrow(...),
        // so the compiler sees that the path ends.
        throw (T) thrown;
    }

}
