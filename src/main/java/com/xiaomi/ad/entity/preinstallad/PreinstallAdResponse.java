/*
 * Response to a preinstall ad request whose entries are PreinstallInfo items. It adds an integer
 * code to the status and message handled by the base classes, and deserialize parses a JSON string
 * through GsonUtils under this class's tag.
 */
package com.xiaomi.ad.entity.preinstallad;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.AdResponseEntityBase;
import com.xiaomi.ad.entity.util.GsonUtils;

public class PreinstallAdResponse extends AdResponseEntityBase<PreinstallInfo> {
    private static final double GSON_CONTENT_VERSION = 1.0d;
    private static final String TAG = "PreinstallAdResponse";
    @Expose
    private int code;

    public static final PreinstallAdResponse deserialize (String str) {
        return GsonUtils.fromJsonString (PreinstallAdResponse.class, str, TAG);
    }

    @Override
    protected String getTag () {
        return TAG;
    }

    public int getCode () {
        return this.code;
    }
}
