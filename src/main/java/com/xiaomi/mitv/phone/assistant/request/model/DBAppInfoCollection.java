/*
 * Turns a JSON object whose app entries sit under numeric keys into a DBAppInfoCollection.
 * fromString passes the text to parseDBAppInfos, which walks every key, binds each numeric-keyed
 * value to a DBAppInfo and drops some entries. The count starts from the server's total and falls
 * by one for each dropped entry, so it tracks only the kept entries of that total.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import android.text.TextUtils;

import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.net.error.CodedException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DBAppInfoCollection extends InfoCollection<DBAppInfo> {
    /**
     * Empty collection with count 0 and no list.
     */
    public DBAppInfoCollection() {
        this(0, null);
    }

    private DBAppInfoCollection(int i, List<DBAppInfo> list) {
        super(i, list);
    }

    private static DBAppInfoCollection parseDBAppInfos(String json) {
        JSONObject response;
        int total;
        ArrayList apps;
        response = (new JsonBuilder(json)).toJsonObject();
        // The starting count comes from "allnum" (0 if absent). Non-numeric keys such as "allnum"
        // itself are skipped without changing it.
        total = response.optInt("allnum");
        apps = new ArrayList();
        Iterator iterator = response.keys();
        String key;
        DBAppInfo appInfo = null;
        do {
            if (!iterator.hasNext())
                break;
            key = (String) iterator.next();
            // Only numeric keys hold app entries
            if (!TextUtils.isDigitsOnly(key))
                continue;
            try {
                appInfo = JsonBinder.parse(DBAppInfo.class, response.optString(key));
            } catch (CodedException codedexception) {
                codedexception.printStackTrace();
                appInfo = null;
            }
            // Entries that fail to bind, have no name, or whose name contains either of two fixed
            // substrings are dropped and lower the count. For example, allnum 3 with one excluded
            // name gives total 2 and two apps.
            if (appInfo == null || appInfo.getAppName() == null || (appInfo.getAppName().contains("当贝") || appInfo.getAppName().contains("悟空遥控器"))) {
                total--;
                continue;
            }
            apps.add(appInfo);
        } while (true);
        return new DBAppInfoCollection(total, apps);
    }

    @Override
    public Object fromString(String json) throws Exception {
        return parseDBAppInfos(json);
    }
}
