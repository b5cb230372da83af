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
    public DBAppInfoCollection() {
        this(0, null);
    }

    private DBAppInfoCollection(int i, List<DBAppInfo> list) {
        super(i, list);
    }

    /**
     * App entries sit under numeric keys next to "allnum". The count starts at allnum and drops by
     * one per skipped entry: allnum 10 with 2 skipped gives 8. Non-numeric keys do not lower it.
     * An entry is skipped if it fails to parse, has no name, or its name contains either listed
     * string.
     */
    private static DBAppInfoCollection parseDBAppInfos(String paramString) {
        JSONObject jsonobject;
        int i;
        ArrayList arraylist;
        jsonobject = (new JsonBuilder(paramString)).toJsonObject();
        i = jsonobject.optInt("allnum");
        arraylist = new ArrayList();
        Iterator iterator = jsonobject.keys();
        String s;
        DBAppInfo dbappinfo = null;
        do {
            if (!iterator.hasNext())
                break;
            s = (String) iterator.next();
            // Only numeric keys hold app entries
            if (!TextUtils.isDigitsOnly(s))
                continue;
            try {
                dbappinfo = JsonBinder.parse(DBAppInfo.class, jsonobject.optString(s));
            } catch (CodedException codedexception) {
                codedexception.printStackTrace();
                dbappinfo = null;
            }
            if (dbappinfo == null || dbappinfo.getAppName() == null || (dbappinfo.getAppName().contains("当贝") || dbappinfo.getAppName().contains("悟空遥控器"))) {
                i--;
                continue;
            }
            arraylist.add(dbappinfo);
        } while (true);
        return new DBAppInfoCollection(i, arraylist);
    }

    @Override
    public Object fromString(String paramString) throws Exception {
        return parseDBAppInfos(paramString);
    }
}
