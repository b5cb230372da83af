/*
 * Declares the contract for infrared code data that converts to and from a JSON array, plus a
 * factory that picks a concrete class from the array's first element. Type numbers 0, 1003, 1004
 * and 1005 build a RawCode, and 100 and 1001 build an ExtendedCode. Both of these read the same
 * three-element layout through AbstractCode.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 红外编码数据，可与json array相互转换
 */
public interface CodeData {

    /**
     * 将遥控器数据转换为json array格式
     */
    JSONArray toJson();

    /**
     * 从json array转换为遥控器数据
     */
    final class CodeFactory {
        /**
         * 将json array转换为遥控器数据，类型未知时返回null
         */
        public static CodeData create(JSONArray data) {
            try {
                // Any other type number falls out of the switch and returns null. A missing or
                // non-integer first element also returns null, after the exception is printed.
                int type = data.getInt(0);
                switch (type) {
                    case CodeData.RAW_CODE_TYPE:
                    case CodeData.RAW_CODE_TYPE_2:
                    case CodeData.RAW_CODE_TYPE_3:
                    case CodeData.RAW_CODE_TYPE_4:
                        return new RawCode(data);
                    case CodeData.EXTENDED_CODE_TYPE:
                    case CodeData.EXTENDED_CODE_TYPE_1:
                        return new ExtendedCode(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    //红外编码类型，原始码
    int RAW_CODE_TYPE = 0;
    //红外编码类型，原始码
    int RAW_CODE_TYPE_2 = 1003;
    //红外编码类型，原始码
    int RAW_CODE_TYPE_3 = 1004;
    //红外编码类型，原始码
    int RAW_CODE_TYPE_4 = 1005;
    //红外编码类型，扩展码
    int EXTENDED_CODE_TYPE = 100;
    //红外编码类型，扩展码
    int EXTENDED_CODE_TYPE_1 = 1001;
}
