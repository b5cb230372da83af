/*
 * Builds and sends signed GET requests and returns the response body as a string. A builder holds
 * the shared settings (address resolution, HTTPS, token, secret and socket factory) and creates
 * one request per host, entry and port. run first calls getFinalUrl, which may resolve the host
 * and then appends the entry, an optional nonce and timestamp, and an HMAC-SHA1 signature. It then
 * calls doHttpConnect, which opens the connection, applies TLS settings when HTTPS is on, and
 * reads a body that may be gzip-compressed. getFinalUrl stores the resolved name in
 * mConvertedHost, which MyHostnameVerifier reads later during the TLS handshake.
 */
package com.xiaomi.mitv.epg.downloader;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import mitv.net.AddressResolver;

public class MiHttpRequest {
    private static final String TAG = "MiHttpRequest";
    protected String mHost;
    protected String mEntry;
    /**
     * The constructor replaces the resolver, token and HTTPS defaults; nonce and timestamp stay on
     * unless they are turned off through their setters.
     */
    protected boolean mUseAddressResolver = true; 
    protected boolean mUseToken = true;
    protected boolean mUseHttps = false;
    protected boolean mUseNonce = true;
    protected boolean mUseTs = true;
    protected String mToken;
    protected String mSecretKey;
    protected int mPort;

    private MyX509TrustManager mTrustManager = new MyX509TrustManager();
    private MyHostnameVerifier mHostVerifier = new MyHostnameVerifier();
    private SSLContext mSslContext = null;
    /**
     * The host name actually placed in the URL. Every getFinalUrl call resets it, and
     * MyHostnameVerifier compares against it.
     */
    private String mConvertedHost = null;
    private SSLSocketFactory mSSLSocketFactory = null;
    /**
     * Caches the last HMAC key for all instances. The weak reference lets the key be collected,
     * and getSignature then rebuilds it.
     */
    private static WeakReference<SecretKeySpec> sKeySpecRef = new WeakReference<SecretKeySpec>(null);

    protected MiHttpRequest(String host, String entry, boolean useAddressresolver,
            boolean isHttps, boolean useToken, String token, String secretKey, int port,
            SSLSocketFactory sslSocketFactory) {
    	mHost = host;
    	mEntry = entry;
    	mUseAddressResolver = useAddressresolver;
    	mUseHttps = isHttps;
    	mUseToken = useToken;
    	mToken = token;
    	mSecretKey = secretKey;
    	mPort = port;
    	mSSLSocketFactory = sslSocketFactory;
    }
    
    /**
     * Returns the response body, or null when no URL can be built. Each call produces a new nonce
     * and timestamp.
     */
    public String run() {
        String url = getFinalUrl();
        if (url != null) {
        	return doHttpConnect(url);
        }
        return null;
    }

    public String getEntry() {
        return mEntry;
    }

    public String getHost() {
        return mHost;
    }

    public boolean isAddressResolver() {
        return mUseAddressResolver;
    }

    public boolean isHttps() {
        return mUseHttps;
    }

    public boolean isNonce() {
        return mUseNonce;
    }

    public boolean isTs() {
        return mUseTs;
    }

    public void setAddressResolver(boolean use) {
        mUseAddressResolver = use;
    }

    public void setEntry(String entry) {
        mEntry = entry;
    }

    public void setHost(String host) {
        mHost = host;
    }

    public void setHttps(boolean https) {
        mUseHttps = https;
    }

    public void setNonce(boolean nonce) {
        mUseNonce = nonce;
    }

    public void setTs(boolean ts) {
        mUseTs = ts;
    }

