package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

/**
 * The WeChat sign-in answer (OAuth access and refresh tokens).
 */
public class WXAuthInfo extends BaseResponse {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
}
