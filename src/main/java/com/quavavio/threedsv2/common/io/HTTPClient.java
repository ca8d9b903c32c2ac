/*
 * Posts a byte body to a configured URL and returns the reply body, as the Poster behind
 * MessageHandler. The setters fill fields that every later post call reads, so a URL must be set
 * before posting, and the TLS setup is rebuilt on each call from the client certificate and the
 * server-check flag. Each call opens its own connection, writes the body, accepts only a 2xx
 * status, reads the whole reply and disconnects, whether it succeeds or throws.
 */
package com.quavavio.threedsv2.common.io;

import com.quavavio.threedsv2.common.crypto.X509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Posts to the SDK's server over HTTP(S): its URL comes from the server settings (or from the
 * merchant app's request), with the client certificate, if any, and the server check they ask for.
 */
public class HTTPClient implements Poster {

    private URL url;
    private String contentType;
    private X509 clientAuthCert;
    /**
     * Starts true, so a new client keeps the platform's default server checks until this is
     * changed.
     */
    private boolean verifyServerCert = true;

    public void setURL(URL url) {
        this.url = url;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setClientAuthCert(X509 clientAuthCert) {
        this.clientAuthCert = clientAuthCert;
    }

    public void setVerifyServerCert(boolean verifyServerCert) {
        this.verifyServerCert = verifyServerCert;
    }

    @Override
    public byte[] post(byte[] data, int timeoutMillis) throws IOException {
        if (url == null) {
            throw new IOException("no server URL is set");
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Only an HTTPS connection that has a client certificate, or has server checks turned
            // off, gets its own socket factory; a plain HTTP URL, or HTTPS with neither, keeps the
            // platform default.
            if (connection instanceof HttpsURLConnection && (clientAuthCert != null || !verifyServerCert)) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext().getSocketFactory());
                if (!verifyServerCert) {
                    ((HttpsURLConnection) connection).setHostnameVerifier((host, session) -> true);
                }
            }
            // The limit applies separately to connecting and to each blocking read, so a slow
            // reply can take longer than timeoutMillis in total; 0 means wait without limit.
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            // Integer division groups a status by its first digit: 204 gives 2 and passes, while
            // 302 gives 3 and throws.
            if (status / 100 != 2) {
                throw new IOException("server answered HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Copies 4096-byte chunks until read returns -1 at the end of the stream; an empty
                // body gives an empty array.
                for (int read; (read = in.read(chunk)) != -1; ) {
                    body.write(chunk, 0, read);
                }
                return body.toByteArray();
            }
        } finally {
            // Runs after a return and after any thrown exception, so the connection is released in
            // both cases.
            connection.disconnect();
        }
    }

    private SSLContext sslContext() throws IOException {
        try {
            TrustManager[] trustManagers = verifyServerCert ? null : new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }};
            SSLContext context = SSLContext.getInstance("TLS");
            // A null key manager array means no client certificate is offered, and null arguments
            // make init fall back to the provider's defaults.
            context.init(clientAuthCert == null ? null : clientAuthCert.getKeyManagers(), trustManagers, null);
            return context;
        } catch (GeneralSecurityException e) {
            // Wraps the security error so that callers of post only have to handle IOException.
            throw new IOException("TLS setup failed", e);
        }
    }
}
