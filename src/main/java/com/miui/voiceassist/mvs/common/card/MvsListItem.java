/*
 * List row with a leading icon, title, subtitle, an optional button icon with its own click event,
 * and a whole-row click event held by the base item. It is the item class for MVS_ITEM_LIST_ITEM
 * cards and the only item class that needs the Bundle, because both icons may carry bitmaps.
 * Serialization runs through the base toJson, which calls onToJson here; appendBundle adds both
 * icons' bitmaps so the receiving constructor can restore them.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class MvsListItem extends MvsCard.MvsItem {

    final String title;
    final String subTitle;
    final MvsIcon icon;
    final MvsIcon btn;
    final MvsClickEvent btnClickEvent;

    public MvsListItem(MvsIcon icon, String title, String subTitle) {
        this(icon, title, subTitle, null, null);
    }

    /**
     * Leaves the row click event null, so only the button, if any, responds to taps.
     */
    public MvsListItem(MvsIcon icon, String title, String subTitle,
                       MvsIcon btnIcon, MvsClickEvent btnClickEvent) {
        this(icon, title, subTitle, btnIcon, btnClickEvent, null);
    }

    /**
     * The row click event goes to the base item, while btnClickEvent stays here and belongs to the
     * button only.
     */
    public MvsListItem(MvsIcon icon, String title, String subTitle,
                         MvsIcon btnIcon, MvsClickEvent btnClickEvent, MvsClickEvent itemClickEvent) {
        super(itemClickEvent);
        this.icon = icon;
        this.title = title;
        this.subTitle = subTitle;
        this.btn = btnIcon;
        this.btnClickEvent = btnClickEvent;
    }

    /**
     * The base constructor reads clickEvent and sizeType first. Missing title or subTitle become
     * empty strings, while missing icon, btn or btnClickEvent stay null.
     */
    public MvsListItem(JSONObject obj, Bundle bundle) {
        super(obj);
        MvsIcon icon = obj.has("icon")
            ? new MvsIcon(obj.optJSONObject("icon"), bundle) : null;
        MvsIcon btn = obj.has("btn")
            ? new MvsIcon(obj.optJSONObject("btn"), bundle) : null;
        MvsClickEvent btnClickEvent = obj.has("btnClickEvent")
            ? new MvsClickEvent(obj.optJSONObject("btnClickEvent")) : null;

        this.icon = icon;
        this.title = obj.optString("title");
        this.subTitle = obj.optString("subTitle");
        this.btn = btn;
        this.btnClickEvent = btnClickEvent;
    }

    public MvsIcon getBtn() {
        return btn;
    }

    public MvsClickEvent getBtnClickEvent() {
        return btnClickEvent;
    }

    public MvsIcon getIcon() {
        return icon;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Calls the base first, then adds each icon's bitmap under its own key; leaving out either
     * icon would make the receiver's MvsIcon come back without a bitmap.
     */
    @Override public void appendBundle(Bundle bundle) {
        super.appendBundle(bundle);
        if (icon != null) {
            icon.appendBundle(bundle);
        }
        if (btn != null) {
            btn.appendBundle(bundle);
        }
    }

    /**
     * putToJson skips null fields, so keys appear only for values that are set, and the key names
     * match those read by the JSON constructor.
     */
    @Override protected void onToJson(JSONObject json) throws JSONException {
        super.onToJson(json);
        putToJson(json, "icon", icon);
        putToJson(json, "title", title);
        putToJson(json, "subTitle", subTitle);
        putToJson(json, "btn", btn);
        putToJson(json, "btnClickEvent", btnClickEvent);
    }
}
