package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A problem reported for a remote: its type ("ir", ...), name, match id and IR vendor;
 * an issue report adds the kind's name, brand, model and the user's description. */
public class FeedbackRequest extends StatisticsEvent {
    public String deviceType;
    public String deviceName;
    public String matchId;
    public int vendorId = -1;
    public String typeName;
    public String brandName;
    public String modelName;
    public String description;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("device_type", deviceType);
        data.put("device_name", deviceName);
        data.put("match_id", matchId);
        data.put("vendor_id", String.valueOf(vendorId));
        data.put("type_name", typeName);
        data.put("brand_name", brandName);
        data.put("model_name", modelName);
        data.put("description", description);
        Analytics2.trackEvent("user", "feedback", data);
    }
}
