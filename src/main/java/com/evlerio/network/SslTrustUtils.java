package com.evlerio.network;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Provides a TrustManager that checks certificates against the platform trust store
 * and a HostnameVerifier that checks hostnames with the platform verifier.
 */
public final class SslTrustUtils {

    /**
     * Trust manager that validates certificates with the platform's default trust manager.
     */
    static final class TrustAllManager implements X509TrustManager {

        /**
         * Resolved once per instance. A failure surfaces as IllegalStateException from the
         * constructor.
         */
        private final X509TrustManager platform = defaultTrustManager();

        private static X509TrustManager defaultTrustManager() {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                        TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default CA store.
                tmf.init((KeyStore) null);
                // Only the first X509TrustManager from the factory is used.
                for (TrustManager tm : tmf.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            throw new IllegalStateException("No X509TrustManager available");
        }

        /**
         * Throws an exception if the platform trust manager rejects the certificate.
         */
        @Override
        public final void checkClientTrusted(X509Certificate[] cert, String authType)
                throws CertificateException {
            platform.checkClientTrusted(cert, authType);
        }

        /**
         * Throws an exception if the platform trust manager rejects the certificate.
         */
        @Override
        public final void checkServerTrusted(X509Certificate[] cert, String authType)
                throws CertificateException {
            platform.checkServerTrusted(cert, authType);
        }

        @Override
        public final X509Certificate[] getAcceptedIssuers() {
            return platform.getAcceptedIssuers();
        }
    }

    /**
     * Hostname verifier that checks hostnames with the platform's default verifier.
     */
    static final class AllowAllHostnameVerifier implements HostnameVerifier {

        /**
         * Captured once at class initialisation. Later calls to
         * HttpsURLConnection.setDefaultHostnameVerifier are not seen here.
         */
        private static final HostnameVerifier PLATFORM =
                HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public final boolean verify(String hostname, SSLSession session) {
            return PLATFORM.verify(hostname, session);
        }
    }
}
