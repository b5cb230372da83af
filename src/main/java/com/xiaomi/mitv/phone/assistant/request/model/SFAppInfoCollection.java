/*
 * Parses a JSON reply with a boolean status, a "data" array and an "extra_data" object into an
 * SFAppInfoCollection. The count starts from extra_data's "total" and drops by one for every entry
 * that is skipped. Any exception, including a single entry failing to bind, is logged and makes
 * the method return null.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.mapper.JsonBinder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SFAppInfoCollection extends InfoCollection<SFAppInfo> {
    public SFAppInfoCollection() {
        this(0, null);
    }

    private SFAppInfoCollection(int i, List<SFAppInfo> list) {
        super(i, list);
    }

    private static SFAppInfoCollection parseSFAppInfos(String json) {
        SFAppInfoCollection collection = null;
        int total = 0;
        try {
            JSONObject response = (new JsonBuilder(json)).toJsonObject();
            List<SFAppInfo> list = new ArrayList();
            // A missing or false status gives count 0 with an empty list.
            if (!response.optBoolean("status", false)) {
                collection = new SFAppInfoCollection(total, list);
            } else {
                // These throw when the key is missing, which ends in the catch and a null result.
                JSONArray data = response.getJSONArray("data");
                JSONObject extraData = response.getJSONObject("extra_data");
                if (data == null || extraData == null) {
                    total = 0;
                    collection = new SFAppInfoCollection(total, list);
                } else {
                    total = extraData.optInt("total");
                    for (int index = 0; index < data.length(); index++) {
                        SFAppInfo appInfo = JsonBinder.parse(SFAppInfo.class, data.getString(index));
                        // Null or nameless entries, and names containing either of two fixed
                        // substrings, are skipped and lower the count. For example, total 5 with
                        // one excluded entry gives 4.
                        if (appInfo == null || appInfo.getAppName() == null || (appInfo.getAppName().contains("沙发管家") || appInfo.getAppName().contains("悟空遥控器"))) {
                            total--;
                            continue;
                        }
                        list.add(appInfo);
                    }
                    collection = new SFAppInfoCollection(total, list);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return collection;
    }


    @Override
    public Object fromString(String json) throws Exception {
        return parseSFAppInfos(json);
    }


}
