/*
 * Holds one card scheme's identity, its directory server and CA public keys, and the device data
 * gathered for it, and turns that device data into an encrypted string. Keys arrive as PEM streams
 * through loadDsPublicKey, loadDsPublicKeySecondary and loadDsCAPublicKey, which parse a
 * SubjectPublicKeyInfo and choose the key type from its algorithm OID in parsePublicKey.
 * setDeviceData runs the subclass hook deviceData before storing the JSON, and getDeviceData later
 * builds the payload from it and encrypts it with the primary DS key, so a primary key and device
 * data must both be set before that call. cleanup nulls every field back to its initial state.
 */
package com.quavavio.threedsv2.paymentsys;

import android.content.Context;
import android.text.TextUtils;

import com.quavavio.threedsv2.common.Logger;
import com.quavavio.threedsv2.core.SDKRuntimeException;
import com.quavavio.threedsv2.core.crypto.PayloadCipher;
import com.quavavio.threedsv2.core.schema.CardSchemaApi;
import com.quavavio.threedsv2.core.devicedata.DeviceDataBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.PublicKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.openssl.PEMParser;

public abstract class CardSchema implements CardSchemaApi {
    /**
     * Shared with subclasses, whose deviceData hooks log through it.
     */
    protected static final Logger logger = Logger.getLogger(CardSchema.class);

    public static final String OID_RSA_PUBLICKEY = "";
    public static final String OID_EC_PUBLICKEY = "";

    /**
     * Used by match to decide whether an input is compared with the card id or with the card type.
     */
    public static final Pattern RID = Pattern.compile("");

    private String cardId = null;
    private String cardType = null;
    private String logo = null;

    /**
     * Set by setDeviceData and read by getDeviceData; null until setDeviceData has run.
     */
    protected JSONObject deviceDataJson = null;
    /**
     * The CA keys are only stored and returned by this class and are never used for encryption
     * here.
     */
    protected PublicKey directoryServerCAPubKey = null;
    protected PublicKey directoryServerCASecondaryPubKey = null;
    /**
     * Primary directory server key; its runtime type chooses RSA or EC encryption in
     * getDeviceData.
     */
    protected PublicKey dsPubKey = null;

    /**
     * dsKeyName is passed to the cipher along with the key, while dsKeyVersion is only stored and
     * printed in toString.
     */
    protected String dsKeyName = null;
    protected String dsKeyVersion = null;

    /**
     * Secondary DS key, set only through loadDsPublicKeySecondary; getDeviceData never uses it.
     */
    protected PublicKey dsSecondaryPubKey = null;
    protected String dsSecondaryKeyName = null;
    protected String dsSecondaryKeyVersion = null;

