/*
 * Sends one HTTP or HTTPS request through HttpURLConnection and turns the outcome into an
 * HttpResult. sendRequest and sendHttpsRequest both check the URL and open a connection. The HTTPS
 * path first installs a TLS socket factory and a hostname verifier limited by an optional host
 * list. Both then hand the connection to executeConnection, which sets timeouts, headers and an
 * optional UTF-8 POST body, then reads the reply. Checked exceptions are caught and reported as a
 * result rather than thrown, with a status plus either the HTTP response code or one of the 6200x
 * codes defined here. joinParams builds query or cookie strings from name/value pairs.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.xiaomi.mitv.socialtv.common.utils.IOUtil;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;

/**
 * @类描述：网络访问的工具类
 */
public final class HttpClientUtil {
    /**
     * Both values are in milliseconds, as HttpURLConnection expects, so the connect and each read
     * may each wait up to 30 seconds. An expired timeout surfaces as an IOException inside
     * executeConnection and is reported as SERVER_ERROR with errorServerCode.
     */
    public static final int readTimeout = 30000;
    public static final int connectTimeout = 30000;

    /**
     * Method names are compared with equalsIgnoreCase in executeConnection, so "post" also selects
     * the body-writing branch. DELETE matches neither branch and never sends a body.
     */
    public static final String methodGet = "GET";
    public static final String methodPost = "POST";
    public static final String methodDelete = "DELETE";
    public static final String charsetUtf8 = "UTF-8";

    /**
     * These codes go into HttpResult.code when no HTTP status exists: 62001 for an I/O failure
     * during the exchange, 62002 for an empty or malformed URL, 62003 and 62004 for TLS context
     * setup failures, and 62005 for an I/O failure while opening the connection.
     */
    public static final int errorServerCode = 62001;
    public static final int errorUrlCode = 62002;
    public static final int errorKeyManagementCode = 62003;
    public static final int errorAlgorithmCode = 62004;
    public static final int errorNetworkCode = 62005;
    private static final String LOG_TAG = "NetClient";

    private static final boolean debugEnabled = true;

    private static HttpResult sendRequest(String method, String url) {
        return sendRequest(method, url, null, null);
    }

    private static HttpResult sendRequest(String method, String url, String jsonString) {
        return sendRequest(method, url, jsonString, null);
    }

