package com.quavavio.threedsv2;

/**
 * The SDK's application-wide helpers. Its texts are hidden in this build: every call site passes
 * an empty text, and this build decodes none (the text is returned as it is given).
 */
public final class Application {

    private Application() {
    }

    /** Takes the key of the hidden texts. This build decodes none, so the key is not used. */
    public static void initialize(byte[] initValue) {
    }

    /** The text as given: hidden texts are not decoded. */
    public static String decryptString(String text) {
        return text;
    }
}
