/*
 * Describes a request target: method, scheme, host, port, path and fragment, plus a mutable list
 * of name/value parameters. RequestBuilder fixes host and path when it is created and defaults the
 * rest, and build() copies those six values into final fields of a new request. Parameters are
 * then added to the request itself through addParam and the put helpers, which drop empty names or
 * values. equals, hashCode and toString are derived from method, scheme, host, port, path and the
 * ordered parameter list, not from fragment, headers or trusted hosts.
 */
package com.xiaomi.mitv.phone.remotecontroller.milink;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @类描述：自定义的网络请求类
 *
 */
public final class HttpRequest {
    /**
     * Default port number for http protocol.
     */
    public static final int DEFAULT_PORT = 80;

    /**
     * GET method to request the target URI.
     */
    public static final String METHOD_GET = "GET";

    /**
     * POST method to request the target URI.
     */
    public static final String METHOD_POST = "POST";

    /**
     * 使用删除的方式请求内容
     */
    public static final String METHOD_DELETE = "DELETE";

    /**
     * HTTP protocol scheme.
     */
    public static final String SCHEME_HTTP = "http";

    /**
     * HTTPS protocol scheme.
     */
    public static final String SCHEME_HTTPS = "https";

    /**
     * These are copied from the builder once and never change; all of them except fragment feed
     * equals and hashCode.
     */
    final String method;
    final String scheme;
    final String host;
    final int port;
    final String path;
    final String fragment;

    /* 用于存放所有请求的参数数据 */
    List<NameValuePair> paramList = new ArrayList<NameValuePair>();

    /**
     * trustedHosts and headers are not set by the builder and start as null. Neither takes part in
     * equals, hashCode or toString.
     */
    List<String> trustedHosts;

    List<NameValuePair> headers;

    /**
     * Only the six builder values are copied; every request starts with its own empty parameter
     * list.
     */
    private HttpRequest(RequestBuilder googleHttpRequestBuilder) {
        this.method = googleHttpRequestBuilder.method;
        this.scheme = googleHttpRequestBuilder.scheme;
        this.host = googleHttpRequestBuilder.host;
        this.port = googleHttpRequestBuilder.port;
        this.path = googleHttpRequestBuilder.path;
        this.fragment = googleHttpRequestBuilder.fragment;
    }

    /**
     * 实例化一个用于请求的参数的类
     *
     */
    public static final class RequestBuilder {
        /**
         * Fields start with the defaults set in the constructor. host and path are final, and the
         * others can be changed through the setters until build() is called.
         */
        String method;

        String scheme;

        final String host;

        int port;

        final String path;

        String fragment;

        /**
         * Construct
         */
        public RequestBuilder(String googleHost, String googlePath) {
            // The defaults give a plain http GET on port 80 with an empty fragment. Host and path
            // are stored exactly as passed, including null.
            this.method = METHOD_GET;
            this.scheme = SCHEME_HTTP;
            this.port = DEFAULT_PORT;
            this.fragment = "";
            this.host = googleHost;
            this.path = googlePath;
        }

        /**
         * 修改请求方式
         */
        private RequestBuilder setMethod(String method) {
            this.method = method;
            return this;
        }

        /**
         * 设置请求协议  http/https
         */
        private RequestBuilder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        /**
         * 设置请求的schme（ http/https ） 同时设置端口号
         *
         * @param scheme 协议头
         * @param port   端口号
         */
        private RequestBuilder setSchemeAndPort(String scheme, int port) {
            // Scheme and port are set together because setScheme alone keeps the default port 80;
            // switching to https that way would still target port 80.
            this.scheme = scheme;
            this.port = port;
            return this;
        }

        /**
         * 设置请求的片段
         */
        private RequestBuilder setFragment(String fragment) {
            this.fragment = fragment;
            return this;
        }

        /**
         * 获取请求的方式
         */
        private static String methodOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.method;
        }

