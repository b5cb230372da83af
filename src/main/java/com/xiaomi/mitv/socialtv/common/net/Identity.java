/*
 * Carries a device identity: user id, MAC string, device id, platform id and an optional
 * AuthToken. It converts this to and from a JSONObject under fixed keys. Static predicates sort
 * integer codes into the ranges 201–299 and 601–699 and the values 300 and 301/302. The instance
 * checks apply these same predicates to platformId. toString yields the JSON form.
 */
package com.xiaomi.mitv.socialtv.common.net;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.account.AuthToken;

import org.json.JSONException;
import org.json.JSONObject;

public final class Identity {

    /**
     * Both values lie in the 601–699 range that isClientError accepts.
     */
    public static final int CODE_TOKEN_EXPIRED = 602; // token过期；
    public static final int CODE_AUTH_FAILED = 601; //验证失败

    private static final String TAG = "Identity";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_MAC = "mac";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_PLATFORM_ID = "platformId";
    private static final String KEY_AUTH_TOKEN = "authToken";
    //http返回码
    public static final int HTTP_PARTIAL_CONTENT = 206;
    public static final int HTTP_RESET_CONTENT = 205;
    public static final int HTTP_NO_CONTENT = 204;
    public static final int HTTP_MULTIPLE_CHOICES = 300;
    public static final int HTTP_MOVED_PERMANENTLY = 301;
    public static final int HTTP_FOUND = 302;


    // 用户标识；
    public String userId;
    // 设备mac地址
    public final String mac;
    // 设备标识；
    public final String deviceId;
    // 平台标识；
    public final int platformId;
    // 认证token；
    public AuthToken authToken;

    /**
     * Both bounds are exclusive, so 200 itself is not counted, while 204 to 206 are.
     */
    private static boolean isSuccessCode(int code) {
        return code > 200 && code < 300;
    }

    private static boolean isClientError(int code) {
        return code > 600 && code < 700;
    }

    /**
     * True for 201–299 as well as for 601–699, since it combines both predicates.
     */
    private static boolean isErrorCode(int code) {
        return isClientError(code) || isSuccessCode(code);
    }

    public static boolean isMultipleChoices(int code) {
        return HTTP_MULTIPLE_CHOICES == code;
    }

    public static boolean isMovedOrFound(int code) {
        return HTTP_MOVED_PERMANENTLY == code || HTTP_FOUND == code;
    }

    private static boolean isRedirectCode(int code) {
        return isMovedOrFound(code) || isMultipleChoices(code);
    }

    private static boolean isAbnormal(int code) {
        return isRedirectCode(code) || isErrorCode(code);
    }

    /**
     * userId and mac start as null, and authToken stays null until it is set.
     */
    public Identity(String deviceId, int platform) {
        this(null, null, deviceId, platform);
    }

    /**
     * The tk argument is stored as the mac.
     */
    private Identity(String tk, String deviceId, int platform) {
        this(null, tk, deviceId, platform);
    }

    private Identity(String userId, String tk, String deviceId, int platform) {
        super();
        this.userId = userId;
        this.mac = tk;
        this.deviceId = deviceId;
        this.platformId = platform;
    }

    private String getUserId() {
        return userId;
    }

    private String getMac() {
        return mac;
    }

    private String getDeviceId() {
        return deviceId;
    }

    private int getPlatformId() {
        return platformId;
    }

    private AuthToken getAuthToken() {
        return authToken;
    }

    private void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    private void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Replaces any existing token with a new one from AuthToken.create, then sets its expiry to
     * the given value.
     */
    private void refreshAuthToken(String accessToken, String refreshToken,
                                  long expiration) {
        this.authToken = AuthToken.create(accessToken, refreshToken);
        authToken.expiredTime = expiration;
    }

    private static Identity fromJson(JSONObject jsonObject) {
        if (null == jsonObject) {
            Log.w(TAG, "object is null");
            return null;
        }
        Identity identity;
        try {
            // userId, mac, deviceId and platformId are required. A missing one makes getString or
            // getInt throw, and the method then returns null.
            String userId = jsonObject.getString(KEY_USER_ID);
            String mac = jsonObject.getString(KEY_MAC);
            String deviceId = jsonObject.getString(KEY_DEVICE_ID);
            int platformId = jsonObject.getInt(KEY_PLATFORM_ID);
            identity = new Identity(userId, mac, deviceId, platformId);
            // isNull is true both when the key is absent and when it holds JSON null. Either case
            // leaves authToken null.
            if (!jsonObject.isNull(KEY_AUTH_TOKEN)) {
                AuthToken token = AuthToken.fromJson(jsonObject
                        .getJSONObject(KEY_AUTH_TOKEN));
                identity.authToken = token;
            }
            return identity;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private JSONObject toJsonObject() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_USER_ID, userId);
            object.put(KEY_MAC, mac);
            object.put(KEY_DEVICE_ID, deviceId);
            object.put(KEY_PLATFORM_ID, platformId);
            if (null != authToken) {
                object.put(KEY_AUTH_TOKEN, authToken.toJson());
            } else {
                // Putting null removes the key in org.json. So a missing token, and likewise a
                // null userId or mac, is left out of the output rather than written as null.
                object.put(KEY_AUTH_TOKEN, null);
            }
            return object;
        } catch (JSONException e) {
            Log.w(TAG, "build json failed");
            e.printStackTrace();
        }

        // On JSONException the partly filled object is still returned, so toString never receives
        // null from here.
        return object;
    }

    /**
     * Applies the status predicates to platformId: true for values 201–299 or 601–699.
     */
    public boolean isAcceptable() {
        return isClientError(platformId) || isSuccessCode(platformId);
    }

    public boolean isClientErrorStatus() {
        return isClientError(platformId);
    }

    /**
     * Adds 300, 301 and 302 to what isAcceptable accepts.
     */
    private boolean isRetryable() {
        return isAcceptable() || isRedirectCode(platformId);
    }

    private boolean isSuccessStatus() {
        return isSuccessCode(platformId);
    }

    private boolean isRedirectStatus() {
        return isRedirectCode(platformId);
    }

    private boolean isMultipleChoicesStatus() {
        return isMultipleChoices(platformId);
    }

    private boolean isMovedOrFoundStatus() {
        return isMovedOrFound(platformId);
    }

    @Override
    public String toString() {
        return toJsonObject().toString();
    }

}
