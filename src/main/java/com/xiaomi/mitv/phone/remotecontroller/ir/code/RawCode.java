/*
 * Raw infrared code. The string constructor puts the code in alternate, with type 0 and a null
 * payload.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import org.json.JSONArray;

public final class RawCode extends AbstractCode {
    public RawCode(String code) {
        super(RAW_CODE_TYPE, null, code);
    }

    public RawCode(JSONArray data) {
        super(data);
    }
}
