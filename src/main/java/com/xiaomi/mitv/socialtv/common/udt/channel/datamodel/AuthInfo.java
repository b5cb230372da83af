/*
 * Holds a connection's auth token, security string and separator as an immutable value. It can be
 * built directly, parsed from a "token<separator>security" string, or parsed from JSON with the
 * keys token, key and separator. Every parse failure yields an instance whose three fields are all
 * null rather than throwing. toJSONObject writes the same three keys that parse(JSONObject) reads,
 * and toString is that JSON text.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接的鉴权信息。
 * 该类为final类，实例有完全的只读性，其内部的字段要么完全一样，要么不完全一样。
 */
public final class AuthInfo extends ReturnDataModel {

    public static final String JSON_KEY_AUTH_TOKEN = "token";
    public static final String JSON_KEY_SECURITY = "key";
    public static final String JSON_KEY_SEPARATOR = "separator";

    private final String authToken;
    private final String security;
    private final String separator;

    private AuthInfo(String authToken, String security, String separator) {
        this.authToken = authToken;
        this.security = security;
        this.separator = separator;
    }

    /**
     * Stores the values as given with no checks, so nulls are allowed.
     */
    public static AuthInfo build(String authToken, String security, String separator) {
        return new AuthInfo(authToken, security, separator);
    }

    private static AuthInfo newEmptyAuth() {
        return new AuthInfo(null, null, null);
    }

    /**
     * The separator goes to String.split as a regular expression, and the input must split into
     * exactly two parts. "abc:xyz" with ":" gives token "abc" and security "xyz". "abc:" splits to
     * one part because split drops trailing empty strings, so it returns the empty instance.
     */
    public static AuthInfo parse(String str, String separator) {
        AuthInfo authDataModel;
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(separator)) {
            authDataModel = newEmptyAuth();
        } else {
            String[] data = str.split(separator);

            if (data.length != 2) {
                authDataModel = newEmptyAuth();
            } else {
                authDataModel = new AuthInfo(data[0], data[1], separator);
            }
        }

        return authDataModel;
    }

    public static AuthInfo parse(JSONObject json) {
        AuthInfo authDataModel;
        if (json == null) {
            authDataModel = newEmptyAuth();
        } else {
            try {
                // getString throws if any of the three keys is absent, so one missing key discards
                // all three values.
                String authToken = json.getString(JSON_KEY_AUTH_TOKEN);
                String security = json.getString(JSON_KEY_SECURITY);
                String separator = json.getString(JSON_KEY_SEPARATOR);
                authDataModel = new AuthInfo(authToken, security, separator);
            } catch (JSONException e) {
                e.printStackTrace();
                authDataModel = newEmptyAuth();
            }
        }

        return authDataModel;
    }

    /**
     * Only the token and security take part, so two instances that differ just in separator are
     * equal, which matches hashCode below.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthInfo)) {
            return false;
        }

        AuthInfo that = (AuthInfo) o;
        if (authToken != null ? !authToken.equals(that.authToken) : that.authToken != null) {
            return false;
        }
        if (security != null ? !security.equals(that.security) : that.security != null) {
            return false;
        }

        return true;
    }

    public final String getAuthToken() {
        return authToken;
    }

    public final String getSecurity() {
        return security;
    }

    public final String getSeparator() {
        return separator;
    }

    @Override
    public final int hashCode() {
        int result = authToken != null ? authToken.hashCode() : 0;
        result = 31 * result + (security != null ? security.hashCode() : 0);

        return result;
    }

    /**
     * A null field is left out, since org.json's put with a null value removes the key, so an
     * empty instance serializes as {}.
     */
    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_AUTH_TOKEN, authToken);
            json.put(JSON_KEY_SECURITY, security);
            json.put(JSON_KEY_SEPARATOR, separator);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        return toJSONObject().toString();
    }
}
