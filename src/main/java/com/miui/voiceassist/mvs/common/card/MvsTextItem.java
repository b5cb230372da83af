/*
 * Plain text item for MVS_ITEM_TEXT cards: one text string plus the base click event and size
 * type, going to and from JSON under the "text" key.
 */
package com.miui.voiceassist.mvs.common.card;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsTextItem extends MvsCard.MvsItem {

    final String text;

    public MvsTextItem(String text) {
        this(text, null);
    }

    public MvsTextItem(String text, MvsClickEvent clickEvent) {
        super(clickEvent);
        this.text = text;
    }

    public MvsTextItem(JSONObject obj) {
        super(obj);
        text = obj.optString("text");
    }

    public String getText() {
        return text;
    }

    @Override
    protected void onToJson(JSONObject json) throws JSONException {
        // Skips super.onToJson, which writes nothing in the base item.
        putToJson(json, "text", text);
    }
}
