package com.xiaomi.mitv.socialtv.common.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token and its secret. The account manager hands them over as one string, "token,secret".
 * The callers read the pair under the names of the service they talk to (token/accessToken/serviceToken,
 * secret/security/securityKey/key/ssec); all name the same two values, and the raw string is given under
 * getTokenString/getToken/getAuthToken/toTokenString.
 */
public final class AuthToken {
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SECRET = "secret";
    private static final String KEY_EXPIRED_TIME = "expired_time";

    public final String token;
    public final String secret;
    public final String accessToken;
    public final String serviceToken;
    public final String security;
    public final String securityKey;
    public final String key;
    public final String ssec;
    public long expiredTime;

    private AuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
        this.accessToken = token;
        this.serviceToken = token;
        this.security = secret;
        this.securityKey = secret;
        this.key = secret;
        this.ssec = secret;
    }

    public static AuthToken create(String token, String secret) {
        return new AuthToken(token, secret);
    }

    public static AuthToken of(String token, String secret) {
        return create(token, secret);
    }

    /** Null unless the string holds the token and the secret, separated by a comma. */
    public static AuthToken parse(String tokenString) {
        if (tokenString == null) {
            return null;
        }
        String[] parts = tokenString.split(",");
        if (parts.length != 2) {
            return null;
        }
        return create(parts[0], parts[1]);
    }

    public String getTokenString() {
        return token + "," + secret;
    }

    public String getToken() {
        return getTokenString();
    }

    public String getAuthToken() {
        return getTokenString();
    }

    public String toTokenString() {
        return getTokenString();
    }

    public static AuthToken fromJson(JSONObject json) throws JSONException {
        AuthToken authToken = create(json.getString(KEY_TOKEN), json.getString(KEY_SECRET));
        authToken.expiredTime = json.optLong(KEY_EXPIRED_TIME);
        return authToken;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TOKEN, token);
            json.put(KEY_SECRET, secret);
            json.put(KEY_EXPIRED_TIME, expiredTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
