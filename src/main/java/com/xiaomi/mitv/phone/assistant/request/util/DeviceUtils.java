package com.xiaomi.mitv.phone.assistant.request.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.xiaomi.mistatistic.sdk.f;
import com.xiaomi.mitv.digest.Md5Hex;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.phone.remotecontroller.utils.CipherUtil;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Request helper utilities.
 */
public final class DeviceUtils {

    private static String cachedDeviceId = null;
    
    public static final String ASSIST_NAME = "mitv_assist";
    
    /**
     * A missing or non-numeric "status" yields 0, per JSONObject.optInt.
     */
    public static final int parseStatus(String result) {
        JSONObject object = new JsonBuilder(result).toJsonObject();
        return object.optInt("status");
    }
    
    /**
     * Passes the object through JsonBuilder before reading "status"; a missing field yields 0.
     */
    public static final int parseStatus(JSONObject object) {
        object = new JsonBuilder(object).toJsonObject();
        return object.optInt("status");
    }
    
    /**
     * Gets the hashed device id, cached once it has been looked up.
     */
    public static String getDeviceHash(Context context) {
        // A null or "none" cache starts a new lookup, so a failed lookup is retried on the next
        // call.
        if (cachedDeviceId == null || cachedDeviceId.equals("none")) {
            cachedDeviceId = f.a(context);
            if (cachedDeviceId != null) {
                // A null result is stored as null and not hashed, which keeps the retry above in
                // effect.
                cachedDeviceId = Md5Hex.md5Hex(cachedDeviceId.getBytes());
            }
        }
        return cachedDeviceId;
    }

    /**
     * Sign the request.
     * @param requestUrl    the request to sign.
     * @param token         the token appended to the request.
     * @param signKey       the key used for signing.
     * @return  The signature of the request, or an empty string on failure.
     */
    public static String signRequest(String requestUrl, String token, String signKey) {
        // Stays empty if signing throws, so callers get "" rather than an exception. A null
        // signKey also ends here.
        String signature = "";
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(requestUrl);
            // The token is appended before signing. For example, "a?b=1" with token "t" signs
            // "a?b=1&token=t".
            builder.append("&token=").append(token);
            // getBytes() uses the platform default charset for both the text and the key.
            signature = CipherUtil.sign(builder.toString().getBytes(), signKey.getBytes());
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }
    /**
     * Utility for joining an array of int values to a string.
     * @param array The array of int values.
     * @param delimiter The separator.
     * @return The joined string.
     */
    public static String join(int[] array, String delimiter) {
        // Null or empty input returns null, not "". For example, {1, 2, 3} with "," gives "1,2,3".
        if (array == null || array.length == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        builder.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            builder.append(delimiter).append(array[i]);
        }
        return builder.toString();
    }
    
    /**
     * Utility for joining an array of string values to a string.
     * @param array The array of string values.
     * @param delimiter The separator.
     * @return The joined string.
     */
    public static String join(String[] array, String delimiter) {
        // Null or empty input returns null, not "". A null element is appended as "null".
        if (array == null || array.length == 0)
            return null;
        StringBuilder builder = new StringBuilder();
        builder.append(array[0]);
        for (int i = 1; i < array.length; i++) {
            builder.append(delimiter).append(array[i]);
        }
        return builder.toString();
    }
    
    private static String getWifiMac(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            return info.getMacAddress();
        } else {
            return null;
        }
    }

    private static String getImei(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        }
        return null;
    }
}
