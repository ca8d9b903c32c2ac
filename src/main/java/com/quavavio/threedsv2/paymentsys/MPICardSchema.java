/*
 * Card schema that reads directory server and CA keys from X.509 certificates rather than PEM key
 * info, taking the public key straight from the certificate, so parsePublicKey's OID check is
 * never applied. Both loaders log certificate failures and then rethrow them wrapped in
 * IOException. The device-data hook only logs.
 */
package com.quavavio.threedsv2.paymentsys;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.json.JSONObject;

public class MPICardSchema extends CardSchema  {

    @Override
    public void deviceData(Context context, JSONObject deviceData) {
        if (logger.isEnabled()) {
            logger.debug("deviceData " + deviceData.toString());
        }
    }

    @Override
    protected void loadPublicKey(InputStream certInput, String keyName, String keyVersion,
                                 boolean secondary) throws IOException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            // Reads the first certificate from the stream; the cast relies on the factory
            // producing X.509 certificates.
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(certInput);
            if (secondary) {
                this.dsSecondaryPubKey = certificate.getPublicKey();
                this.dsSecondaryKeyName = keyName;
                this.dsSecondaryKeyVersion = keyVersion;
            } else {
                this.dsPubKey = certificate.getPublicKey();
                this.dsKeyName = keyName;
                this.dsKeyVersion = keyVersion;
            }

        } catch (CertificateException e) {
            // Only CertificateException is wrapped here, so other runtime failures propagate
            // unchanged, whereas loadDsCAPublicKey wraps any Exception.
            logger.debug("loadDsPublicKey failed", e);
            throw new IOException(e);
        }
    }

    @Override
    public void loadDsCAPublicKey(InputStream certInput, boolean secondary) throws IOException {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(certInput);
            if (secondary) {
                this.directoryServerCASecondaryPubKey = certificate.getPublicKey();
            } else {
                this.directoryServerCAPubKey = certificate.getPublicKey();
            }

        } catch (Exception e) {
            logger.debug("loadDsCAPublicKey failed", e);
            throw new IOException(e);
        }
    }
}
