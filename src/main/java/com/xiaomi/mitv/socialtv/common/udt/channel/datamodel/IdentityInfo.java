/*
 * Holds a connection's user, device and platform ids as an immutable value. It can be built
 * directly or parsed from JSON with the keys userId, deviceId and platformId, and toJSONObject
 * writes it back under those keys; toString is that JSON text. Unlike AuthInfo, equality and
 * hashing cover all three fields.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接的身份信息。
 * 该类为final类，实例有完全的只读性，其内部的字段要么完全一样，要么不完全一样。
 */
public final class IdentityInfo extends ReturnDataModel {

    public static final String JSON_KEY_USER_ID = "userId";
    public static final String JSON_KEY_DEVICE_ID = "deviceId";
    public static final String JSON_KEY_PLATFORM_ID = "platformId";

    private final String userId;
    private final String deviceId;
    private final String platformId;

    private IdentityInfo(String userId, String deviceId, String platformId) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.platformId = platformId;
    }

    public static IdentityInfo build(String userId, String deviceId, String platformId) {
        return new IdentityInfo(userId, deviceId, platformId);
    }

    /**
     * This all-null instance is what parse returns on failure, and any two such instances are
     * equal.
     */
    public static IdentityInfo newEmptyIdentityInfo() {
        return new IdentityInfo(null, null, null);
    }

    /**
     * A null json or any one missing key gives the empty instance, so a partially filled instance
     * is never returned.
     */
    public static IdentityInfo parse(JSONObject json) {
        if (json != null) {
            try {
                String userId = json.getString(JSON_KEY_USER_ID);
                String deviceId = json.getString(JSON_KEY_DEVICE_ID);
                String platformId = json.getString(JSON_KEY_PLATFORM_ID);
                return new IdentityInfo(userId, deviceId, platformId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newEmptyIdentityInfo();
    }

    /**
     * Compares field by field, and a null field equals only another null.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof IdentityInfo)) {
            return false;
        }

        IdentityInfo that = (IdentityInfo) o;
        if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
            return false;
        }
        if (deviceId != null ? !deviceId.equals(that.deviceId) : that.deviceId != null) {
            return false;
        }
        if (platformId != null ? !platformId.equals(that.platformId) : that.platformId != null) {
            return false;
        }

        return true;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getPlatformId() {
        return platformId;
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * Combines the three field hashes with the multiplier 31, in the same order equals checks
     * them, so equal instances hash alike; null fields contribute 0.
     */
    @Override
    public final int hashCode() {
        int result = userId != null ? userId.hashCode() : 0;
        result = 31 * result + (deviceId != null ? deviceId.hashCode() : 0);
        result = 31 * result + (platformId != null ? platformId.hashCode() : 0);

        return result;
    }

    /**
     * Null ids are left out, because put with a null value removes the key. An empty instance
     * therefore serializes as {}, and parsing that gives the empty instance again.
     */
    @Override
    public final JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(JSON_KEY_USER_ID, userId);
            json.put(JSON_KEY_DEVICE_ID, deviceId);
            json.put(JSON_KEY_PLATFORM_ID, platformId);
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
