package com.quavavio.threedsv2.core.crypto;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.ECDHEncrypter;
import com.nimbusds.jose.crypto.RSAEncrypter;
import com.nimbusds.jose.util.Base64URL;
import com.quavavio.threedsv2.core.SDKRuntimeException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.KeySpec;

/** Encrypts the device data for the directory server (JWE) and reads the server's public keys. */
public final class PayloadCipher {

    private PayloadCipher() {
    }

    /** The payload as a compact JWE for an RSA key (RSA-OAEP-256, A128GCM). */
    public static String encryptRsa(String payload, RSAPublicKey key, String keyId) {
        JWEHeader header = new JWEHeader.Builder(JWEAlgorithm.RSA_OAEP_256, EncryptionMethod.A128GCM).keyID(keyId).build();
        return encrypt(header, payload, () -> new RSAEncrypter(key));
    }

    /** The payload as a compact JWE for an EC key (ECDH-ES, A128CBC-HS256), the directory server's id as party V. */
    public static String encryptEc(String payload, ECPublicKey key, String directoryServerId, String keyId) {
        JWEHeader.Builder header = new JWEHeader.Builder(JWEAlgorithm.ECDH_ES, EncryptionMethod.A128CBC_HS256).keyID(keyId);
        if (directoryServerId != null) {
            header.agreementPartyVInfo(Base64URL.encode(directoryServerId));
        }
        return encrypt(header.build(), payload, () -> new ECDHEncrypter(key));
    }

    public static PublicKey generatePublicKey(KeySpec keySpec, String algorithm) throws GeneralSecurityException {
        return KeyFactory.getInstance(algorithm).generatePublic(keySpec);
    }

    private interface EncrypterSource {
        com.nimbusds.jose.JWEEncrypter get() throws JOSEException;
    }

    private static String encrypt(JWEHeader header, String payload, EncrypterSource encrypter) {
        try {
            JWEObject jwe = new JWEObject(header, new Payload(payload));
            jwe.encrypt(encrypter.get());
            return jwe.serialize();
        } catch (JOSEException e) {
            throw new SDKRuntimeException("device data encryption failed", null, e);
        }
    }
}
