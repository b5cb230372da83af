package com.xiaomi.metoknlp.realip;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the location SDK's report builder: the record as a JSON object.
 */
final class RequestBuilder {
    private final StatsRecord record;

    RequestBuilder(StatsRecord record, byte unused) {
        this.record = record;
    }

    JSONObject build() {
        JSONObject json = new JSONObject();
        try {
            json.put("model", record.model).put("version", record.version).put("mac", record.macAddress)
                    .put("bssid", record.bssid).put("ssid", record.ssid).put("wifiMac", record.wifiMac)
                    .put("wifiBssid", record.wifiBssid).put("serverOrigin", record.serverOrigin)
                    .put("displayOrigin", record.displayOrigin).put("realIp", record.realIp);
            if (record.bssidList != null) {
                json.put("bssids", new JSONArray(record.bssidList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
