package com.xiaomi.mitv.http;

/**
 * Outcome of an HTTP call made through HttpClient and NetExecutor.
 */
public enum ResultCode {
    OK,
    INNER_ERROR,
    URL_ERROR,
    CONN_ERROR,
    NETWORK_ERROR,
    SERVER_ERROR
}
