/*
 * Describes what a tap does. It holds either a click id with an optional parameter, or an intent
 * description: type (activity, service or broadcast), URI, target package and permission.
 * Instances are immutable and go to and from JSON. toJson leaves out empty fields, and the JSON
 * constructor reads each field with optString, which gives an empty string for a missing key. So a
 * field that was null before a round trip comes back as an empty string.
 */
package com.miui.voiceassist.mvs.common.card;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsClickEvent implements JsonAble {

    private static final String TAG = "MvsClickEvent";
    /**
     * Values expected in intentType, naming the kind of component the intent targets.
     */
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SERVICE = "service";
    public static final String TYPE_BROADCASR = "broadcast";
    final String clickId;
    final String intentType;
    final String intentUri;
    final String packageName;
    final String intentPermission;
    final String clickParam;

    public MvsClickEvent(String clickId) {
        this(clickId, null, null, null, null, null);
    }

    public MvsClickEvent(String clickId, String clickParam) {
        this(clickId, clickParam, null, null, null, null);
    }

    /**
     * Intent-only form: clickId and clickParam stay null, so toJson writes just the intent keys.
     */
    public MvsClickEvent(String intentType, String intentUri, String packageName) {
        this(null, null, intentType, intentUri, packageName, null);
    }

    /**
     * The parameter order is clickId, clickParam, then the intent fields, which differs from the
     * field order; positional calls must follow this signature.
     */
    public MvsClickEvent(String clickId, String clickParam, String intentType, String intentUri, String packageName, String intentPermission) {
        this.clickId = clickId;
        this.intentType = intentType;
        this.intentUri = intentUri;
        this.packageName = packageName;
        this.intentPermission = intentPermission;
        this.clickParam = clickParam;
    }

    /**
     * Missing keys become empty strings, not null, so callers should test with TextUtils.isEmpty
     * rather than a null check.
     */
    public MvsClickEvent(JSONObject obj) {
        clickId = obj.optString("clickId");
        intentType = obj.optString("intentType");
        intentUri = obj.optString("intentUri");
        packageName = obj.optString("packageName");
        intentPermission = obj.optString("intentPermission");
        // toJson writes "clickParam"; the misspelled key is still read for older data
        clickParam = obj.has("clickParam") ? obj.optString("clickParam") : obj.optString("clidkParam");
    }

    public String getClickId() {
        return clickId;
    }

    public String getClickParam() {
        return clickParam;
    }

    public String getIntentPermission() {
        return intentPermission;
    }

    public String getIntentType() {
        return intentType;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and an empty string alike, so both are left out, and a
            // value parsed back as an empty string serializes the same as before.
            if (!TextUtils.isEmpty(clickId)) {
                result.put("clickId", clickId);
            }
            if (!TextUtils.isEmpty(intentType)) {
                result.put("intentType", intentType);
            }
            if (!TextUtils.isEmpty(intentUri)) {
                result.put("intentUri", intentUri);
            }
            if (!TextUtils.isEmpty(packageName)) {
                result.put("packageName", packageName);
            }
            if (!TextUtils.isEmpty(intentPermission)) {
                result.put("intentPermission", intentPermission);
            }
            if (!TextUtils.isEmpty(clickParam)) {
                result.put("clickParam", clickParam);
            }
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString(), ex);
        }
        return result;
    }
}
