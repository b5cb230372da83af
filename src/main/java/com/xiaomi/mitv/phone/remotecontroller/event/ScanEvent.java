package com.xiaomi.mitv.phone.remotecontroller.event;

import com.xiaomi.mitv.phone.remotecontroller.data.Analytics2;

import java.util.HashMap;

/** A remote's code scanned from a QR code; ScanErrorEvent: a scan that gave no code. */
public class ScanEvent extends StatisticsEvent {
    public int vendorId;
    public int spId;
    public int categoryId;
    public String brandId;
    public String ircodeId;

    @Override
    public void report() {
        HashMap<String, String> data = new HashMap<>();
        data.put("vendor_id", String.valueOf(vendorId));
        data.put("sp_id", String.valueOf(spId));
        data.put("category_id", String.valueOf(categoryId));
        data.put("brand_id", brandId);
        data.put("ircode_id", ircodeId);
        Analytics2.trackEvent("scan", "scan_code", data);
    }

    public static class ScanErrorEvent extends StatisticsEvent {
        public String scanResult;

        @Override
        public void report() {
            HashMap<String, String> data = new HashMap<>();
            data.put("scan_result", scanResult);
            Analytics2.trackEvent("scan", "scan_error", data);
        }
    }
}
