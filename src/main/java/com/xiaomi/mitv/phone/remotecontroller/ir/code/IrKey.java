/*
 * Models one remote-control button: a code, an optional reverse code, an encrypt value, a
 * frequency and a name. It is stored as a JSON object with the keys code, reverse_code, encrypt
 * and frequency. parse reads such an object directly. parseNamed first looks the object up under a
 * key in a larger object and records that key as the name. Both hand the code arrays to
 * CodeData.CodeFactory, and toJson writes the same keys back, but not the name.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对应遥控器单个按钮，包括编码、频率、反向码等等
 */
public final class IrKey {
    public static final int TYPE_PLAIN = 100;
    public static final int TYPE_ENCRYPTED = 101;
    public static final int TYPE_COMPRESSED = 102;

    public static final String KEY_ENCRYPT = "encrypt";
    public static final String KEY_FREQUENCY = "frequency";

    public static final String KEY_CODE = "code";
    public static final String KEY_REVERSE_CODE = "reverse_code";

    //按钮名称
    public String name;
    public CodeData reverseCode;
    /**
     * No setter exists for encrypt, so only the constructor assigns it.
     */
    private int encrypt;
    public CodeData code;
    /**
     * A value of -1 marks a frequency that was absent from the parsed JSON.
     */
    public int frequency;

    public IrKey(int encrypt, CodeData code, int frequency) {
        this.encrypt = encrypt;
        this.code = code;
        this.frequency = frequency;
    }

    /**
     * 将Json数据转换为当前对象
     */
    public static IrKey parse(JSONObject data) {
        // The encrypt key is required. Without it this returns null even when code is present, and
        // any reverse code is parsed but dropped. A code whose type the factory does not recognize
        // stays null inside the returned key. Example: an object with code [0,"","x"] and encrypt
        // 1 gives encrypt 1, frequency -1, a RawCode and no reverse code.
        try {
            if (!data.has(KEY_CODE)) {
                return null;
            }
            JSONArray content = data.getJSONArray(KEY_CODE);
            CodeData contentData = CodeData.CodeFactory.create(content);
            IrKey irKey = null;
            if (data.has(KEY_ENCRYPT)) {
                int encryptData = data.getInt(KEY_ENCRYPT);
                int frequencyData = -1;
                if (data.has(KEY_FREQUENCY)) {
                    frequencyData = data.getInt(KEY_FREQUENCY);
                }
                irKey = new IrKey(encryptData, contentData, frequencyData);
            }
            if (data.has(KEY_REVERSE_CODE)) {
                JSONArray reverseCodeData = data.getJSONArray(KEY_REVERSE_CODE);
                CodeData reverseCode = CodeData.CodeFactory.create(reverseCodeData);
                if (irKey != null) {
                    irKey.reverseCode = reverseCode;
                }
            }
            return irKey;
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * 获取遥控器数据中代表某个按键的值
     */
    public static IrKey parseNamed(JSONObject data, String keyData) {
        // Runs the same steps as parse on the object stored under keyData. It returns null when
        // keyData is absent, when that object lacks code or encrypt, or when any read throws, such
        // as when the value is not a JSON object.
        if (data.has(keyData)) {
            try {
                JSONObject jsonObject = data.getJSONObject(keyData);
                if (jsonObject != null) {
                    if (jsonObject.has(KEY_CODE)) {
                        JSONArray content = jsonObject.getJSONArray(KEY_CODE);
                        CodeData contentData = CodeData.CodeFactory.create(content);
                        IrKey irKey = null;
                        if (jsonObject.has(KEY_ENCRYPT)) {
                            int encryptData = jsonObject.getInt(KEY_ENCRYPT);
                            int frequencyData = -1;
                            if (jsonObject.has(KEY_FREQUENCY)) {
                                frequencyData = jsonObject.getInt(KEY_FREQUENCY);
                            }
                            irKey = new IrKey(encryptData, contentData, frequencyData);
                        }
                        if (jsonObject.has(KEY_REVERSE_CODE)) {
                            JSONArray reverseCodeData = jsonObject.getJSONArray(KEY_REVERSE_CODE);
                            CodeData reverseCode = CodeData.CodeFactory.create(reverseCodeData);
                            if (irKey != null) {
                                irKey.reverseCode = reverseCode;
                            }
                        }
                        //给传入的key值赋值到name中
                        if (irKey != null) {
                            // The name is only set here, so keys built by parse or the constructor
                            // keep a null name.
                            irKey.name = keyData;
                        }
                        return irKey;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    private void setReverseCode(CodeData reverseCode) {
        this.reverseCode = reverseCode;
    }

    private void setName(String name) {
        this.name = name;
    }

    private String getName() {
        return this.name;
    }

    private CodeData getReverseCode() {
        return this.reverseCode;
    }

    private int getEncrypt() {
        return this.encrypt;
    }

    private CodeData getCode() {
        return this.code;
    }

    private int getFrequency() {
        return this.frequency;
    }

    /**
     * 转换为Json对象
     */
    public final JSONObject toJson() {
        // encrypt and frequency are always written, code and reverse_code only when non-null, and
        // name never. So parseNamed followed by toJson loses the name. The nested arrays come from
        // each CodeData's own toJson, so AbstractCode instances get their null strings replaced as
        // a side effect.
        JSONObject data = new JSONObject();
        try {
            data.put(KEY_ENCRYPT, encrypt);
            data.put(KEY_FREQUENCY, frequency);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (code != null) {
            try {
                data.put(KEY_CODE, code.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (reverseCode != null) {
            try {
                data.put(KEY_REVERSE_CODE, reverseCode.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
