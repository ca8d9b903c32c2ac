/*
 * Signs a request under OAuth 1.0a and returns the Authorization header value. A caller chains
 * withMethod, withURL, the secrets and any parameters, then calls build. build fills in a missing
 * nonce and timestamp, signs the sorted parameter set through signatureBaseString and sign, and
 * writes only the oauth_* fields and the signature into the header. Every name and value passes
 * through encodeURIComponent.
 */
package com.obrelia.mpl.oauthconstants;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds the Authorization header of an OAuth 1.0a request signed with HMAC-SHA1 (RFC 5849): the
 * oauth_* parameters and the request's own query and form parameters are signed together.
 */
public class OAuth1AuthorizationHeaderBuilder {

    /**
     * Letters, digits and -._~ are the only characters that encodeURIComponent leaves unchanged.
     */
    private static final String UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
    /**
     * A single random source shared by every builder for making nonces.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private String method;
    private String url;
    private String consumerSecret = "";
    private String tokenSecret = "";
    /** Name and value of each parameter, still unencoded. */
    private final List<String[]> parameters = new ArrayList<>();
    /**
     * The TreeMap keeps one value per oauth_* name, so a later put replaces an earlier one. It
     * also iterates in name order, which sets the order of the header fields.
     */
    private final Map<String, String> oauthParameters = new TreeMap<>();

    public OAuth1AuthorizationHeaderBuilder withMethod(String method) {
        // The base string needs an uppercase method, so "get" becomes "GET". A null method throws
        // NullPointerException here.
        this.method = method.toUpperCase();
        return this;
    }

    /** The URL without its query: scheme, host, port if not the default one, and path. */
    public OAuth1AuthorizationHeaderBuilder withURL(String url) {
        this.url = url;
        return this;
    }

    public OAuth1AuthorizationHeaderBuilder withConsumerSecret(String consumerSecret) {
        // A null secret is stored as the empty string, the same as the default.
        this.consumerSecret = consumerSecret == null ? "" : consumerSecret;
        return this;
    }

    public OAuth1AuthorizationHeaderBuilder withTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret == null ? "" : tokenSecret;
        return this;
    }

    /**
     * An oauth_* parameter goes into the header; any other (a query or form parameter of the
     * request) is only signed.
     */
    public OAuth1AuthorizationHeaderBuilder withParameter(String name, String value) {
        if (name.startsWith("oauth_")) {
            oauthParameters.put(name, value);
        } else {
            // These are kept in a list, so a repeated name is signed once per value, and the sort
            // then orders the copies by value.
            parameters.add(new String[]{name, value});
        }
        return this;
    }

    /** The header value "OAuth oauth_consumer_key=\"..\", ..., oauth_signature=\"..\"". */
    public String build() {
        // A nonce or timestamp the caller supplies is kept. A generated one is stored in the map,
        // so a second build on the same builder reuses it.
        if (!oauthParameters.containsKey("oauth_nonce")) {
            // Two random longs in hex without leading zeros, giving a nonce 2 to 32 characters
            // long.
            oauthParameters.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
        }
        if (!oauthParameters.containsKey("oauth_timestamp")) {
            // Seconds since the epoch, so 12345678 ms becomes 12345.
            oauthParameters.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        }
        // These two are always overwritten, so caller values for them never survive.
        oauthParameters.put("oauth_signature_method", "HMAC-SHA1");
        oauthParameters.put("oauth_version", "1.0");

        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> parameter : oauthParameters.entrySet()) {
            appendHeaderParameter(header, parameter.getKey(), parameter.getValue());
        }
        // The signature is computed before it is appended and never enters oauthParameters. It is
        // therefore not signed itself, and it is the last header field.
        appendHeaderParameter(header, "oauth_signature", sign(signatureBaseString()));
        // Every field ends with ", ", so the final two characters are cut off.
        return header.substring(0, header.length() - 2);
    }

    /** METHOD&url&parameters, each part encoded, the parameters sorted by encoded name, then value. */
    private String signatureBaseString() {
        List<String[]> encoded = new ArrayList<>();
        for (Map.Entry<String, String> parameter : oauthParameters.entrySet()) {
            encoded.add(new String[]{encodeURIComponent(parameter.getKey()), encodeURIComponent(parameter.getValue())});
        }
        for (String[] parameter : parameters) {
            encoded.add(new String[]{encodeURIComponent(parameter[0]), encodeURIComponent(parameter[1])});
        }
        // Parameters sort by encoded name, and ties sort by encoded value. The encoded text is
        // ASCII, so compareTo follows byte order; for example b=2, a=1, a=0 become a=0, a=1, b=2.
        Collections.sort(encoded, (a, b) -> a[0].equals(b[0]) ? a[1].compareTo(b[1]) : a[0].compareTo(b[0]));
        StringBuilder pairs = new StringBuilder();
        for (String[] parameter : encoded) {
            pairs.append(pairs.length() == 0 ? "" : "&").append(parameter[0]).append('=').append(parameter[1]);
        }
        // The joined pairs are encoded once more, so = becomes %3D, & becomes %26 and %20 becomes
        // %2520. The URL is encoded the same way, so "a:b/c" becomes "a%3Ab%2Fc".
        return method + "&" + encodeURIComponent(url) + "&" + encodeURIComponent(pairs.toString());
    }

    private String sign(String baseString) {
        // The key is the two encoded secrets joined by &, so it always holds at least that one
        // character.
        String key = encodeURIComponent(consumerSecret) + "&" + encodeURIComponent(tokenSecret);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 signature on one line, which a header value needs.
            return Base64.encodeToString(mac.doFinal(baseString.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // A missing HmacSHA1 provider or a rejected key is rethrown unchecked, so build
            // declares no exception.
            throw new IllegalStateException(e);
        }
    }

    private static void appendHeaderParameter(StringBuilder header, String name, String value) {
        header.append(encodeURIComponent(name)).append("=\"").append(encodeURIComponent(value)).append("\", ");
    }

    /** Percent-encodes every byte of the UTF-8 text except the unreserved characters of RFC 3986. */
    public static String encodeURIComponent(String value) {
        // A null value encodes to the empty string instead of throwing.
        if (value == null) {
            return "";
        }
        StringBuilder encoded = new StringBuilder();
        // Encoding works on UTF-8 bytes, so every byte of a multi-byte character gets its own
        // escape; for example é becomes %C3%A9.
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            // Masking with 0xff maps a negative byte to 128..255, and none of these values are in
            // UNRESERVED.
            char c = (char) (b & 0xff);
            if (UNRESERVED.indexOf(c) >= 0) {
                encoded.append(c);
            } else {
                // The high nibble comes first, and & 0xf undoes sign extension. For byte 0xC3
                // (-61), -61 >> 4 is -4, and -4 & 0xf is 12. forDigit turns 12 into 'c', and
                // toUpperCase makes it 'C'.
                encoded.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return encoded.toString();
    }
}
