/*
 * Holds a vercode integer and a clientId long and converts them to and from a JSON object keyed
 * "vercode" and "clientId". PARSER builds an instance from a JSONObject, toJsonObject writes one
 * back, and toString prints that JSON text. UdtMessage stores this type as the end region of its
 * byte layout.
 */
package com.xiaomi.mitv.social.core.protocol;

import org.json.JSONObject;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.json.JsonSerializable;

public final class ClientVersion implements JsonSerializable {
    private static final String CLIENT_ID_KEY = "clientId";
    /**
     * Parsing null yields null. Each missing or unconvertible key becomes -1, so {"vercode":3}
     * parses to vercode 3 and clientId -1.
     */
    static final JsonParser<ClientVersion> PARSER = new JsonParser() {
        private static ClientVersion fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new ClientVersion(json.optInt(ClientVersion.VERCODE_KEY, -1), json.optLong(ClientVersion.CLIENT_ID_KEY, -1));
        }

		@Override
		public Object parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new ClientVersion(json.optInt(ClientVersion.VERCODE_KEY, -1), json.optLong(ClientVersion.CLIENT_ID_KEY, -1));
		}
    };
    private static final String VERCODE_KEY = "vercode";
    public long clientId;
    public int vercode;

    private int getVercode() {
        return this.vercode;
    }

    private long getClientId() {
        return this.clientId;
    }

    public ClientVersion(int vercode, long clientId) {
        this.vercode = vercode;
        this.clientId = clientId;
    }

    @Override
    public final JSONObject toJsonObject() {
        // Writes the same two keys that PARSER reads, so both fields survive a round trip.
        return new JsonBuilder().put(VERCODE_KEY, this.vercode).put(CLIENT_ID_KEY, this.clientId).toJsonObject();
    }

    @Override
    public final String toString() {
        return toJsonObject().toString();
    }
}
