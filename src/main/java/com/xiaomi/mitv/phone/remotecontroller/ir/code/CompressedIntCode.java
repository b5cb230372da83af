/*
 * Stores an infrared code as an int array of pulses. It serializes the code as a type plus one
 * string: the pulses are written as JSON array text, passed through EncryptUtil.compressBytes,
 * then Base64-encoded. Reading reverses these steps: Base64-decode, EncryptUtil.uncompress, parse
 * as a JSON array, then convert with IOUtil.jsonArrayToInts. Only the int[] constructor is public.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import android.util.Base64;

import com.xiaomi.mitv.socialtv.common.utils.EncryptUtil;
import com.xiaomi.mitv.socialtv.common.utils.IOUtil;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public final class CompressedIntCode implements CodeData {
    public int[] pulses;
    private int type;

    /**
     * A null string or one shorter than two characters leaves pulses null. Any failure while
     * decoding is printed and also leaves pulses null.
     */
    private CompressedIntCode(String code) {
        if (code == null || code.length() < 2) {
            return;
        }
        try {
            String codeData = EncryptUtil.uncompress(Base64.decode(code, Base64.DEFAULT));
            pulses = IOUtil.jsonArrayToInts(new JSONArray(codeData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CompressedIntCode(JSONArray data) {
        try {
            type = data.getInt(0);
            String code = data.getString(1);
            String codeData = EncryptUtil.uncompress(Base64.decode(code, Base64.DEFAULT));
            pulses = IOUtil.jsonArrayToInts(new JSONArray(codeData));
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * type is not set here, so it stays 0, and toJson writes 0 as the first element.
     */
    public CompressedIntCode(int[] pulses) {
        this.pulses = pulses;
    }

    private int[] getPulses() {
        return pulses;
    }

    @Override
    public final JSONArray toJson() {
        JSONArray data = new JSONArray();
        data.put(type);
        JSONArray codeArray = new JSONArray();
        // Null pulses serialize as the text of an empty JSON array. If compression throws, the
        // returned array holds only the type.
        if (pulses != null) {
            for (int code : pulses) {
                codeArray.put(code);
            }
        }
        try {
            data.put(Base64.encodeToString(EncryptUtil.compressBytes(codeArray.toString()), Base64.DEFAULT));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}
