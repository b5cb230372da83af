/*
 * Turns a JSON response into a list of matching keywords: fromString reads data.content and
 * returns a new instance holding each entry's non-empty keyword, and getMetchKeys returns that
 * array.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import android.text.TextUtils;

import com.xiaomi.mitv.binding.annotation.StringConverter;
import com.xiaomi.mitv.json.JsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MatchKeyInfo implements StringConverter {

    private String[] matchKeys;
    
    public MatchKeyInfo() {
        super();
    }
    
    public MatchKeyInfo(String[] matchKeys) {
        this.matchKeys = matchKeys;
    }
    
    /**
     * Builds a new object and leaves this one unchanged. Only status 0 is accepted, and a missing
     * status defaults to -1. A wrong status, missing data or missing content yields an empty
     * array, never null. Entries that aren't objects, or that have no keyword, are skipped.
     * Example: content [{keyword:"a"},{},{keyword:"b"}] gives ["a","b"].
     */
    @Override
    public MatchKeyInfo fromString(String string) {
        JSONObject object = new JsonBuilder(string).toJsonObject();
        List<String> matchList = new ArrayList<String>();
        if (object.optInt("status", -1) == 0) {
            JSONObject data = object.optJSONObject("data");
            JSONArray array = data != null ? data.optJSONArray("content") : null;
            if (array != null) {
                for (int i = 0; i < array.length(); i ++) {
                    String keyword = null;
                    JSONObject key = array.optJSONObject(i);
                    if (key != null) {
                        keyword = key.optString("keyword");
                    }
                    if (!TextUtils.isEmpty(keyword)) {
                        matchList.add(keyword);
                    }
                }
            }
        }
        return new MatchKeyInfo(matchList.toArray(new String[matchList.size()]));
    }

    public String[] getMetchKeys() {
        return matchKeys;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MatchKeyInfo{");
        sb.append("matchKeys=").append(Arrays.toString(matchKeys));
        sb.append('}');
        return sb.toString();
    }
}