        private static String schemeOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.scheme;
        }

        private static String hostOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.host;
        }

        private static int portOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.port;
        }

        private static String pathOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.path;
        }

        private static String fragmentOf(RequestBuilder googleHttpRequestBuilder) {
            return googleHttpRequestBuilder.fragment;
        }

        public HttpRequest build() {
            // Each call returns a new request with a fresh parameter list, so one builder can
            // produce several independent requests to the same target.
            return new HttpRequest(this);
        }
    }

    /**
     * 获取请求的方式
     */
    private String getMethod() {
        return method;
    }

    /**
     * 获取请求的协议信息
     */
    private String getScheme() {
        return scheme;
    }

    /**
     * 获取host地址
     */
    private String getHost() {
        return host;
    }

    /**
     * 获取端口号
     */
    private int getPort() {
        return port;
    }

    /**
     * 获取请求路径
     */
    private String getPath() {
        return path;
    }

    /**
     * 获取提交到后台的参数列表
     */
    private List<NameValuePair> getParams() {
        return this.paramList;
    }

    /**
     * 获取请求的片段
     */
    private String getFragment() {
        return fragment;
    }

    /**
     * 设置request中的请求头
     *
     * @param headers 需要设置的请求头
     */
    private void setHeaders(List<NameValuePair> headers) {
        this.headers = headers;
    }

    /**
     * 获取请求头
     */
    private List<NameValuePair> getHeaders() {
        return headers;
    }

    /**
     * 获取需要信任的主机名
     */
    private List<String> getTrustedHosts() {
        return trustedHosts;
    }

    /**
     * 设置需要信任的主机名列表
     *
     * @param trustedHosts 需要信任的主机名列表
     */
    private void setTrustedHosts(List<String> trustedHosts) {
        this.trustedHosts = trustedHosts;
    }

    /**
     * 向请求参数中添加一个参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    public void addParam(String name, String value) {

        // A pair with a null or empty name or value is silently dropped, so addParam("page", "")
        // adds nothing. Duplicate names are kept, in insertion order.
        if (name != null && name.length() > 0 && value != null && value.length() > 0) {
            NameValuePair param = new BasicNameValuePair(name, value);
            paramList.add(param);
        }
    }

    /**
     * 将一个参数的列表插入到请求的参数中
     *
     * @param params 需要添加的参数列表
     */
    private void addParams(List<NameValuePair> params) {
        if (params != null && params.size() > 0) {
            // The pairs are appended as given, without the null and empty checks that addParam
            // applies.
            paramList.addAll(params);
        }
    }

    /**
     * 全部使用新的参数列表
     *
     * @param params 新的参数列表
     */
    private void replaceParams(List<NameValuePair> params) {
        // The list is cleared before adding, so a null list throws from addAll after the old
        // parameters are already gone.
        this.paramList.clear();
        this.paramList.addAll(params);
    }

    /**
     * 根据参数名获取对应的参数
     */
    private NameValuePair getParam(String name) {
        // Returns the first pair whose name equals name exactly, case-sensitively. Returns null
        // when name is null or empty or when nothing matches.
        NameValuePair reqParam = null;
        if (name != null && name.length() > 0) {
            for (NameValuePair param : this.paramList) {
                if (param.getName() == null || !param.getName().equals(name)) continue;
                reqParam = param;
                break;
            }
        }
        return reqParam;
    }

    /**
     * 根据名称删除参数
     */
    private void removeParam(String name) {
        // Only the first pair with that name is removed; later pairs with the same name stay.
        NameValuePair reqParam = null;
        if (name != null && name.length() > 0) {
            for (NameValuePair param : this.paramList) {
                if (param.getName() == null || !param.getName().equals(name)) continue;
                reqParam = param;
                break;
            }
        }
        if (reqParam != null) {
            this.paramList.remove(reqParam);
        }
    }

    /**
     * 向参数列表中添加一个双精度浮点型参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    private void putDouble(String name, double value) {

        // Numbers pass through String.valueOf into addParam, so putDouble("x", 1.5) adds x=1.5.
        // Because that string is never empty, only a null or empty name blocks the add.
        this.addParam(name, String.valueOf(value));
    }

    /**
     * 向参数列表中添加一个单精度浮点型参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    private void putFloat(String name, float value) {

        this.addParam(name, String.valueOf(value));
    }

    /**
     * 向参数列表中添加一个int型参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    private void putInt(String name, int value) {

        this.addParam(name, String.valueOf(value));
    }

    /**
     * 向参数列表中添加一个long类型参数
     *
     * @param name  参数名
     * @param value 参数值
     */
    private void putLong(String name, long value) {
        this.addParam(name, String.valueOf(value));
    }

    /**
     * 对象转hash码
     */
    private static int hashOf(Object object) {
        // Null maps to 0, so null fields still contribute to the hash.
        return object == null ? 0 : object.hashCode();
    }

    /**
     * Compares port first, then method, scheme, host and path with null-safe equality, then the
     * parameter lists position by position. The same pairs in a different order make the requests
     * unequal.
     */
    @Override
    public boolean equals(Object object) {

        if (object == this) {
            return true;
        } else if (!(object instanceof HttpRequest)) {
            return false;
        } else {
            HttpRequest request = (HttpRequest) object;
            if (this.port != request.port) {
                return false;
            } else if (this.method == null ? request.method != null : !this.method.equals(request.method)) {
                return false;
            } else if (this.scheme == null ? request.scheme != null : !this.scheme.equals(request.scheme)) {
                return false;
            } else if (this.host == null ? request.host != null : !this.host.equals(request.host)) {
                return false;
            } else if (this.path == null ? request.path != null : !this.path.equals(request.path)) {
                return false;
            } else if (this.paramList.size() != request.paramList.size()) {
                return false;
            } else {
                int count = this.paramList.size();
                for (int index = 0; index < count; ++index) {
                    NameValuePair param = this.paramList.get(index);
                    if (!param.equals(request.paramList.get(index))) {
                        return false;
                    }
                }
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the same fields and order that equals compares, so equal requests hash equally; the
        // value starts at 17*31 = 527 plus the method's hash. Adding a parameter changes the hash,
        // so a request should not be altered while it is a key in a hash-based collection.
        int value = 17 * 31 + HttpRequest.hashOf(this.method);
        value = value * 31 + HttpRequest.hashOf(this.scheme);
        value = value * 31 + HttpRequest.hashOf(this.host);
        value = value * 31 + this.port;
        value = value * 31 + HttpRequest.hashOf(this.path);
        for (NameValuePair param : this.paramList) {
            value = value * 31 + HttpRequest.hashOf(param);
        }
        return value;
    }

    @Override
    public String toString() {
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(this.method).append(" - ");
        urlBuffer.append(this.scheme).append("://");
        urlBuffer.append(this.host).append(":").append(this.port); //host and the port
        urlBuffer.append(this.path).append("?"); // the url path
        for (NameValuePair param : this.paramList) {
            urlBuffer.append(param.getName()).append("=").append(param.getValue()).append("&");
        }
        if (urlBuffer.length() > 0) {
            urlBuffer.deleteCharAt(urlBuffer.length() - 1);
        }
        return urlBuffer.toString();
    }
}
