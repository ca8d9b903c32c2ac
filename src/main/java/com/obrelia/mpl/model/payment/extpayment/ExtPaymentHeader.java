/*
 * Write-only header of a wallet token, attached through WalletPayload.setHeader. It carries the
 * application data hash, the ephemeral public key, the public key hash and the transaction id.
 * There are setters only, so the values are read solely by whatever serialises the object.
 */
package com.obrelia.mpl.model.payment.extpayment;

/** Header of a wallet token. */
public class ExtPaymentHeader {

    private String applicationDataHash;
    private String ephemeralPublicKey;
    private String publicKeyHash;
    private String transactionId;

    public void setApplicationDataHash(String applicationDataHash) {
        this.applicationDataHash = applicationDataHash;
    }

    public void setEphemeralPublicKey(String ephemeralPublicKey) {
        this.ephemeralPublicKey = ephemeralPublicKey;
    }

    public void setPublicKeyHash(String publicKeyHash) {
        this.publicKeyHash = publicKeyHash;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
