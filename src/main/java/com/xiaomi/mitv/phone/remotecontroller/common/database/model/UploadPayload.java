/*
 * Builds the JSON body for uploading data together with the signed-in account, the user type and a
 * device id.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import android.text.TextUtils;

import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.utils.AccountHelper;
import com.xiaomi.mitv.socialtv.common.utils.DeviceUuidFactory;

import org.json.JSONObject;

/**
 * Only data needs to be set by the caller, because toJson overwrites account, type and deviceId
 * each time it runs.
 */
public final class UploadPayload {
    public String account;  // 账号
    public String type; // 用户类型
    public String deviceId; // 设备id
    public String data; // 正文

    /**
     * The do/while(false) lets each failed check break straight to the return. toJson returns null
     * when the stored user key, the user type or the device id is empty, or when any step throws,
     * for example if there is no current user.
     */
    public final String toJson() {
        String strJson = null;

        try {
            do {
                account = AccountHelper.getStoredUserKey();
                if (TextUtils.isEmpty(account)) {
                    // 无效的用户名，返回错误
                    break;
                }

                type = AccountHelper.getCurrentUser().getTypeName();
                if (TextUtils.isEmpty(type)) {
                    // 无效的用户类型，返回错误
                    break;
                }

                // The device id comes from a new DeviceUuidFactory built on the application
                // context on every call.
                deviceId = (new DeviceUuidFactory(XMRCApplication.getInstance().getApplicationContext())).getUuid();
                if (TextUtils.isEmpty(deviceId)) {
                    // 无效的设备id，返回错误
                    break;
                }

                JSONObject objJson = new JSONObject();

                // putOpt skips null values, so a null data field is simply left out. The device id
                // is written under the lowercase key "deviceid".
                objJson.putOpt("account", account);
                objJson.putOpt("type", type);
                objJson.putOpt("deviceid", deviceId);
                objJson.putOpt("data", data);

                strJson = objJson.toString();
            } while (false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strJson;
    }

}
