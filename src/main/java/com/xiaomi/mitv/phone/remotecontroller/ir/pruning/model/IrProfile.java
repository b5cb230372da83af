/*
 * A plain, mutable holder for one IR profile: brand and model ids, type, name, remark, version,
 * and a map from string keys to int-array codes.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.pruning.model;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class IrProfile {
    public String path;
    public int brandId;
    public int modelId;
    public int type;
    public String name;
    public String remark;
    public int version;

    public Map<String, int[]> codes;

    /**
     * Both factories return a new instance with every field at its Java default: null references
     * and zero ints.
     */
    private static IrProfile newProfile() {
        return new IrProfile();
    }

    private static JSONObject newJsonObject() throws JSONException {
        return new JSONObject();
    }
}
