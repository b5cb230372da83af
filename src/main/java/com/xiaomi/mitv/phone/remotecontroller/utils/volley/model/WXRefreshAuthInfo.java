package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

/**
 * The WeChat answer to a token refresh.
 */
public class WXRefreshAuthInfo extends WXAuthInfo {
}
