/*
 * Wraps a native library, loaded when the class is initialized, that turns a package name into an
 * encrypted verification code. encryptVerifyCode checks its arguments, then encryptData runs the
 * native encrypt and reads the encrypted bytes only if encrypt succeeded. Those bytes are returned
 * as single-line Base64 text. The constants list 1 for success and negative codes for failures.
 */
package com.xiaomi.milink.udt.api;

import android.content.Context;
import android.util.Base64;

public class AppManager {
    private static final String TAG = AppManager.class.getName();
    public static final int CRYPT_RETURN_STATUS_SUCCESS = 1;
    public static final int CRYPT_RETURN_STATUS_NO_PACKAGE_NAME = -1;
    public static final int CRYPT_RETURN_STATUS_NULL_PACKAGE_NAME = -2;
    public static final int CRYPT_RETURN_STATUS_SRC_TOO_LONG = -3;
    public static final int CRYPT_RETURN_STATUS_MEM_ALLOC_ERROR = -4;
    public static final int CRYPT_RETURN_STATUS_NULL_NECESSARY_PARAM = -100;
    public static final int CRYPT_RETURN_STATUS_NO_KEY_MATCHED = -101;
    public static final int CRYPT_RETURN_STATUS_BASE64_DECODE_FAILED = -102;
    public static final int CRYPT_RETURN_STATUS_JSON_FORMAT_FAILED = -103;
    public static final int CRYPT_RETURN_STATUS_CLIENT_TIMESTAMP_VERIFY_FAILED = -104;
    public static final int CRYPT_RETURN_STATUS_SECRET_DATA_VERIFY_FAILED = -105;
    public static final int CRYPT_RETURN_STATUS_NO_ARGS_FROUND = -106;

    static {
        // Loading in the static initializer means the library is present before any native method
        // of this class can be called.
        System.loadLibrary("checkapp-jni");
    }

    /**
     * Status plus Base64 text handed to callers; mReturn is null whenever the encrypted bytes were
     * not available.
     */
    public static class CryptReturn {
        public int mResult;
        public String mReturn;

        public CryptReturn(int result, String data) {
            mResult = result;
            mReturn = data;
        }
    }

    /**
     * Starts as success with no data; data is only set after the native encrypt reports success.
     */
    public static class CryptResult {
        public int result;
        public byte[] data;
        public String finalData;

        public CryptResult() {
            result = CRYPT_RETURN_STATUS_SUCCESS;
            data = null;
            finalData = null;
        }
    }

    static native int encrypt(Context context, String packageName);

    static native byte[] readEncrypt();

    static native String readDecrypt();

    static native int decrypt(byte[] encodeData, String packageName);

    /**
     * Synchronized on the class so two callers of this method cannot interleave between the
     * encrypt call and the readEncrypt that follows it.
     */
    public static synchronized CryptResult encryptData(Context context, String packageName) {
        CryptResult cryptResult = new CryptResult();
        cryptResult.result = encrypt(context, packageName);
        if (CRYPT_RETURN_STATUS_SUCCESS == cryptResult.result) {
            cryptResult.data = readEncrypt();
        }

        return cryptResult;
    }

    public static CryptReturn encryptVerifyCode(Context context, String packageName) {
        if(context != null && packageName != null) {
            CryptResult cryptResult = encryptData(context, packageName);
            // If encrypt reports success but yields no bytes, the else branch returns status 1
            // with a null mReturn, so callers should check mReturn as well.
            if (CRYPT_RETURN_STATUS_SUCCESS == cryptResult.result
                    && cryptResult.data != null) {
                // NO_WRAP keeps the encoded code on one line with no line breaks.
                return new CryptReturn(
                        CRYPT_RETURN_STATUS_SUCCESS,
                        new String(Base64.encode(cryptResult.data, Base64.NO_WRAP)));
            }
            else {
                return new CryptReturn(cryptResult.result, null);
            }
        }
        else {
            // A null context or package name returns -100 without calling any native code.
            return new CryptReturn(CRYPT_RETURN_STATUS_NULL_NECESSARY_PARAM, null);
        }
    }
}