    public String getFinalUrl() {
        try {
            StringBuilder tempUrl = new StringBuilder();
            mConvertedHost = mHost;
            InetAddress[] address = null;
            try {
                if (mUseAddressResolver) {
                    address = AddressResolver.getAddress(mHost);
                }
            } catch(Exception e) {  
                // A resolution failure falls back to the original host instead of aborting the
                // request.
                address = null;  
            }
            if (address != null && address.length > 0) {
                // Only the first resolved address is used.
                mConvertedHost = address[0].getHostName();
            }
            tempUrl.append(mUseHttps ? "https://" : "http://").append(mConvertedHost);
            // Port 0 leaves the port out, so the scheme's default port applies.
            if (mPort != 0) {
                tempUrl.append(":").append(mPort);
            }
            tempUrl.append(mEntry);
            if(mUseNonce) {
                tempUrl.append("&nonce=").append(new Random().nextInt());
            }
            if(mUseTs) {
                tempUrl.append("&ts=").append(System.currentTimeMillis()/1000L);
            }
            String result = tempUrl.toString();
            if(mUseToken) {
                // The signature covers the URL including the token, but the token itself is not sent
                StringBuilder sb = new StringBuilder();
                sb.append(result);
                sb.append("&token=").append(mToken);
                // getFile keeps only the path and query, so scheme, host and port are outside the
                // signed text. The signature is the lowercase hex HMAC-SHA1 of that text, keyed
                // with the secret's bytes. A null mSecretKey throws here, and the method then
                // returns null.
                result += "&opaque=" + getSignature(new URL(sb.toString()).getFile().getBytes(), mSecretKey.getBytes());
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "connection error " + e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds the settings shared by every request it creates; only host, entry and port vary from
     * one request to the next.
     */
    public static class MiHttpRequestBuilder {

        private final boolean _useAddressResolver;
        private final boolean _useHttps;
        private final boolean _useToken;
        private final String _secret;
        private final String _token;
        private final SSLSocketFactory _sslSocketFactory;

        public MiHttpRequestBuilder(boolean useAddressResolver, boolean useHttps, boolean useToken, String token, String secret,
        		SSLSocketFactory sslSocketFactory) {
        	_useAddressResolver = useAddressResolver;
        	_useHttps = useHttps;
        	_useToken = useToken;
        	_token = token;
        	_secret = secret;
        	_sslSocketFactory = sslSocketFactory;
        }

        public MiHttpRequest getRequest(String host, String entry) {
            // Port 0 means no port appears in the URL.
            return getRequest(host, entry, 0);
        }

        public MiHttpRequest getRequest(String host, String entry, int port) {
            return new MiHttpRequest(host, entry, _useAddressResolver, _useHttps, _useToken, _token, _secret, port,
            		_sslSocketFactory);
        }
    }

    // Delegates certificate checks to the platform's default trust manager
    class MyX509TrustManager implements X509TrustManager {

        private X509TrustManager mDefaultManager;

        /**
         * Looks up the platform's default X509TrustManager on first use and caches it. Lookup
         * failures are rethrown as CertificateException, the only checked exception the
         * trust-manager methods may throw.
         */
        private X509TrustManager getDefaultManager() throws CertificateException {
            if (mDefaultManager == null) {
                try {
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    for (TrustManager tm : factory.getTrustManagers()) {
                        if (tm instanceof X509TrustManager) {
                            mDefaultManager = (X509TrustManager) tm;
                            break;
                        }
                    }
                } catch (GeneralSecurityException e) {
                    throw new CertificateException(e);
                }
                if (mDefaultManager == null) {
                    throw new CertificateException("No default X509TrustManager");
                }
            }
            return mDefaultManager;
        }

        public void checkClientTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
            getDefaultManager().checkClientTrusted(cert, oauthType);
        }

        public void checkServerTrusted(X509Certificate[] cert, String oauthType) throws CertificateException {
            getDefaultManager().checkServerTrusted(cert, oauthType);
        }

        public X509Certificate[] getAcceptedIssuers() {
            try {
                return getDefaultManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                // getAcceptedIssuers cannot throw CertificateException, so a failed lookup yields
                // an empty array.
                return new X509Certificate[0];
            }
        }
    }

    // Checks host names with the platform's default verifier, also accepting the requested host for resolved addresses
    class MyHostnameVerifier implements HostnameVerifier {

        public boolean verify(String hostname, SSLSession session) {
            HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
            if (defaultVerifier.verify(hostname, session)) {
                return true;
            }
            // The fallback applies only when the connection targets the resolved name from the
            // latest getFinalUrl call on this instance. The certificate must then match the
            // original mHost.
            return hostname.equalsIgnoreCase(mConvertedHost) && mHost != null
                    && defaultVerifier.verify(mHost, session);
        }
    }
    
    /**
     * Hex-encodes bytes as two lowercase digits each, padding values below 16 with a zero. For
     * example, bytes 10 and -1 give "0aff", and a 20-byte SHA-1 HMAC gives 40 characters.
     */
    private static String byte2HexStr(byte[] b) {
        String stmp = "";
        StringBuilder sb = new StringBuilder("");
        for (int n = 0; n < b.length; n++) {
            stmp = Integer.toHexString(b[n] & 0xFF);
            sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
        }
        return sb.toString().toLowerCase(Locale.ENGLISH).trim();
    }  
    
    /**
     * Reuses the cached key only when its encoded bytes equal the given secret; otherwise a new
     * key replaces the cache entry. A new Mac is created on each call, and the method returns null
     * if HmacSHA1 is unavailable or the key is rejected.
     */
    private static String getSignature(byte[] url, byte[] secret) {
        SecretKeySpec keySpec = sKeySpecRef.get();
        if (keySpec == null || !Arrays.equals(keySpec.getEncoded(), secret)) {
            keySpec = new SecretKeySpec(secret, "HmacSHA1");
            sKeySpecRef = new WeakReference<SecretKeySpec>(keySpec);
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(keySpec);
            byte[] digest = mac.doFinal(url);
            return byte2HexStr(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the connection cannot be opened or reading fails. It returns an empty
     * string when the TLS context cannot be built.
     */
    private String doHttpConnect(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection)new URL(url).openConnection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (con == null) {
        	return null;
        }

        if(mUseHttps) {
        	// A socket factory passed in through the builder takes precedence. Otherwise a TLS
        	// context backed by MyX509TrustManager is built once and reused by later calls on this
        	// instance. Both paths install the hostname verifier that also accepts the original
        	// host.
        	if (mSSLSocketFactory != null) {
                ((HttpsURLConnection)con).setSSLSocketFactory(mSSLSocketFactory);
                ((HttpsURLConnection)con).setHostnameVerifier(mHostVerifier);
             } else {
            	Log.e(TAG, "https call error, without correct sslcontext for https call");
    		    if (mSslContext == null) {
    		        try {
    		            mSslContext = SSLContext.getInstance("TLS");
                    	X509TrustManager[] tm = { mTrustManager };
                        mSslContext.init(null, tm, new SecureRandom());
    		        } catch (Exception e) {
    		            Log.e(TAG, "Exception caught in buildHttpsRequestUrl(), " + e.getLocalizedMessage());
    		            e.printStackTrace();
    		            return "";
    		        }
    		    }
                ((HttpsURLConnection)con).setSSLSocketFactory(mSslContext.getSocketFactory());
                ((HttpsURLConnection)con).setHostnameVerifier(mHostVerifier);
    		}
        }
        String result = null;
        InputStream in = null;
        try {
            // Sends the original host name in the Host header, so the server sees mHost even when
            // the URL uses the resolved name.
            con.addRequestProperty("host", mHost);
            // Timeouts must be set before getInputStream, which opens the connection: 30 seconds
            // to connect and 60 seconds for each read.
            con.setConnectTimeout(30 * 1000);
            con.setReadTimeout(60 * 1000);
            in = con.getInputStream();
            BufferedInputStream bufIn = new BufferedInputStream(in);
            String value = con.getContentEncoding();
            con.getResponseMessage();
            GZIPInputStream gzipIn = null;
            // A Content-Encoding that contains "gzip" wraps the buffered stream in a decompressor;
            // otherwise the bytes are read as they arrive.
            if (value != null && value.contains("gzip")) {
                gzipIn = new GZIPInputStream(bufIn);
            }
            // InputStreamReader uses the platform default charset, and readLine drops line breaks,
            // so a multi-line body comes back joined into one line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(gzipIn == null ? bufIn : gzipIn));
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
			result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new StringBuilder("closing stream in =").append(in);
        // The close and disconnect below run whether reading succeeded or failed, because the
        // catch above does not return.
        if (in != null) {
            try {
				in.close();
			} catch (Exception e) {
			}
        }
        con.disconnect();

        return result;
    }
    
}
