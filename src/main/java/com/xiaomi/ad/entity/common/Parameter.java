/*
 * Carries the caller's package name parsed from a JSON string: deserialize hands the string to
 * GsonUtils with this class and its tag, and getCallPackageName returns the parsed value.
 */
package com.xiaomi.ad.entity.common;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.GsonEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

public class Parameter extends GsonEntityBase {
    private static final double GSON_CONTENT_VERSION = 1.0d;
    private static final String TAG = "Parameter";
    @Expose
    private String callPackageName;

    public static final Parameter deserialize (String str) {
        return GsonUtils.fromJsonString (Parameter.class, str, TAG);
    }

    @Override
    protected String getTag () {
        return TAG;
    }

    public String getCallPackageName () {
        return this.callPackageName;
    }
}
