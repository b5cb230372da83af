package com.xiaomi.ad.entity.common;

import com.google.gson.annotations.Expose;
import com.xiaomi.ad.entity.contract.GsonEntityBase;

/** How a tap on an ad opens its target: the mode, the app to call and whether it starts by itself. */
public class JumpControl extends GsonEntityBase {
    @Expose
    private int autoLaunch;
    @Expose
    private String callee;
    @Expose
    private int mode = 1;

    @Override
    protected String getTag() {
        return "JumpControl";
    }

    public int getAutoLaunch() {
        return autoLaunch;
    }

    public String getCallee() {
        return callee;
    }

    public int getMode() {
        return mode;
    }
}
