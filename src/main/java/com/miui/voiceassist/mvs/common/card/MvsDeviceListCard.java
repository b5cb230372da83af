/*
 * Card that keeps its own list of device rows (title, device name, status text, status colour,
 * click event) apart from the base class item list. Code-built instances use type MVS_ITEM and are
 * filled through the MvsDeviceListItem overload of addItem. When parsing, the base constructor
 * first reads "items" by the JSON type, then this constructor reads the same array again as device
 * rows. toJson builds the base JSON and then replaces its "items" array with the device rows.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsDeviceListCard extends MvsCard {

    private static final String TAG = "MvsDeviceListCard";
    /**
     * Hides the base class field of the same name; getItems, inherited from MvsCard, returns the
     * base list, not this one.
     */
    final ArrayList<MvsDeviceListItem> items;

    /**
     * Constructors are package-private, so only code in this package can create the card.
     */
    MvsDeviceListCard(String footer, MvsIcon footerIcon) {
        this(footer, footerIcon, null);
    }

    MvsDeviceListCard(String footer, MvsIcon footerIcon, MvsClickEvent clickEvent) {
        super(MVS_ITEM, footer, footerIcon, clickEvent);
        this.items = new ArrayList<>();
    }

    /**
     * Entries that are not JSON objects are skipped rather than logged; every object entry becomes
     * a device item, whatever its keys.
     */
    MvsDeviceListCard(JSONObject obj, Bundle bundle) {
        super(obj, bundle);
        JSONArray jsonArray = obj.optJSONArray("items");
        this.items = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObj = jsonArray.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                MvsDeviceListItem item = new MvsDeviceListItem(itemObj);
                items.add(item);
            }
        }
    }

    /**
     * Overloads rather than overrides MvsCard.addItem: device items go into this class's list with
     * no type check, and a plain MvsItem still goes to the base list.
     */
    public void addItem(MvsDeviceListItem item) {
        items.add(item);
    }

    @Override
    public JSONObject toJson() {
        // super.toJson already wrote "items" from the base list. The put below replaces that key,
        // so only device rows appear in the result.
        JSONObject result = super.toJson();
        try {
            JSONArray jsonArray = new JSONArray();
            for (MvsDeviceListItem item : items) {
                jsonArray.put(item.toJson());
            }
            result.put("items", jsonArray);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString(), ex);
        }
        return result;
    }

    /**
     * Neither an MvsItem nor JsonAble, so it is handled only by the enclosing card, not by
     * putToJson or the base item list.
     */
    public static class MvsDeviceListItem {

        private static final String TAG = "MvsDeviceListItem";
        final String title;
        final String deviceName;
        final String status;
        final int statusBgColor;
        final MvsClickEvent clickEvent;

        public MvsDeviceListItem(String title, String deviceName, String status, int statusBgColor, MvsClickEvent clickEvent) {
            this.title = title;
            this.deviceName = deviceName;
            this.status = status;
            this.statusBgColor = statusBgColor;
            this.clickEvent = clickEvent;
        }

        public MvsDeviceListItem(JSONObject obj) {
            this.title = obj.optString("title");
            this.deviceName = obj.optString("deviceName");
            this.status = obj.optString("status");
            // A missing colour becomes 0.
            this.statusBgColor = obj.optInt("statusBgColor", 0);
            JSONObject clickObj = obj.optJSONObject("clickEvent");
            this.clickEvent = clickObj != null ? new MvsClickEvent(clickObj) : null;
        }

        /**
         * Empty text fields are left out, but statusBgColor is written even when 0, so the
         * receiver reads the same colour.
         */
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                if (!TextUtils.isEmpty(title)) {
                    result.put("title", title);
                }
                if (!TextUtils.isEmpty(deviceName)) {
                    result.put("deviceName", deviceName);
                }
                if (!TextUtils.isEmpty(status)) {
                    result.put("status", status);
                }
                result.put("statusBgColor", statusBgColor);
                if (clickEvent != null) {
                    result.put("clickEvent", clickEvent.toJson());
                }
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString(), ex);
            }
            return result;
        }
    }
}
