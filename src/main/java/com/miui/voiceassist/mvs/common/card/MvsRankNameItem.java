/*
 * Ranking row showing a rank string, a name, a tag and the tag's background colour, plus the base
 * click event and size type. It is the item class for MVS_ITEM_RANK_NAME cards. The JSON
 * constructor and onToJson use the same keys, so an item survives a round trip, except that null
 * strings come back empty.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsRankNameItem extends MvsCard.MvsItem {

    final String rank;
    final String name;
    final String tag;
    final int tagBgColor;

    public MvsRankNameItem(String rank, String name, String tag, int tagBgColor) {
        this(rank, name, tag, tagBgColor, null);
    }

    public MvsRankNameItem(String rank, String name, String tag, int tagBgColor, MvsClickEvent clickEvent) {
        super(clickEvent);
        this.rank = rank;
        this.name = name;
        this.tag = tag;
        this.tagBgColor = tagBgColor;
    }

    public MvsRankNameItem(JSONObject obj) {
        super(obj);
        rank = obj.optString("rank");
        name = obj.optString("name");
        tag = obj.optString("tag");
        // A missing colour becomes 0, and onToJson writes 0 back, so the value is stable.
        tagBgColor = obj.optInt("tagBgColor", 0);
    }

    public String getName() {
        return name;
    }

    public String getRank() {
        return rank;
    }

    public String getTag() {
        return tag;
    }

    public int getTagBgColor() {
        return tagBgColor;
    }

    @Override
    protected void onToJson(JSONObject json) throws JSONException {
        super.onToJson(json);
        putToJson(json, "rank", rank);
        putToJson(json, "name", name);
        putToJson(json, "tag", tag);
        // Written with json.put because putToJson accepts only JsonAble and String and would throw
        // for the boxed int.
        json.put("tagBgColor", tagBgColor);
    }
}
