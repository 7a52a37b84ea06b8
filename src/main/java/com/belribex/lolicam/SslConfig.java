/*
 * Builds the trust manager and TLS socket factory a client uses. A null array keeps the platform's
 * default trust store; otherwise an in-memory key store holds the given X.509 certificates and
 * only they are trusted. Any failure is rethrown as an AssertionError.
 */
package com.belribex.lolicam;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Socket factory and trust manager of a client: with certificates only those are trusted, without
 * them the platform's default trusted certificates are used.
 */
public class SslConfig {
    public SSLSocketFactory socketFactory;
    public X509TrustManager trustManager;

    public SslConfig(InputStream[] certificates) {
        try {
            if (certificates == null) {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null key store makes the factory fall back to the system's trusted
                // certificates.
                tmf.init((KeyStore) null);
                trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            } else {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null) creates an empty store; each certificate is stored under its index
                // ("0", "1", ...), so every alias is distinct.
                keyStore.load(null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    keyStore.setCertificateEntry(Integer.toString(i), factory.generateCertificate(certificates[i]));
                    // Each stream is closed once read, so callers must not reuse them.
                    certificates[i].close();
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // No key managers are given, so the client presents no certificate of its own.
            context.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            socketFactory = context.getSocketFactory();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
