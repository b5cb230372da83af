package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/**
 * A remote added without matching (a set-top box lineup with one code): the way it was added,
 * its device type (brandId), brand (modelId), name (model), vendor (mode), code (extra) and
 * category.
 */
public class DeviceRecord extends StatisticsEvent {
    public final int source;
    public int brandId;
    public int modelId;
    public String model;
    public int status;
    public int mode;
    public String extra;
    public int categoryId;

    public DeviceRecord(int source) {
        this.source = source;
    }

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("source", String.valueOf(source));
        data.put("device_type", String.valueOf(brandId));
        data.put("brand_id", String.valueOf(modelId));
        data.put("name", model);
        data.put("status", String.valueOf(status));
        data.put("vendor_id", String.valueOf(mode));
        data.put("match_id", extra);
        data.put("category_id", String.valueOf(categoryId));
        Analytics2.trackEvent("device", "add_device", data);
    }
}
