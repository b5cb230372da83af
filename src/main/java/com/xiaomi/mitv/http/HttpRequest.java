package com.xiaomi.mitv.http;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

/**
 * A request for HttpClient and NetExecutor: scheme, host, port, path, the query parameters
 * (headers), the request properties (extras), the method and the POST body (query).
 */
public final class HttpRequest {

    public enum Scheme {
        HTTP, HTTPS
    }

    public enum Method {
        GET, POST, DELETE
    }

    public final Scheme scheme;
    public final String host;
    public final int port;
    public final String path;
    public final Method method;
    public final String query;
    public List<NameValue> headers = new ArrayList<NameValue>();
    public List<NameValue> extras;
    /** Host names an HTTPS request accepts; empty means the platform's verifier decides. */
    public List<String> paths = new ArrayList<String>();
    private SSLContext sslContext;

    private HttpRequest(Builder builder) {
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.port = builder.port;
        this.path = builder.path;
        this.method = builder.method;
        this.query = builder.query;
    }

    public static final class Builder {
        private Scheme scheme = Scheme.HTTP;
        private final String host;
        private int port = 80;
        private final String path;
        private Method method = Method.GET;
        private String query;

        public Builder(String host, String path) {
            this.host = host;
            this.path = path;
        }

        /** HTTPS takes port 443, HTTP port 80. */
        public Builder scheme(Scheme scheme) {
            this.scheme = scheme;
            this.port = scheme == Scheme.HTTPS ? 443 : 80;
            return this;
        }

        public Builder schemeAndPort(Scheme scheme, int port) {
            this.scheme = scheme;
            this.port = port;
            return this;
        }

        public Builder method(Method method) {
            this.method = method;
            return this;
        }

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public Builder body(String body) {
            return query(body);
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public String getScheme() {
        return scheme == Scheme.HTTPS ? "https" : "http";
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public List<NameValue> getHeaders() {
        return headers;
    }

    public List<NameValue> getParams() {
        return headers;
    }

    public void addParam(String name, Object value) {
        headers.add(new SimpleNameValue(name, value == null ? null : String.valueOf(value)));
    }

    public void setExtras(List<NameValue> extras) {
        this.extras = extras;
    }

    public SSLContext getSslContext() {
        return sslContext;
    }

    public void setSslContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /** A context of the given protocol with the platform's keys and trust; null if there is none. */
    public static SSLContext createSslContext(String protocol) {
        try {
            SSLContext context = SSLContext.getInstance(protocol);
            context.init(null, null, null);
            return context;
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return method + " " + HttpClient.buildUrl(this) + (query != null ? " " + query : "");
    }
}
