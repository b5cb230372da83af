/*
 * Provides an X.509 trust manager and a hostname verifier that delegate every check to the
 * platform defaults. Certificates are validated against the system trust store, and hostnames by
 * the default verifier.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.remote;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class TrustAllSsl {
    /**
     * Trust manager that checks certificates against the platform's default trust store.
     */
    public static final class AcceptAllTrustManager implements X509TrustManager {
        /**
         * Builds a new factory on every call and initializes it with a null KeyStore, which
         * selects the system default trust store, then returns its first X509TrustManager. A
         * lookup failure, or finding no X.509 manager, surfaces as CertificateException, so the
         * check fails rather than passes.
         */
        private static X509TrustManager defaultTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager tm : factory.getTrustManagers()) {
                    if (tm instanceof X509TrustManager) {
                        return (X509TrustManager) tm;
                    }
                }
            } catch (NoSuchAlgorithmException | KeyStoreException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager().checkClientTrusted(certs, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] certs, String authType)
                throws CertificateException {
            defaultTrustManager().checkServerTrusted(certs, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            try {
                return defaultTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // When the default manager cannot be built, no issuers are reported, since this
                // method declares no checked exception.
                return new X509Certificate[0];
            }
        }
    }

    /**
     * Verifies hostnames with the platform's default hostname verifier.
     */
    public static final class AcceptAllHostnameVerifier implements HostnameVerifier {
        /**
         * Captured once when the class loads, so a default set later with
         * setDefaultHostnameVerifier is not used here.
         */
        private static final HostnameVerifier DEFAULT_VERIFIER =
                HttpsURLConnection.getDefaultHostnameVerifier();

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return DEFAULT_VERIFIER.verify(hostname, session);
        }
    }
}
