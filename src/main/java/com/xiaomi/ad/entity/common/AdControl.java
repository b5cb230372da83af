package com.xiaomi.ad.entity.common;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.GsonEntityBase;

/** When an ad may be shown: from startTimeInMills to endTimeInMills. */
public class AdControl extends GsonEntityBase {
    @Expose
    private long startTimeInMills;
    @Expose
    private long endTimeInMills;

    @Override
    protected String getTag() {
        return "AdControl";
    }

    public long getStartTimeInMills() {
        return startTimeInMills;
    }

    public long getEndTimeInMills() {
        return endTimeInMills;
    }
}
