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

    /**
     * A false or missing status gives an empty collection. With status true, data and extra_data
     * are both required. Total comes from extra_data and drops by one for each entry that parses
     * to null, has no name, or contains a listed string.
     */
    private static SFAppInfoCollection parseSFAppInfos(String json) {
        SFAppInfoCollection sfappinfocollection = null;
        int i = 0;
        try {
            JSONObject jsonobject = (new JsonBuilder(json)).toJsonObject();
            List<SFAppInfo> list = new ArrayList();
            if (!jsonobject.optBoolean("status", false)) {
                sfappinfocollection = new SFAppInfoCollection(i, list);
            } else {
                JSONArray jsonarray = jsonobject.getJSONArray("data");
                JSONObject jsonobject1 = jsonobject.getJSONObject("extra_data");
                if (jsonarray == null || jsonobject1 == null) {
                    i = 0;
                    sfappinfocollection = new SFAppInfoCollection(i, list);
                } else {
                    i = jsonobject1.optInt("total");
                    for (int j = 0; j < jsonarray.length(); j++) {
                        SFAppInfo sfappinfo = JsonBinder.parse(SFAppInfo.class, jsonarray.getString(j));
                        if (sfappinfo == null || sfappinfo.getAppName() == null || (sfappinfo.getAppName().contains("沙发管家") || sfappinfo.getAppName().contains("悟空遥控器"))) {
                            i--;
                            continue;
                        }
                        list.add(sfappinfo);
                    }
                    sfappinfocollection = new SFAppInfoCollection(i, list);
                }
            }
        } catch (Exception exception) {
            // Any exception, including a missing data or extra_data, makes this method return null
            // rather than an empty collection.
            exception.printStackTrace();
        }
        return sfappinfocollection;
    }


    @Override
    public Object fromString(String json) throws Exception {
        return parseSFAppInfos(json);
    }


}
