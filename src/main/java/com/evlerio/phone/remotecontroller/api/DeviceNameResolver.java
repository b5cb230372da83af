/*
 * Maps the phone's manufacturer and model to a display name through a static table keyed by
 * lower-case manufacturer. initModels fills the table, and getDeviceName reads it, keeping the
 * first name it resolves in a static field.
 */
package com.evlerio.phone.remotecontroller.api;

import android.os.Build;

import com.evlerio.airkan.common.AirkanLog;

import java.util.HashMap;

final class DeviceNameResolver {
    private static final String TAG = "DeviceName";
    private static String deviceName = null;
    /**
     * Shared by all callers; initModels puts a table under the same key on each call, so repeated
     * calls replace that entry instead of adding one.
     */
    private static HashMap<String, DeviceBrandTable> models = new HashMap<>();

    private static String normalizeKey(String key) {
        return key.toUpperCase();
    }

    DeviceNameResolver() {
    }

    public static void initModels() {
        DeviceBrandTable table = new DeviceBrandTable("xiaomi", "小米手机");
        table.addEntry("MI-ONE", "小米手机");
        table.addEntry("MI 2", "小米手机2");
        table.addEntry("MI 1S", "小米手机1S");
        models.put(table.brand, table);
    }

    public static String getDeviceName() {
        if (deviceName != null) {
            StringBuilder sb = new StringBuilder("device name already know:");
            sb.append(deviceName);
            return deviceName;
        }
        // Lowercased so it matches the table keys; the model string goes to the table unchanged.
        String brand = Build.MANUFACTURER.toLowerCase();
        String model = Build.MODEL;
        StringBuilder sb2 = new StringBuilder("manufacturer:");
        sb2.append(brand).append(" model:").append(model);
        DeviceBrandTable table = models.get(brand);
        // An unknown manufacturer is not cached, so the upper-cased manufacturer is returned and
        // the lookup runs again on every call.
        if (table == null) {
            AirkanLog.logWarning(TAG, "manufacturer not exist");
            return brand.toUpperCase();
        }
        deviceName = table.findDisplayName(model).toUpperCase();
        StringBuilder sb3 = new StringBuilder("device name:");
        sb3.append(deviceName);
        return deviceName;
    }
}
