/*
 * Builds a JSON report of the connected TV's platform ids, its device id and the signed-in user
 * id, and passes it to GeographyReporter. The fields carry state between calls on one instance: a
 * later call with no connected device reuses the values from the last connected one, while userId
 * is read again on every call.
 */
package com.xiaomi.mitv.phone.remotecontroller.data;

import com.evlerio.airkan.common.MdnsExtraData;
import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.socialtv.common.account.AccountHelper;
import com.xiaomi.mitv.socialtv.common.report.GeographyReporter;
import com.xiaomi.mitv.socialtv.common.utils.AccessDKServerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GeographyManager {
    private static final String TAG = "GeographyManager";

    public String deviceId;
    public String userId;

    /**
     * -1 marks an unknown platform, and a field that is still -1 is left out of the report.
     */
    public int platform = -1;
    public int redirectPlatform = -1;

    private String cachedKey;

    /**
     * Returns a fresh instance, so its fields start at null and -1.
     */
    private static GeographyManager create() {
        return new GeographyManager();
    }

    private static final String BASE_URL   = "http://lbs.example";

    private void reportGeography() {
        try {
            // With no connected device, the fields keep their current values. On a new instance
            // the ints are -1, so platform and redirect_platform are left out.
            if (AirkanManager.getInstance().isConnected()) {
                ParcelDeviceData data = AirkanManager.getInstance().getConnectedDevice();
                MdnsExtraData extraData = new MdnsExtraData();
                // The platform ids and the MAC address all come from the device's serialNumber, as
                // parsed by MdnsExtraData.
                extraData.parseExtraData(data.serialNumber);
                this.platform = extraData.platformId;
                this.deviceId = extraData.macAddress;
                this.redirectPlatform = extraData.rpId;
            }

            JSONObject json = new JSONObject();

            if (redirectPlatform != -1)
                json.put("redirect_platform", redirectPlatform);

            // userId is overwritten on every call; a null or empty id leaves user_id out.
            userId = new AccountHelper(XMRCApplication.getInstance().getApplicationContext()).getUserId();
            if (userId != null && !userId.equals("")) {
                json.put("user_id", userId);
            }

            if (platform != -1) {
                json.put("platform", platform);
            }

            if (deviceId != null && !deviceId.equals("")) {
                // The device id goes out as the result of getHexStringMD5, not as the raw MAC
                // address.
                json.put("device_id", AccessDKServerUtils.getHexStringMD5(deviceId));
            }

            GeographyReporter reporter = new GeographyReporter(XMRCApplication.getInstance().getApplicationContext());
            if (!BASE_URL.equals(""))
                reporter.report(BASE_URL, json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
