/*
 * Describes one HTTP request. Builder collects method, scheme, port, host, path and body with
 * defaults, and build copies them into final fields. Query parameters are then appended to a
 * mutable list on the built request. toUrl joins scheme, host, port, path and the encoded
 * parameters into an address. equals and hashCode compare method, scheme, host, port, path and the
 * parameters in order, leaving body and tag out.
 */
package com.xiaomi.mitv.socialtv.common.net;

import java.util.ArrayList;
import java.util.List;

import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class HttpRequest {

    /**
     * The defaults give a GET over http on port 80 with an empty body. Host and path are fixed at
     * construction and are not checked for null.
     */
    public static final class Builder {
        public String method = "GET";
        final String host;
        final String path;
        String scheme = "http";
        int port = 80;
        public String body = "";

        public Builder(String host, String path) {
            this.host = host;
            this.path = path;
        }

        private static String getMethod(Builder builder) {
            return builder.method;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        private static String getScheme(Builder builder) {
            return builder.scheme;
        }

        /**
         * Scheme and port are set together. A port of 0 or less later makes toUrl leave out the
         * ":port" part.
         */
        public Builder setSchemeAndPort(String scheme, int port) {
            this.scheme = scheme;
            this.port = port;
            return this;
        }

        private static String getHost(Builder builder) {
            return builder.host;
        }

        private static int getPort(Builder builder) {
            return builder.port;
        }

        private static String getPath(Builder builder) {
            return builder.path;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        private static String getBody(Builder builder) {
            return builder.body;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    public String tag;
    public final String method;
    public final String scheme;
    public final String host;
    public final int port;
    public final String path;
    /**
     * Not final, and getParams hands out this same list, so callers can change it after build. Its
     * order matters to equals and hashCode.
     */
    public List<NameValuePair> params = new ArrayList<NameValuePair>();
    public final String body;

    /**
     * Lets hashCode count a null field as 0 instead of throwing.
     */
    private static int hashOrZero(Object obj) {
        return obj == null ? 0 : obj.hashCode();
    }

    private HttpRequest(Builder builder) {
        super();
        this.method = Builder.getMethod(builder);
        this.scheme = Builder.getScheme(builder);
        this.host = Builder.getHost(builder);
        this.port = Builder.getPort(builder);
        this.path = Builder.getPath(builder);
        this.body = Builder.getBody(builder);
    }

    private void setTag(String tag) {
        this.tag = tag;
    }

    private String getTag() {
        return tag;
    }

    public String getMethod() {
        return method;
    }

    public String getScheme() {
        return scheme;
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

    /**
     * The number becomes its decimal string, so addIntParam("n", 5) adds n=5. addParam still drops
     * the pair if the name is null or empty.
     */
    public void addIntParam(String name, int value) {
        addParam(name, "" + value);
    }

    private void addLongParam(String name, long value) {
        addParam(name, "" + value);
    }

    private void addFloatParam(String name, float value) {
        addParam(name, "" + value);
    }

    private void addDoubleParam(String name, double value) {
        addParam(name, "" + value);
    }

    /**
     * Pairs with a null or empty name or value are skipped without notice. Duplicates are kept, so
     * the same name can appear more than once.
     */
    public void addParam(String name, String value) {
        if (name != null && name.length() > 0 && value != null
                && value.length() > 0) {
            NameValuePair param = new BasicNameValuePair(name, value);
            params.add(param);
        }
    }

    /**
     * A null or empty list is ignored. The entries are appended as given, without addParam's null
     * and empty checks.
     */
    public void addParams(List<NameValuePair> params) {
        if (params != null && params.size() > 0) {
            this.params.addAll(params);
        }
    }

    private void removeParam(String name) {
        NameValuePair param = findParam(name);
        if (param != null) {
            params.remove(param);
        }
    }

    /**
     * Returns the first pair whose name matches, or null. removeParam therefore removes only that
     * first occurrence.
     */
    private NameValuePair findParam(String name) {
        if (name != null && name.length() > 0) {
            for (NameValuePair param : params) {
                if (param.getName() != null && param.getName().equals(name)) {
                    return param;
                }
            }
        }

        return null;
    }

    public List<NameValuePair> getParams() {
        return params;
    }

    public String getBody() {
        return body;
    }

    public String toUrl() {
        StringBuffer sb = new StringBuffer();
        sb.append(scheme).append("://");
        sb.append(host);
        if (port > 0) {
            sb.append(":").append(port);
        }
        sb.append(path);
        // Each name and value URL-encoded; with no params the "?" is left out too.
        if (!params.isEmpty()) {
            sb.append("?").append(NetworkUtil.fromParamListToString(params));
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof HttpRequest)) {
            return false;
        }

        HttpRequest req = (HttpRequest) o;
        // Body and tag are not compared, so two requests that differ only in body are equal.
        if (this.port != req.port) {
            return false;
        }

        if (this.method == null ? req.method != null : !this.method
                .equals(req.method)) {
            return false;
        }

        if (this.scheme == null ? req.scheme != null : !this.scheme
                .equals(req.scheme)) {
            return false;
        }

        if (this.host == null ? req.host != null : !this.host.equals(req.host)) {
            return false;
        }

        if (this.path == null ? req.path != null : !this.path.equals(req.path)) {
            return false;
        }

        if (this.params.size() != req.params.size()) {
            return false;
        }

        // Pairs are compared position by position, so the same parameters in a different order
        // make the requests unequal.
        int paramCount = params.size();
        for (int i = 0; i < paramCount; i += 1) {
            NameValuePair p1 = this.params.get(i);
            NameValuePair p2 = req.params.get(i);
            if (!p1.equals(p2)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, including each parameter in order, so equal requests
        // hash alike.
        int hashCode = 17;
        hashCode = 31 * hashCode + hashOrZero(this.method);
        hashCode = 31 * hashCode + hashOrZero(this.scheme);
        hashCode = 31 * hashCode + hashOrZero(this.host);
        hashCode = 31 * hashCode + this.port;
        hashCode = 31 * hashCode + hashOrZero(this.path);
        for (NameValuePair param : params) {
            hashCode = 31 * hashCode + hashOrZero(param);
        }
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(method).append(" - ");
        sb.append(scheme).append("://");
        sb.append(host).append(":").append(port);
        // Parameters are written raw, not encoded, and each is followed by "&".
        sb.append(path).append("?");
        for (NameValuePair param : params) {
            sb.append(param.getName()).append("=").append(param.getValue())
                    .append("&");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
