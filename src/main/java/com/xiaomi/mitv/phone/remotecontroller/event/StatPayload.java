package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** The device report of Analytics2.reportDevice: type, brand, match and retries of a remote. */
public class StatPayload extends StatisticsEvent {
    public int type;
    public String brandName;
    public String matchId;
    public int vendorId;
    public int retries;
    public boolean hasStb;

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));
        data.put("brand", brandName);
        data.put("match_id", matchId);
        data.put("vendor_id", String.valueOf(vendorId));
        data.put("retries", String.valueOf(retries));
        data.put("has_stb", String.valueOf(hasStb));
        Analytics2.trackEvent(Analytics2.CATEGORY_BASE, Analytics2.DEVICE_BRAND, data);
    }
}
