package com.quavavio.threedsv2.internal;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.json.JSONObject;

/** Version 3.0 of the server interface: a request and its answer carry a SHA-256 digest of their values. */
class DigestAuthenticator extends MessageAuthenticator {

    private static final String DIGEST = "digest";

    private final ServerSettings settings;

    DigestAuthenticator(ServerSettings settings) {
        this.settings = settings;
    }

    @Override
    String getVersion() {
        return "3.0";
    }

    @Override
    void addParameters(JSONObject request, Map<String, String> params) throws IOException {
        params.put(DIGEST, digest(joinValues(params, DIGEST)));
    }

    @Override
    void verify(Map<String, String> response) throws IOException {
        if (settings.isValidateResponse() && !digest(joinValues(response, DIGEST)).equals(response.get(DIGEST))) {
            throw new IOException("the answer's digest does not match");
        }
    }

    private static String digest(String text) throws IOException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
