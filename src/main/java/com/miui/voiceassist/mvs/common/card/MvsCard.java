/*
 * Models a card made of a type, footer text, optional footer icon, optional click event, a size
 * and a list of items, and converts it to and from JSON. A card is either built in code and filled
 * through addItem, or rebuilt from a JSONObject plus a Bundle that carries the icon bitmaps. On
 * the sending side, toJson produces the text part and appendBundle must be called with the Bundle
 * that travels with it, so the receiving JSON constructor can find the bitmaps under the keys
 * written in the JSON. The card type decides which MvsItem subclass its items use, both when
 * parsing and when adding. The nested MvsItem class gives the shared item fields and a hook that
 * subclasses fill in during serialization.
 */
package com.miui.voiceassist.mvs.common.card;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MvsCard {

    private static final String TAG = "MvsCard";
    /**
     * Selects the item class, one of MVS_ITEM to MVS_ITEM_RANK_NAME; the JSON constructor falls
     * back to -1 when the key is missing, and no items are parsed for that value.
     */
    final int type;
    final String footer;
    final MvsIcon footerIcon;
    final ArrayList<MvsItem> items;
    final MvsClickEvent clickEvent;

    /**
     * Not final because setCardSize may change it after construction; both code-built constructors
     * start it at CARD_SIZE_WIDE.
     */
    int cardSize;
    public static final int CARD_SIZE_WIDE = 0;
    public static final int CARD_SIZE_NARROW = 1;

    public static final int MVS_ITEM = 0;
    public static final int MVS_ITEM_TEXT = 1;
    public static final int MVS_ITEM_LIST_ITEM = 2;
    public static final int MVS_ITEM_RANK_NAME = 3;

    public MvsCard(int type, String footer, MvsIcon footerIcon) {
        this(type, footer, footerIcon, null);
    }

    /**
     * Maps each type constant to the class that addItem accepts. It must list the same types as
     * the switch in the JSON constructor, or the two paths will accept different items.
     */
    private static final HashMap<Integer, Class> sItemMap = new HashMap<>();

    static {
        sItemMap.put(MVS_ITEM, MvsItem.class);
        sItemMap.put(MVS_ITEM_TEXT, MvsTextItem.class);
        sItemMap.put(MVS_ITEM_LIST_ITEM, MvsListItem.class);
        sItemMap.put(MVS_ITEM_RANK_NAME, MvsRankNameItem.class);
    }

    public MvsCard(int type, String footer, MvsIcon footerIcon, MvsClickEvent clickEvent) {
        this.type = type;
        this.footer = footer;
        this.footerIcon = footerIcon;
        this.clickEvent = clickEvent;
        this.items = new ArrayList<>();
        this.cardSize = CARD_SIZE_WIDE;
    }

    /**
     * The bundle is passed down so the footer icon and list item icons can look up their bitmaps
     * by bundle key.
     */
    public MvsCard(JSONObject obj, Bundle bundle) {
        type = obj.optInt("type", -1);
        footer = obj.optString("footer");
        if (obj.has("footerIcon")) {
            footerIcon = new MvsIcon(obj.optJSONObject("footerIcon"), bundle);
        } else {
            footerIcon = null;
        }
        if (obj.has("clickEvent")) {
            clickEvent = new MvsClickEvent(obj.optJSONObject("clickEvent"));
        } else {
            clickEvent = null;
        }
        this.cardSize = obj.optInt("cardSize", CARD_SIZE_WIDE);
        this.items = new ArrayList<>();
        // A missing or non-array "items" value yields null and leaves the card empty.
        JSONArray jsonArray = obj.optJSONArray("items");
        if (jsonArray != null) {
            // Each entry is parsed by the subclass picked by type; for example, type 1 with two
            // objects gives two MvsTextItem. An entry that is not an object throws JSONException,
            // which is logged and the entry skipped. An unknown type leaves item null, so nothing
            // is added.
            for (int i = 0; i < jsonArray.length(); i++) {
                MvsItem item = null;
                try {
                    JSONObject itemObj = jsonArray.getJSONObject(i);
                    switch (type) {
                        case MVS_ITEM:
                            item = new MvsItem(itemObj);
                            break;
                        case MVS_ITEM_TEXT:
                            item = new MvsTextItem(itemObj);
                            break;
                        case MVS_ITEM_LIST_ITEM:
                            item = new MvsListItem(itemObj, bundle);
                            break;
                        case MVS_ITEM_RANK_NAME:
                            item = new MvsRankNameItem(itemObj);
                            break;
                    }
                } catch (JSONException ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * For type MVS_ITEM_TEXT the map gives MvsTextItem, so adding an MvsListItem throws. For type
     * MVS_ITEM the class is MvsItem itself, and isInstance accepts any subclass.
     */
    public void addItem(MvsItem item) {
        Class clz = sItemMap.get(type);
        if (clz == null) {
            throw new RuntimeException("Not defined type: " + type);
        }
        if (!clz.isInstance(item)) {
            throw new RuntimeException(
                "type: " + type + " could not handle " + item.getClass()
            );
        }
        items.add(item);
    }

    public int getCardSize() {
        return cardSize;
    }

    public MvsClickEvent getClickEvent() {
        return clickEvent;
    }

    public String getFooter() {
        return footer;
    }

    public MvsIcon getFooterIcon() {
        return footerIcon;
    }

    /**
     * Returns the field itself, so items added through this list skip the type check in addItem.
     */
    public ArrayList<MvsItem> getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

    /**
     * Call this on the sending side with the Bundle sent alongside toJson, so each icon's bitmap
     * is stored under the key its JSON names.
     */
    public void appendBundle(Bundle bundle) {
        if (footerIcon != null) {
            footerIcon.appendBundle(bundle);
        }
        if (items != null) {
            for (MvsItem item : items) {
                item.appendBundle(bundle);
            }
        }
    }

    public void setCardSize(int cardSize) {
        this.cardSize = cardSize;
    }

    /**
     * Keys match what the JSON constructor reads. Put with a null footer removes the key instead
     * of storing it, and the receiver's optString then gives an empty string. If a put throws, the
     * error is logged and the fields written so far are returned.
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", type);
            result.put("footer", footer);
            if (footerIcon != null) {
                result.put("footerIcon", footerIcon.toJson());
            }
            if (clickEvent != null) {
                result.put("clickEvent", clickEvent.toJson());
            }

            JSONArray jsonArray = new JSONArray();
            for (MvsItem item : items) {
                jsonArray.put(item.toJson());
            }
            result.put("items", jsonArray);
            result.put("cardSize", cardSize);
        } catch (JSONException ex) {
            Log.e(TAG, ex.toString(), ex);
        }
        return result;
    }

    /**
     * Base item holding a click event and a size type. Subclasses override onToJson to add their
     * fields and appendBundle to add any bitmaps. toJson writes the click event, then the subclass
     * fields, then sizeType.
     */
    public static class MvsItem implements JsonAble {
        public static final String TAG = "MvsItem";
        MvsClickEvent clickEvent;

        public static final int SIZE_DEFAULT = 0;
        public static final int SIZE_DEVICE_INFO = 1;
        public static final int SIZE_RANK_NAME = 2;
        int sizeType;

        public MvsItem() {
            this((MvsClickEvent) null);
        }

        public MvsItem(MvsClickEvent clickEvent) {
            this.clickEvent = clickEvent;
        }

        /**
         * A missing click event object leaves clickEvent null, and a missing sizeType becomes
         * SIZE_DEFAULT.
         */
        public MvsItem(JSONObject obj) {
            JSONObject clickObj = obj.optJSONObject("clickEvent");
            clickEvent = clickObj != null ? new MvsClickEvent(clickObj) : null;
            sizeType = obj.optInt("sizeType", SIZE_DEFAULT);
        }

        public MvsClickEvent getClickEvent() {
            return clickEvent;
        }

        public int getSizeType() {
            return sizeType;
        }

        /**
         * Does nothing because the base item holds no bitmaps; subclasses with icons override it.
         */
        public void appendBundle(Bundle bundle) {
        }

        /**
         * Called by toJson between the click event and sizeType; subclasses write their own keys
         * here.
         */
        protected void onToJson(JSONObject json) throws JSONException {

        }

        /**
         * A null value is skipped, so its key stays absent. JsonAble values are nested as objects
         * and Strings are stored as is. Any other type, such as an Integer, throws JSONException;
         * toJson catches it and returns only the keys written before. That is why int fields are
         * written with json.put instead.
         */
        protected void putToJson(JSONObject json, String key, Object value) throws JSONException {
            if (value != null) {
                if (value instanceof JsonAble) {
                    json.put(key, ((JsonAble) value).toJson());
                } else if (value instanceof String) {
                    json.put(key, value.toString());
                } else {
                    throw new JSONException("Could not JsonAble");
                }
            }
        }

        public void setClickEvent(MvsClickEvent clickEvent) {
            this.clickEvent = clickEvent;
        }

        public void setSizeType(int sizeType) {
            this.sizeType = sizeType;
        }

        @Override
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            try {
                putToJson(result, "clickEvent", clickEvent);
                onToJson(result);
                result.put("sizeType", sizeType);
            } catch (JSONException ex) {
                Log.e(TAG, ex.toString(), ex);
            }
            return result;
        }
    }
}
