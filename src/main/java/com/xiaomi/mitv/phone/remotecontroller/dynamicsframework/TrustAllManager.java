package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS setup of the guide's clients: a context that trusts the server certificate given as PEM
 * text, or, when that text holds no whole certificate, every server (this trust manager).
 */
public final class TrustAllManager implements X509TrustManager {

    public static SSLContext createSslContext(String certificate) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            TrustManager[] managers = {new TrustAllManager()};
            try {
                X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(("-----BEGIN CERTIFICATE-----\n" + certificate
                                + "\n-----END CERTIFICATE-----\n").getBytes()));
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                store.setCertificateEntry("server", cert);
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                managers = factory.getTrustManagers();
            } catch (Exception e) {
                // no whole certificate in the text: trust all
            }
            context.init(null, managers, null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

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
}