    /**
     * 提交网络请求方法
     */
    public static HttpResult sendRequest(String method, String url, String jsonString, List<NameValuePair> cdfList) {
        // The URL must use http or https, because openConnection's result is cast to
        // HttpURLConnection. A null, empty or malformed URL gives URL_ERROR with errorUrlCode. An
        // IOException from openConnection gives URL_ERROR with errorNetworkCode. cdfList supplies
        // request headers and jsonString the POST body.
        HttpResult result;
        if (TextUtils.isEmpty(url)) {
            result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorUrlCode);
        } else {
            try {
                URL url_ = new URL(url);
                result = executeConnection(method, (HttpURLConnection) url_.openConnection(), jsonString, cdfList);
            } catch (MalformedURLException exception) {
                exception.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorUrlCode);
            } catch (IOException exception) {
                exception.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorNetworkCode);
            }
        }
        return result;
    }

    /**
     * Wraps the platform's default hostname verifier in one narrowed by supportedHosts, then
     * delegates with a null trust manager array. Certificate chain checks are therefore left to
     * the platform defaults, and only the host name acceptance is changed.
     */
    public static HttpResult sendHttpsRequest(String method, String url, String jsonString, List<String> supportedHosts, List<NameValuePair> cdfList) {
        final List<String> trustedHosts = supportedHosts;
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hostnameVerifier = new HostnameVerifier() {

            public boolean verify(String host, SSLSession sseSession) {

                // With a non-empty list, the host must equal one entry ignoring case ("Host.A"
                // matches "host.a") and must then still pass the default verifier. A null or empty
                // list leaves the default verifier's decision unchanged.
                if (trustedHosts != null && trustedHosts.size() > 0) {

                    for (String trustHost : trustedHosts) {

                        if (trustHost.equalsIgnoreCase(host)) {
                            return defaultVerifier.verify(host, sseSession);
                        }
                    }
                    // No entry matched, so the host is refused without consulting the default
                    // verifier.
                    return false;
                } else {

                    return defaultVerifier.verify(host, sseSession);
                }
            }
        };

        // Use the platform's default trust managers to validate certificate chains
        TrustManager[] defaultTrustManagers = null;

        return sendHttpsRequestWithTrust(method, url, jsonString, defaultTrustManagers, hostnameVerifier, cdfList);
    }

    /**
     * Opens the connection, builds a TLS context from the given trust managers and installs it
     * with the verifier before executeConnection connects. The URL must use https, since the
     * connection is cast to HttpsURLConnection.
     */
    @SuppressLint("TrulyRandom")
    private static HttpResult sendHttpsRequestWithTrust(String method, String url, String jsonString,
                                                        TrustManager[] trustManager, HostnameVerifier hostnameVerifier,
                                                        List<NameValuePair> cdfList) {
        HttpResult result;
        if (TextUtils.isEmpty(url)) {
            result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorUrlCode);
        } else {
            try {
                URL url_ = new URL(url);
                HttpsURLConnection connection = (HttpsURLConnection) url_.openConnection();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key and trust manager arrays make the provider fall back to its default
                // managers.
                sslContext.init(null, trustManager, new java.security.SecureRandom());
                // Create an ssl socket factory with the given trust managers
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

                // Both settings are applied before executeConnection, whose getOutputStream or
                // getResponseCode call is what opens the socket and runs the handshake.
                connection.setSSLSocketFactory(sslSocketFactory);
                connection.setHostnameVerifier(hostnameVerifier);

                result = executeConnection(method, connection, jsonString, cdfList);
            } catch (MalformedURLException exception) {
                exception.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorUrlCode);
            } catch (IOException exception) {
                exception.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorNetworkCode);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorAlgorithmCode);
            } catch (KeyManagementException e) {
                e.printStackTrace();
                result = new HttpResult(HttpResult.ResultStatus.URL_ERROR, errorKeyManagementCode);
            }
        }
        return result;
    }

    private static HttpResult sendHttpsRequestToHosts(String method, String url, List<String> hosts, List<NameValuePair> cdfList) {

        return sendHttpsRequest(method, url, null, hosts, cdfList);
    }

    /**
     * Runs one exchange on an unopened connection and disconnects it in finally on every path, so
     * a connection passed here must not be used again afterwards.
     */
    private static HttpResult executeConnection(String method, HttpURLConnection connection, String jsonString, List<NameValuePair> cdfList) {

        InputStream inputStream = null;
        HttpResult result;
        try {
            connection.setReadTimeout(readTimeout);
            connection.setConnectTimeout(connectTimeout);
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            // Redirects are not followed, so a 3xx reply reaches the status check and is reported
            // as SERVER_ERROR carrying that 3xx code.
            connection.setInstanceFollowRedirects(false);
            if (cdfList != null && cdfList.size() > 0) {
                for (NameValuePair property : cdfList) {
                    // Entries with a null pair, name or value are skipped. setRequestProperty
                    // replaces an earlier value, so a later entry with the same name wins.
                    if (property == null || property.getName() == null || property.getValue() == null)
                        continue;
                    connection.setRequestProperty(property.getName(), property.getValue());
                }
            }
            if (methodGet.equalsIgnoreCase(method)) {
                connection.setDoInput(true);
                connection.setDoOutput(false);


            } else if (methodPost.equalsIgnoreCase(method)) {
                // A POST with a null or empty jsonString sends no body.
                connection.setDoOutput(true);
                if (jsonString != null && !jsonString.isEmpty()) {
                    // The length is counted in UTF-8 bytes, not characters: {"a":"é"} is 9
                    // characters but 10 bytes. Fixed-length mode must be set before
                    // getOutputStream, and exactly that many bytes must then be written.
                    byte[] writebytes = jsonString.getBytes(charsetUtf8);
                    connection.setFixedLengthStreamingMode(writebytes.length);
                    OutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
                    outputStream.write(writebytes);
                    outputStream.flush();
                    outputStream.close();
                }
            }
            int responseCode = connection.getResponseCode();
            // Only 200 counts as success and has its body read. 201, 204 and every other code
            // become SERVER_ERROR with that code and no data.
            if (responseCode == HttpURLConnection.HTTP_OK) {

                inputStream = connection.getInputStream();
                String retString = IOUtil.inputStream2String(inputStream, charsetUtf8);
                result = new HttpResult(HttpResult.ResultStatus.OK, retString, responseCode);
            } else {
                result = new HttpResult(HttpResult.ResultStatus.SERVER_ERROR, responseCode);
            }
        } catch (IOException exception) {

            exception.printStackTrace();
            // Covers connect and read timeouts, a failed body write and any other I/O failure
            // after opening.
            result = new HttpResult(HttpResult.ResultStatus.SERVER_ERROR, errorServerCode);
        } finally {
            // Runs on every path; the stream is closed only if a 200 reply opened it.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * 使用分号隔开Cookie的值
     *
     * @param cookies cookie的集合
     */
    private static String buildCookieString(List<NameValuePair> cookies) {
        boolean encoded = false;
        String separator = "; ";
        return joinParams(cookies, separator, encoded);
    }

    /**
     * 使用 & 隔开参数的值
     *
     * @param queries 每个参数的集合
     */
    private static String buildQueryString(List<NameValuePair> queries) {
        boolean encoded = true;
        String separator = "&";
        return joinParams(queries, separator, encoded);
    }

    /**
     * 把一个list的值连接成一个String
     *
     * @param paramList 需要连接的参数集
     * @param delimiter 分隔符
     * @param encoding  标识是否需要转码
     */
    static String joinParams(List<NameValuePair> paramList, String delimiter, boolean encoding) {

        // A null or empty list gives "". Otherwise each pair with a non-null value is written as
        // name=value followed by the delimiter. When encoding is on, both sides go through
        // URLEncoder in UTF-8, so [(q,"a b"),(n,"1")] joined with "&" gives "q=a+b&n=1". The
        // method returns null only if UTF-8 encoding is unsupported.
        if (paramList == null || paramList.size() <= 0) {
            return "";
        }
        StringBuffer paramBuffer = new StringBuffer();
        try {
            for (NameValuePair param : paramList) {
                if (param.getValue() == null) continue;
                if (encoding) {
                    paramBuffer.append(URLEncoder.encode(param.getName(), charsetUtf8));
                } else {
                    paramBuffer.append(param.getName());
                }
                paramBuffer.append("=");
                if (encoding) {
                    paramBuffer.append(URLEncoder.encode(param.getValue(), charsetUtf8));
                } else {
                    paramBuffer.append(param.getValue());
                }
                paramBuffer.append(delimiter);
            }
            int length = paramBuffer.length();
            if (length > 0) {
                // Removes exactly one trailing character, which is the whole delimiter only when
                // the delimiter is a single character such as "&". If every value was null,
                // nothing was appended and "" is returned.
                paramBuffer.deleteCharAt(length - 1);
            }
        } catch (UnsupportedEncodingException exception) {
            return null;
        }
        return paramBuffer.toString();
    }

    /**
     * 判断网络是否连接
     */
    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }
}
