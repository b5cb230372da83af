/*
 * Describes one remote as private fields filled from a JSON object with two-letter keys by
 * fromJson, and makes it Java-serializable. The codes object is transient, so writeObject appends
 * its JSON text after the default fields and readObject reads that text back in the same order and
 * reparses it. The constructor, getters and setKey are all private, so only this class can create
 * or read instances, apart from deserialization.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.model;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteInfo implements Serializable {
    private String remoteId;
    private int order;
    private String name;
    private String category;
    private String englishName;
    private int remoteType;
    private String brand;
    private String remark;
    private String description;
    /**
     * Kept out of default serialization; writeObject and readObject carry it as a string instead.
     */
    private transient JSONObject codes;
    private String key;
    private String protocolVersion;

    /**
     * Private, so within the class only fromJson constructs instances; deserialization does not
     * run this constructor.
     */
    private RemoteInfo() {

    }

    // Reads each short-keyed field only when present; a field of the wrong type is logged and left unset.
    private static RemoteInfo fromJson(JSONObject jsonObject) {
        // A key that is absent or has the wrong type leaves its field at the default, so order and
        // remoteType stay 0 and the reference fields stay null.
        RemoteInfo remoteInfo = new RemoteInfo();
        if (jsonObject.has("id")) {
            try {
                remoteInfo.remoteId = jsonObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("od")) {
            try {
                remoteInfo.order = jsonObject.getInt("od");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("rn")) {
            try {
                remoteInfo.name = jsonObject.getString("rn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("rm")) {
            try {
                remoteInfo.remark = jsonObject.getString("rm");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("cn")) {
            try {
                remoteInfo.category = jsonObject.getString("cn");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("rt")) {
            try {
                remoteInfo.remoteType = jsonObject.getInt("rt");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("en")) {
            try {
                remoteInfo.englishName = jsonObject.getString("en");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("rd")) {
            try {
                remoteInfo.description = jsonObject.getString("rd");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("br")) {
            try {
                remoteInfo.brand = jsonObject.getString("br");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("rc")) {
            try {
                // The value must be a nested object; if "rc" holds, say, a string, the
                // JSONException is caught and codes stays null.
                remoteInfo.codes = jsonObject.getJSONObject("rc");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("ky")) {
            try {
                remoteInfo.key = jsonObject.getString("ky");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (jsonObject.has("pv")) {
            try {
                remoteInfo.protocolVersion = jsonObject.getString("pv");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return remoteInfo;
    }

    private String getProtocolVersion() {
        return protocolVersion;
    }

    /**
     * This is the only method that changes a field after construction; it replaces the key that
     * fromJson read from "ky".
     */
    private void setKey(String key) {
        this.key = key;
    }

    private String getRemoteId() {
        return remoteId;
    }

    private String getName() {
        return name;
    }

    private String getCategory() {
        return category;
    }

    private String getEnglishName() {
        return englishName;
    }

    private int getRemoteType() {
        return remoteType;
    }

    private String getBrand() {
        return brand;
    }

    private String getRemark() {
        return remark;
    }

    private String getDescription() {
        return description;
    }

    private JSONObject getCodes() {
        return codes;
    }

    private int getOrder() {
        return order;
    }

    private String getKey() {
        return key;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the non-transient fields first, so the codes string follows them in the stream.
        out.defaultWriteObject();
        // Null is written as a null object, so a remote without codes comes back with codes still
        // null, not an empty object.
        out.writeObject(codes == null ? null : codes.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Must match the order of writeObject: the default fields first, then this single string.
        String json = (String) in.readObject();
        if (json != null) {
            try {
                codes = new JSONObject(json);
            } catch (JSONException e) {
                // Wraps malformed JSON text as an InvalidObjectException, an IOException, so
                // deserialization fails instead of leaving codes silently unset.
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }
}