    /**
     * Reads the first PEM object from the stream and casts it to SubjectPublicKeyInfo, so any
     * other PEM object type throws ClassCastException and an empty stream yields null and a
     * NullPointerException. The secondary flag picks which key, name and version trio is
     * overwritten and leaves the other untouched. The stream is not closed here.
     */
    protected void loadPublicKey(InputStream certInput, String keyName, String keyVersion,
            boolean secondary) throws IOException {
        PEMParser pemParser = new PEMParser(new InputStreamReader(certInput));
        SubjectPublicKeyInfo pki = (SubjectPublicKeyInfo) pemParser.readObject();

        // Algorithm OID of the key, checked against the OID constants in parsePublicKey.
        String keyOid = pki.getAlgorithm().getAlgorithm().getId();
        // Takes the DER encoding of the whole key info so it can be rebuilt as a java.security
        // key.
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

    @Override
    public void cleanup() {
        this.cardId = null;
        this.cardType = null;
        this.logo = null;

        this.deviceDataJson = null;
        this.directoryServerCAPubKey = null;
        this.directoryServerCASecondaryPubKey = null;
        this.dsPubKey = null;
        this.dsKeyName = null;
        this.dsKeyVersion = null;
        this.dsSecondaryPubKey = null;
        this.dsSecondaryKeyName = null;
        this.dsSecondaryKeyVersion = null;
    }

    /**
     * Subclass hook that setDeviceData calls before the JSON is stored.
     */
    public abstract void deviceData(Context context, JSONObject deviceData);

    @Override
    public String getCardType() {
        return this.cardType;
    }

    @Override
    public String getDeviceData(String b64AcctNum) {
        // The account number goes to the builder together with the stored device data;
        // deviceDataJson is null here if setDeviceData has not run.
        JSONObject deviceData = DeviceDataBuilder.create(b64AcctNum).build(deviceDataJson);

        String encoded = null;
        // RSA keys are used with the key name only, but EC keys also take the card id, so setId
        // matters for EC schemes.
        if (dsPubKey instanceof RSAPublicKey) {
            encoded = PayloadCipher.encryptRsa(deviceData.toString(), (RSAPublicKey) dsPubKey, dsKeyName);
        } else if (dsPubKey instanceof ECPublicKey) {
            encoded = PayloadCipher.encryptEc(deviceData.toString(), (ECPublicKey) dsPubKey, cardId, dsKeyName);
        } else {
            // Reached both when no primary key is loaded, since null fails both instanceof tests,
            // and when the key is of another type.
            throw new SDKRuntimeException("" + dsPubKey, null, null);
        }

        return encoded;
    }

    @Override
    public PublicKey getDirectoryServerCAPubKey() {
        return this.directoryServerCAPubKey;
    }

    @Override
    public PublicKey getDirectoryServerCASecondaryPubKey() {
        return this.directoryServerCASecondaryPubKey;
    }

    // This is the RID:
    @Override
    public String getId() {
        return this.cardId;
    }

    @Override
    public String getLogo() {
        return this.logo;
    }

    /**
     * Uses the same PEM parsing as loadPublicKey but stores only a CA key, with no name or
     * version. Unlike the final DS loaders, subclasses may override it.
     */
    public void loadDsCAPublicKey(InputStream certInput, boolean secondary) throws IOException {
        PEMParser pemParser = new PEMParser(new InputStreamReader(certInput));
        SubjectPublicKeyInfo pki = (SubjectPublicKeyInfo) pemParser.readObject();

        String keyOid = pki.getAlgorithm().getAlgorithm().getId();
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pki.getEncoded());

        if (secondary) {
            this.directoryServerCASecondaryPubKey = parsePublicKey(keyOid, keySpec);
        } else {
            this.directoryServerCAPubKey = parsePublicKey(keyOid, keySpec);
        }
    }

    /**
     * Final, so every subclass loads DS keys through loadPublicKey, which subclasses override when
     * they need different parsing.
     */
    public final void loadDsPublicKey(InputStream certInput, String keyName, String keyVersion)
            throws IOException {
        loadPublicKey(certInput, keyName, keyVersion, false);
    }

    public final void loadDsPublicKeySecondary(InputStream certInput, String keyName,
            String keyVersion) throws IOException {
        loadPublicKey(certInput, keyName, keyVersion, true);
    }

    @Override
    public boolean match(String rid) {
        boolean result = false;

        // Inputs that match the RID pattern are compared case-insensitively with the card id. Any
        // other input is compared with the card type, and the result is false when no card type is
        // set. A null rid throws from matcher.
        if (RID.matcher(rid).matches()) {
            result = rid.equalsIgnoreCase(cardId);
        } else if (!TextUtils.isEmpty(cardType)) {
            result = rid.equalsIgnoreCase(cardType);
        }

        return result;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    @Override
    public void setDeviceData(Context context, JSONObject deviceData) {
        // The hook sees the JSON before it is stored. The object is kept by reference, so later
        // changes to it also show up in getDeviceData.
        deviceData(context, deviceData);

        this.deviceDataJson = deviceData;
    }

    public void setId(String rid) {
        this.cardId = rid;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public String toString() {
        // With logging off the default Object string is returned, so field values are only printed
        // while logging is enabled.
        String toString = super.toString();

        if (logger.isEnabled()) {
            // Fields are joined with no separators, and null fields print as "null".
            toString = "" + this.cardId;
            toString += this.cardType;
            toString += this.logo;
            toString += this.directoryServerCAPubKey;
            toString += this.directoryServerCASecondaryPubKey;
            toString += this.dsPubKey;
            toString += this.dsKeyName;
            toString += this.dsKeyVersion;
            toString += this.dsSecondaryPubKey;
            toString += this.dsSecondaryKeyName;
            toString += this.dsSecondaryKeyVersion;
        }

        return toString;
    }

    protected final PublicKey parsePublicKey(String keyOid, X509EncodedKeySpec keySpec)
            throws IOException {
        String alg = null;

        // The EC OID is checked before the RSA OID, and an OID that matches neither is rejected
        // with an IOException that carries the OID.
        if (OID_EC_PUBLICKEY.contentEquals(keyOid)) {
            alg = "";
        } else if (OID_RSA_PUBLICKEY.contentEquals(keyOid)) {
            alg = "RSA";
        } else {
            throw new IOException("" + keyOid);
        }

        try {
            return PayloadCipher.generatePublicKey(keySpec, alg);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
