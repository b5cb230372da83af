package com.xiaomi.mitv.phone.remotecontroller.utils.volley.model;

/**
 * The WeChat user profile.
 */
public class WXUserInfo extends BaseResponse {
    public String openid;
    public String nickname;
    public String headimgurl;
    public String country;
}
