/*
 * Card schema built on MPICardSchema that keeps the logging-only device-data hook but loads
 * directory server keys from PEM public key info instead of X.509 certificates. CA keys still come
 * from certificates through the inherited loadDsCAPublicKey.
 */
package com.quavavio.threedsv2.paymentsys;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.openssl.PEMParser;

public class EloCardSchema extends MPICardSchema{
    @Override
    public void deviceData(Context context, JSONObject deviceData) {
        if (logger.isEnabled()) {
            logger.debug("deviceData " + deviceData.toString());
        }
    }
    /**
     * Replaces MPICardSchema's certificate reader with CardSchema's PEM parsing. The key's OID
     * must be one that parsePublicKey accepts, and the secondary flag picks which key, name and
     * version are replaced.
     */
    @Override
    protected void loadPublicKey(InputStream certInput, String keyName, String keyVersion,
                                       boolean secondary) throws IOException {

        PEMParser pemParser = new PEMParser(new InputStreamReader(certInput));
        SubjectPublicKeyInfo pki = (SubjectPublicKeyInfo) pemParser.readObject();

        String keyOid = pki.getAlgorithm().getAlgorithm().getId();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pki.getEncoded());

        if (secondary) {
            this.dsSecondaryPubKey = parsePublicKey(keyOid, keySpec);
            this.dsSecondaryKeyName = keyName;
            this.dsSecondaryKeyVersion = keyVersion;
        } else {
            this.dsPubKey = parsePublicKey(keyOid, keySpec);
            this.dsKeyName = keyName;
            this.dsKeyVersion = keyVersion;
        }
    }
}
