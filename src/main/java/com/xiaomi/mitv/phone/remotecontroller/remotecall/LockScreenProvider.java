/*
 * Serves the controller list to other apps through a ContentProvider. query returns one row per
 * listed device plus a room row, update renames a device, delete marks a device selected, and call
 * returns a device count text. Each device operation first asks the DeviceModelManager singleton
 * to load devices from the application context, then reads or changes that shared state. The two
 * weather patterns under DEVICE_AUTHORITY produce only null or 0. Every other URI, whatever its
 * path, reaches the device logic, and update and delete take the device id from the selection
 * string rather than from the URI.
 */
package com.xiaomi.mitv.phone.remotecontroller.remotecall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LockScreenProvider extends ContentProvider {
    public static AtomicBoolean initialized = new AtomicBoolean();
    private static final String LOCK_SCREEN_AUTHORITY = "com.xiaomi.mitv.phone.remotecontroller.provider.LockScreenProvider";
    private static final String DEVICE_AUTHORITY = "com.xiaomi.remotecontroller.DeviceProvider";
    private static final String MAIN_AUTHORITY = "com.xiaomi.mitv.phone.remotecontroller.main";
    private static final String PATH_DEVICE_SUM = "device_sum";
    private static final String PATH_IR_DEVICE_SUM = "ir_device_sum";
    private static final int MATCH_WEATHER = 1;
    private static final int MATCH_WEATHER_ID = 2;
    private static final String TAG = "LockScreenProvider";
    private static final int PROVIDER_INVALID_ID = -999;
    /**
     * Column order of the cursor built by buildDeviceCursor. Every row array must follow this
     * order.
     */
    private static final String[] PROJECTION = {"controller_id", "controller_name", "device_type", "intent_action"};
    private static final UriMatcher URI_MATCHER;

    static {
        // NO_MATCH is the code match() returns for unmatched URIs, which sends them to the default
        // branches.
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER = uriMatcher;
        // Codes 1 and 2 match only under this authority. URIs under LOCK_SCREEN_AUTHORITY or
        // MAIN_AUTHORITY never match, so they take the device branches.
        uriMatcher.addURI(DEVICE_AUTHORITY, "weather", MATCH_WEATHER);
        URI_MATCHER.addURI(DEVICE_AUTHORITY, "weather/#", MATCH_WEATHER_ID);
    }

    @Override
    public boolean onCreate() {
        // No work at startup; device data is loaded on each request instead.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Weather URIs return null. The list form does nothing, and the id form only parses the
        // trailing id, printing any parse error.
        switch (URI_MATCHER.match(uri)) {
            case MATCH_WEATHER :
                break;
            case MATCH_WEATHER_ID :
                try {
                    ContentUris.parseId(uri);
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            default:
                // Projection, selection and sort order are ignored, so the cursor always has the
                // four PROJECTION columns.
                cursor = buildDeviceCursor();
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        int updateDeviceName = 0;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_WEATHER :
                break;
            case MATCH_WEATHER_ID :
                break;
            default:
                // The selection string carries the device id as text. For example, selection "12"
                // with name "Bedroom" renames device 12.
                updateDeviceName = updateDeviceName(selection, contentValues);
                break;
        }
        return updateDeviceName;
    }

    /**
     * Returns 1 whenever contentValues is non-null and nothing throws, even if there was no name
     * key and nothing changed. Null contentValues returns 0.
     */
    private int updateDeviceName(String deviceId, ContentValues contentValues) {
        try {
            if (contentValues != null) {
                // Integer.valueOf throws on a null or non-numeric deviceId; the catch turns that
                // into 0.
                int id = Integer.valueOf(deviceId).intValue();
                DeviceModelManager.SingletonHolder.getInstance().loadDevices(getContext().getApplicationContext());
                RemoteDevice device = DeviceModelManager.SingletonHolder.getInstance().findDeviceById(id);
                if (contentValues.containsKey("name")) {
                    device.name = contentValues.getAsString("name");
                    DeviceModelManager.SingletonHolder.getInstance().updateDevice(device, true);
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Backs delete(): marks the device as selected rather than removing anything. Returns 0 if deviceId
     * does not parse or the update throws.
     */
    private static int enableDevice(String deviceId) {
        try {
            DeviceModelManager.SingletonHolder.getInstance().updateDeviceSelection(Integer.valueOf(deviceId).intValue(), true);
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static Cursor emptyCursor() {
        return null;
    }

    private Cursor buildDeviceCursor() {
        MatrixCursor matrixCursor = new MatrixCursor(PROJECTION);
        try {
            // Rows come from the manager's state after loading. If a step throws part way through,
            // the rows already added stay and the cursor is still returned.
            DeviceModelManager.SingletonHolder.getInstance().loadDevices(getContext().getApplicationContext());
            List<RemoteDevice> list =  DeviceModelManager.SingletonHolder.getInstance().rooms;
            if (list != null && list.size() > 0) {
                // One extra row stands for the room list: id 1000000, the localised my_room label
                // and kind 10010. It is added only when rooms is non-empty, and
                // RemoteCallHandlerActivity treats controller_id 1000000 as the room screen.
                matrixCursor.addRow(new Object[]{1000000, getContext().getString(R.string.my_room), 10010, MAIN_AUTHORITY});
            }
            List<RemoteDevice> devicesFiltered = DeviceModelManager.SingletonHolder.getInstance().getDevicesFiltered(true);
            for (RemoteDevice remoteDevice : devicesFiltered) {
                // Devices of type 106 are left out. Each other filtered device adds a row with its
                // remoteId, name and getKind() value.
                if (remoteDevice.type != 106) {
                    StringBuilder sb = new StringBuilder("add ");
                    sb.append(remoteDevice.remoteId);
                    sb.append(" ");
                    sb.append(remoteDevice.name);
                    matrixCursor.addRow(new Object[]{remoteDevice.remoteId, remoteDevice.name, remoteDevice.getKind(), MAIN_AUTHORITY});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return matrixCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int enableDevice = 0;
        switch (URI_MATCHER.match(uri)) {
            case MATCH_WEATHER :
                break;
            case MATCH_WEATHER_ID :
                break;
            default:
                // As in update, the id comes from the selection text, not from the URI.
                enableDevice = enableDevice(selection);
                break;
        }
        return enableDevice;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        Bundle reply = new Bundle();
        // Only the method name device_sum is answered, with the text under ir_device_sum. Any
        // other method gets an empty Bundle, never null.
        if (!TextUtils.isEmpty(method) && method.equals(PATH_DEVICE_SUM)) {
            reply.putString(PATH_IR_DEVICE_SUM, getDeviceSumText());
        }
        return reply;
    }

    /**
     * Polls the static loaded flag up to four times, sleeping 500 ms each time and blocking the
     * calling thread. If i reaches 0, all four sleeps ran and the result is empty whatever the
     * flag's final value. With the flag set and, say, 3 visible devices, the result is
     * lock_screen_device_sum formatted with 3. Zero visible devices also give an empty string.
     */
    private String getDeviceSumText() {
        DeviceModelManager.SingletonHolder.getInstance().loadDevices(getContext().getApplicationContext());
        try {
            // wait up to about two seconds for the devices to finish loading
            int i = 4;
            while (!DeviceModelManager.loaded.get() && i > 0) {
                Thread.sleep(500L);
                i--;
            }
            if (i > 0) {
                int countVisibleDevices = DeviceModelManager.SingletonHolder.getInstance().countVisibleDevices();
                if (countVisibleDevices > 0) {
                    return XMRCApplication.getInstance().getString(R.string.lock_screen_device_sum, new Object[]{Integer.valueOf(countVisibleDevices)});
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
