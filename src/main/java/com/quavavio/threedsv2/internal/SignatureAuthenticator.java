package com.quavavio.threedsv2.internal;

import android.util.Base64;

import com.quavavio.threedsv2.common.crypto.X509;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Map;

import org.json.JSONObject;

/**
 * Version 2.0 of the server interface: a request is signed with the server private key, and an
 * answer's signature is checked with the processor's certificate.
 */
class SignatureAuthenticator extends MessageAuthenticator {

    private static final String SIGNATURE = "signature";
    private static final String ALGORITHM = "SHA256withRSA";

    private final ServerSettings settings;
    private final String processorCertificate;
    private final String serverPrivateKey;

    SignatureAuthenticator(ServerSettings settings, String processorCertificate, String serverPrivateKey) {
        this.settings = settings;
        this.processorCertificate = processorCertificate;
        this.serverPrivateKey = serverPrivateKey;
    }

    @Override
    String getVersion() {
        return "2.0";
    }

    @Override
    void addParameters(JSONObject request, Map<String, String> params) throws IOException {
        try {
            Signature signer = Signature.getInstance(ALGORITHM);
            signer.initSign(keys().getPrivateKey());
            signer.update(joinValues(params, SIGNATURE).getBytes(StandardCharsets.UTF_8));
            params.put(SIGNATURE, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
        } catch (GeneralSecurityException e) {
            throw new IOException("signing the request failed", e);
        }
    }

    @Override
    void verify(Map<String, String> response) throws IOException {
        if (!settings.isValidateResponse()) {
            return;
        }
        try {
            Signature verifier = Signature.getInstance(ALGORITHM);
            verifier.initVerify(keys().getCertificate().getPublicKey());
            verifier.update(joinValues(response, SIGNATURE).getBytes(StandardCharsets.UTF_8));
            String signature = response.get(SIGNATURE);
            if (signature == null || !verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                throw new IOException("the answer's signature does not match");
            }
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("checking the answer's signature failed", e);
        }
    }

    private X509 keys() throws IOException, GeneralSecurityException {
        if (serverPrivateKey == null || processorCertificate == null) {
            throw new GeneralSecurityException("no server key or processor certificate is configured");
        }
        return X509.newInstance(serverPrivateKey, processorCertificate);
    }
}
