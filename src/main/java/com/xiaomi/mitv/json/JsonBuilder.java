/*
 * Wraps an org.json JSONObject in a builder whose chainable put overloads skip empty names, and
 * for objects and strings also null or empty values, so optional fields can be added without
 * checks. Constructors turn null, blank or unparsable input into an empty object, and toJsonObject
 * or toString hand out the wrapped object once it is filled.
 */
package com.xiaomi.mitv.json;

import android.text.TextUtils;

import com.xiaomi.mitv.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonBuilder implements JsonSerializable {
    private JSONObject json;

    public JsonBuilder() {
        this.json = new JSONObject();
    }

    public JsonBuilder(String json) {
        try {
            // Null, blank and the text null in any case all give an empty object without a parse
            // attempt; malformed JSON falls to the catch below and also ends up empty.
            if (json == null || json.trim().isEmpty() || json.toLowerCase().equals("null")) {
                this.json = new JSONObject();
            } else {
                this.json = new JSONObject(json);
            }
        } catch (JSONException e) {
            Logger.debug("create empty jsonObj for failed msg %s", e.getMessage());
            this.json = new JSONObject();
        }
    }

    public JsonBuilder(JSONObject json) {
        if (json == null) {
            this.json = new JSONObject();
        } else {
            // The given object is stored by reference, so later puts also change the caller's
            // JSONObject.
            this.json = json;
        }
    }

    public final JsonBuilder put(String name, boolean value) {
        try {
            if (!TextUtils.isEmpty(name)) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException, which is printed here and
     * leaves the key unset.
     */
    private JsonBuilder put(String name, double value) {
        try {
            if (!TextUtils.isEmpty(name)) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JsonBuilder put(String name, int value) {
        try {
            if (!TextUtils.isEmpty(name)) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @SuppressWarnings("unused")
    public final JsonBuilder put(String name, long value) {
        try {
            if (!TextUtils.isEmpty(name)) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JsonBuilder put(String name, Object value) {
        try {
            if (!TextUtils.isEmpty(name) && value != null) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JsonBuilder put(String name, JsonSerializable value) {
        try {
            if (!TextUtils.isEmpty(name) && value != null) {
                // The value is stored as whatever its toJsonObject returns now; for a JsonBuilder
                // value that is its live wrapped object, so it is nested by reference.
                json.put(name, value.toJsonObject());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public final JsonBuilder put(String name, String value) {
        try {
            // Empty strings are dropped like nulls, so a key whose value is the empty string is
            // never written.
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                json.put(name, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public final JSONObject toJsonObject() {
        // Returns the wrapped object itself, so changes made through it also affect this builder.
        return json;
    }

    @Override
    public final String toString() {
        return json.toString();
    }
}
