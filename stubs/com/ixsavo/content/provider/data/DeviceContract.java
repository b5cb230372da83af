package com.ixsavo.content.provider.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the contract of the LG QRemote app's device provider (the app is not on this machine):
 * the provider's URIs, and the device operations that the QRemote app carries out.
 */
public final class DeviceContract {
    public static final String AUTHORITY = "com.lge.qremote.provider";

    private DeviceContract() {
    }

    public static final class Devices {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/devices");
        public static final Uri UPDATE_URI = Uri.parse("content://" + AUTHORITY + "/devices/update");
    }

    public static final class Rooms {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/rooms");
    }

    public static final class DeviceOperations {
        /** Inserts a device row into the QRemote provider; returns its URI, or null when there is no provider. */
        public static Uri insertDevice(Context context, int deviceId, String model, String category, String brand) {
            ContentValues values = new ContentValues();
            values.put("device_id", deviceId);
            values.put("device_name", model);
            values.put("device_type_name", category);
            values.put("brand", brand);
            values.put("room_key", -1);
            return context.getContentResolver().insert(Devices.CONTENT_URI, values);
        }

        /** Asks the QRemote app to delete the device (throws ActivityNotFoundException without it). */
        public static void deleteDevice(Context context, int deviceId) {
            Intent intent = new Intent("com.lge.qremote.intent.action.DELETE_DEVICE");
            intent.putExtra("device_id", deviceId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
