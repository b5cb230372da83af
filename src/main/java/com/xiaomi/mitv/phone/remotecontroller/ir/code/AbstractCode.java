/*
 * Holds an infrared code as a type number plus two strings, and maps it to and from a
 * three-element JSON array in the order type, payload, alternate. Subclasses choose the type. The
 * JSONArray constructor reads the elements by position, so it and toJson must keep the same order.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class AbstractCode implements CodeData {
    public String payload;
    public String alternate;
    private int type;

    public AbstractCode(int type, String payload, String alternate) {
        this.payload = payload;
        this.alternate = alternate;
        this.type = type;
    }

    /**
     * If reading any element fails, the exception is printed and construction still finishes.
     * Fields read before the failure keep their values, and the rest keep their defaults: type 0
     * and null strings.
     */
    public AbstractCode(JSONArray data) {
        try {
            this.type = data.getInt(0);
            this.payload = data.getString(1);
            this.alternate = data.getString(2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPayload(String payload) {
        this.payload = payload;
    }

    private String getPayload() {
        return payload;
    }

    private void setAlternate(String alternate) {
        this.alternate = alternate;
    }

    private String getAlternate() {
        return alternate;
    }

    @Override
    public final JSONArray toJson() {
        JSONArray data = new JSONArray();
        data.put(type);
        if (payload == null) {
            payload = "";
        }
        data.put(payload);
        if (alternate == null) {
            alternate = "";
        }
        data.put(alternate);
        return data;
    }
}
