/*
 * Extended infrared code. Built from strings it always takes type 1001; built from JSON it keeps
 * whatever type the array holds.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import org.json.JSONArray;

//扩展类型的编码
public final class ExtendedCode extends AbstractCode {
    public ExtendedCode(String payload, String alternate) {
        super(EXTENDED_CODE_TYPE_1, payload, alternate);
    }

    public ExtendedCode(JSONArray data) {
        super(data);
    }
}
