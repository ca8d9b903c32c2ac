package com.obrelia.mpl.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;

/**
 * Keeps passwords sealed while they wait in memory (AES with a key made once per process) and
 * gives the digest that registration sends in place of the typed password.
 */
public class CryptoUtils {

    private static SecretKey key;

    private CryptoUtils() {
    }

    /**
     * The text sealed with the process key; only {@link #unseal(SealedObject)} reads it back.
     */
    public static SealedObject seal(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, getKey());
            return new SealedObject(text, cipher);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Sealing failed", e);
        }
    }

    public static String unseal(SealedObject sealed) {
        try {
            return (String) sealed.getObject(getKey());
        } catch (GeneralSecurityException | IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Unsealing failed", e);
        }
    }

    /**
     * The SHA-256 digest of the text (UTF-8) in lower-case hex, e.g. "abc" gives "ba7816bf...".
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is missing", e);
        }
    }

    private static synchronized SecretKey getKey() throws GeneralSecurityException {
        if (key == null) {
            key = KeyGenerator.getInstance("AES").generateKey();
        }
        return key;
    }
}
