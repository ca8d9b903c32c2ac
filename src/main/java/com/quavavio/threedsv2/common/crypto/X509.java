/*
 * Loads a client's TLS identity from PEM text. newInstance parses the private key with Spongy
 * Castle and the certificate with the platform's X.509 factory. getKeyManagers puts both into a
 * fresh in-memory key store so that a TLS connection can present them. The nested Certificate
 * keeps the parsed certificate beside the PEM text it came from, and getPem returns that text
 * unchanged.
 */
package com.quavavio.threedsv2.common.crypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

import org.spongycastle.asn1.pkcs.PrivateKeyInfo;
import org.spongycastle.openssl.PEMKeyPair;
import org.spongycastle.openssl.PEMParser;
import org.spongycastle.openssl.jcajce.JcaPEMKeyConverter;

/** A client's private key and its certificate, both read from PEM text. */
public final class X509 {

    private final PrivateKey privateKey;
    private final Certificate certificate;

    private X509(PrivateKey privateKey, Certificate certificate) {
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public static X509 newInstance(String privateKeyPem, String certificatePem) throws IOException, GeneralSecurityException {
        Object parsed;
        // Only the first PEM object in the key text is read, and the try block closes the parser
        // even when reading fails.
        try (PEMParser parser = new PEMParser(new StringReader(privateKeyPem))) {
            parsed = parser.readObject();
        }
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        PrivateKey key;
        // A traditional RSA or EC key file gives a key pair, of which only the private half is
        // kept; a PKCS#8 file gives a PrivateKeyInfo.
        if (parsed instanceof PEMKeyPair) {
            key = converter.getKeyPair((PEMKeyPair) parsed).getPrivate();
        } else if (parsed instanceof PrivateKeyInfo) {
            key = converter.getPrivateKey((PrivateKeyInfo) parsed);
        } else {
            // Any other object ends here, such as an encrypted key, or null when the text holds no
            // PEM object.
            throw new GeneralSecurityException("no private key in the key file");
        }
        // The certificate text goes to the factory as UTF-8 bytes; text that is not a certificate
        // fails with a CertificateException.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificatePem.getBytes(StandardCharsets.UTF_8)));
        return new X509(key, new Certificate(cert, certificatePem));
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /** The key managers that present this key and certificate to a TLS server. */
    public KeyManager[] getKeyManagers() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input creates an empty store without reading anything.
        store.load(null, null);
        // The entry's empty password has to match the one given to factory.init below, or the key
        // manager cannot recover the key.
        store.setKeyEntry("client", privateKey, new char[0], new java.security.cert.Certificate[]{certificate.cert});
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, new char[0]);
        return factory.getKeyManagers();
    }

    /** The certificate, with the PEM text it was read from. */
    public static final class Certificate {

        private final X509Certificate cert;
        private final String pem;

        Certificate(X509Certificate cert, String pem) {
            this.cert = cert;
            this.pem = pem;
        }

        public java.security.PublicKey getPublicKey() {
            return cert.getPublicKey();
        }

        public String getPem() {
            return pem;
        }
    }
}
