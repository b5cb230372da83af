package com.xiaomi.f.c;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone-number SDK's HTTP request: a URL, an optional body (sent as a POST) and
 * headers, made through HttpRequestBuilder.
 */
public final class HttpRequest {
    public final String url;
    public final String body;
    public final Map<String, String> headers;

    private HttpRequest(HttpRequestBuilder builder) {
        url = builder.url;
        body = builder.body;
        headers = builder.headers != null ? builder.headers : new HashMap<String, String>();
    }

    public static final class HttpRequestBuilder {
        private String url;
        private String body;
        public Map<String, String> headers;

        public HttpRequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder body(String body) {
            this.body = body;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
