/*
 * Read-only token answer whose expires_in is a string, so it must be parsed before use as a
 * number.
 */
package com.obrelia.mpl.model.linkedin;

/** LinkedIn OAuth access token answer. */
public class AccessTokenObject {

    private String access_token;
    private String expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }
}
