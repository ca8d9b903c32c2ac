/*
 * Stand-in of Google Play services SafetyNet (not served): the attestation result type that the
 * app's listeners name.
 */
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    /** A signed attestation: the JWS that the backend checks. */
    class AttestationResponse {
        private final String jwsResult;

        AttestationResponse(String jwsResult) {
            this.jwsResult = jwsResult;
        }

        public String getJwsResult() {
            return jwsResult;
        }
    }
}
