package com.obrelia.mpl.utils;

import android.content.Context;

import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.nio.charset.StandardCharsets;

/**
 * Runs a SafetyNet device attestation for sign-up and sign-in. The caller's listeners get the
 * signed result (its JWS goes to the backend) or the failure.
 */
public class SafetyNetHelper {

    private final Context context;

    public SafetyNetHelper(Context context) {
        this.context = context;
    }

    /**
     * The nonce ties the attestation to one request (the callers build it from the form's fields
     * and the time). The project ships no attestation API key, so none is passed.
     */
    public void attest(OnSuccessListener<SafetyNetApi.AttestationResponse> onSuccess, OnFailureListener onFailure, String nonce) {
        SafetyNet.getClient(context)
                .attest(nonce.getBytes(StandardCharsets.UTF_8), "")
                .addOnSuccessListener(onSuccess)
                .addOnFailureListener(onFailure);
    }
}
