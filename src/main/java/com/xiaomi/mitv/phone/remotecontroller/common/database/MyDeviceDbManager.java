/*
 * Reads and writes RemoteDevice rows in the "mydevice" table through static methods. openDatabase
 * lazily creates one shared MyDeviceDbHelper and returns a readable or writable handle; the query,
 * insert, update and delete methods all take that handle explicitly. Each row keeps the device
 * body as JSON in the info column, and readDevice turns it into a DeviceInfo or a MatchRecord
 * according to the type column. For types 101 and 102 it also restores the remark, the last-used
 * record and the sticky time. Batch writes run in one transaction, so an exception on any item
 * rolls back the whole list.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.XMRCApplication;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.BaseRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceType;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DisplaySettings;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.JsonUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库工具类，把对应数据库的操作，封装
 */
public final class MyDeviceDbManager {

    public static final String TABLE_NAME = "mydevice";

    /**
     * 表列名：id
     */
    public static final String COLUMN_ID = "id";

    /**
     * 表列名：名称
     */
    public static final String COLUMN_NAME = "name";

    /**
     * 表列名：类型
     */
    public static final String COLUMN_TYPE = "type";

    /**
     * 表列名：IR类型
     */
    public static final String COLUMN_IRTYPE = "irtype";

    /**
     * 表列名：设备信息（JSON）
     */
    public static final String COLUMN_INFO = "info";

    /**
     * 表列名：添加时间
     */
    public static final String COLUMN_ADD_DATE = "addDate";

    /**
     * 表列名：最近更新时间
     */
    public static final String COLUMN_LAST_MODIFY = "lastmodify";

    /**
     * 表列名：版本
     */
    public static final String COLUMN_VERSION = "version";

    /**
     * 表列名：来源
     */
    public static final String COLUMN_ORIGIN = "origin";

    /**
     * 表列名：最近一次使用的遥控器数据（遥设）
     */
    public static final String COLUMN_LAST_USE = "lastUse";

    /**
     * Holds RemoteDevice.timeStamp as a long; readDevice only reads it back for types 101 and 102.
     */
    public static final String COLUMN_STICKY_TIME = "stickytime";

    /**
     * Created on the first openDatabase call with a non-null context, then reused by every later
     * call.
     */
    private static MyDeviceDbHelper sHelper = null;

    /**
     * Always asks for a writable handle, using the application instance as the context.
     */
    public static SQLiteDatabase getDatabase() {
        return openDatabase(XMRCApplication.getInstance(), false);
    }

    /**
     * Returns null when context is null. The readable flag only selects which SQLiteOpenHelper
     * getter is called.
     */
    public static SQLiteDatabase openDatabase(Context context, final boolean readable) {
        if (context == null) {
            return null;
        }

        if (sHelper == null) {
            // The application context is used, so the shared helper does not hold on to the
            // caller's context.
            sHelper = new MyDeviceDbHelper(context.getApplicationContext());
        }

        return readable ? sHelper.getReadableDatabase() : sHelper.getWritableDatabase();
    }



    /**
     * Type 100 parses as DeviceInfo and every other type parses as MatchRecord. Types 102 and 99
     * are then forced to Xiaomi values: vendor id 0, the Mi yellow-page id and the localized Mi
     * brand name. For example, type 101 yields a MatchRecord exactly as stored.
     */
    private static DeviceType parseDevice(int type, JSONObject json) {
        DeviceType device;
        if(type == 100) {
            device = DeviceInfo.FACTORY.parse(json);
        } else {
            device = MatchRecord.FACTORY.parse(json);
            if(type==102 || type==99) {
                ((MatchRecord)device).resetTypeToXiaomi();
                ((MatchRecord)device).setVendorId(0);
                ((MatchRecord)device).setYellowPageId(VendorCommon.MI_YELLOW_ID);
                ((MatchRecord) device).setBrandName(XMRCApplication.getInstance().getString(R.string.mi_brand));
            }
        }
        return device;
    }

    /**
     * read line
     *
     * @param c cursor
     * @return parsed result
     */
    private static RemoteDevice readDevice(Cursor c) {

        // The queries select every column (null projection), so all column indexes looked up here
        // are present.
        int remoteId = c.getInt(c.getColumnIndex(COLUMN_ID));
        String name = c.getString(c.getColumnIndex(COLUMN_NAME));
        int type = c.getInt(c.getColumnIndex(COLUMN_TYPE));
        String infoJSON = c.getString(c.getColumnIndex(COLUMN_INFO));

        // A null info column or invalid JSON leaves infoJSONObject null, and the row is then
        // rejected below.
        JSONObject infoJSONObject = null;
        try {
            if(infoJSON != null)
                infoJSONObject = new JSONObject(infoJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The error is logged only for unparseable JSON; a null info value returns null silently.
        // queryAll drops such rows, while queryById passes the null on.
        if (infoJSONObject == null) {
            if (infoJSON != null) {
                Log.e("IrDb", "infoJSONObject null");
            }
            return null;
        }

        DeviceType device = parseDevice(type, infoJSONObject);
        RemoteDevice remoteDevice = new RemoteDevice(name, type, device);

        remoteDevice.remoteId = remoteId;

        // Only types 101 and 102 restore these fields; rows of other types keep the RemoteDevice
        // defaults for remark, record and timeStamp. The origin column is what stores remark.
        if (type == 101 || type == 102) {
            if (!c.isNull(c.getColumnIndex(COLUMN_ORIGIN))) {
                remoteDevice.remark = c.getString(c.getColumnIndex(COLUMN_ORIGIN));
            }
            if (!c.isNull(c.getColumnIndex(COLUMN_LAST_USE))) {
                String lastUseString = c.getString(c.getColumnIndex(COLUMN_LAST_USE));
                // A blank or whitespace-only lastUse leaves record unset, so no parse is
                // attempted.
                if (lastUseString != null && !lastUseString.trim().equals("")) {
                    // 类型 3 的最近使用数据按 DisplaySettings 解析
                    remoteDevice.record = remoteDevice.getKind() == 3 ? JsonUtils.parseJson(lastUseString, DisplaySettings.class) : JsonUtils.parseJson(lastUseString, BaseRecord.class);
                }
            }
            if(!c.isNull(c.getColumnIndex(COLUMN_STICKY_TIME))) {
                remoteDevice.timeStamp = c.getLong(c.getColumnIndex(COLUMN_STICKY_TIME));
            }
        }
        return remoteDevice;
    }

    /**
     * Loops over every matching row and keeps the last one. Because id is the primary key, there
     * is at most one match. Returns null when there is no match or the row cannot be parsed.
     */
    private static RemoteDevice queryById(SQLiteDatabase db, int id) {
        Cursor c = db.query(TABLE_NAME, null, "id=?", new String[]{String.valueOf(id)}, null, null, null);
        RemoteDevice remote = null;
        if (c != null) {
            // On an empty cursor getCount is 0, so the loop body never reads the invalid position.
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                remote = readDevice(c);
                c.moveToNext();
            }
            c.close();
        }
        return remote;
    }

    /**
     * Returns rows in the order the query yields them, skips unparseable rows, and returns an
     * empty list rather than null when nothing is found.
     */
    public static List<RemoteDevice> queryAll(SQLiteDatabase db) {
        List<RemoteDevice> remoteDevices = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (c != null) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                RemoteDevice device = readDevice(c);
                if (device != null) {
                    remoteDevices.add(device);
                }
                c.moveToNext();
            }
            c.close();
        }
        return remoteDevices;
    }

    /**
     * Updates the row matching remoteId with every value bound as a string. Unlike updateDevices,
     * this also writes origin from remark. A null db is only logged, and SQL errors are printed
     * and swallowed, so the caller cannot tell whether the update happened.
     */
    public static void updateDevice(SQLiteDatabase db, RemoteDevice device) {

        if (db == null)
            Log.e("MyDeviceDBManager2", "db null");
        else {
            try {
                db.execSQL("update " + TABLE_NAME + " set " + COLUMN_NAME + "=?,"
                        + COLUMN_TYPE + "=?,"
                        + COLUMN_LAST_USE + "=?,"
                        + COLUMN_INFO + "=?,"
                        + COLUMN_ORIGIN + "=?,"
                        + COLUMN_STICKY_TIME + "=?"
                        + " where " + COLUMN_ID + "=?",
                        new Object[]{
                                String.valueOf(device.name),
                                String.valueOf(device.type),
                                String.valueOf(JsonUtils.toJsonString(device.getRecord())),
                                device.device.toString(),
                                String.valueOf(device.remark),
                                String.valueOf(device.timeStamp),
                                String.valueOf(device.remoteId)
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does not write origin, so each stored remark stays as it was. An exception is not caught:
     * endTransaction rolls back every update in the list before the exception reaches the caller.
     */
    public static void updateDevices(SQLiteDatabase db, List<RemoteDevice> devices) {

        if (db == null)
            Log.e("MyDeviceDBManager2", "db null");
        else {
            db.beginTransaction();
            try {
                for (RemoteDevice device : devices) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME, device.name);
                    values.put(COLUMN_TYPE, device.type);
                    values.put(COLUMN_INFO, device.device.toString());
                    values.put(COLUMN_LAST_USE, JsonUtils.toJsonString(device.getRecord()));
                    values.put(COLUMN_STICKY_TIME,device.timeStamp);
                    db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{String.valueOf(device.remoteId)});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Wraps the device in a one-element list so it goes through the same transactional path as a
     * batch.
     */
    public static void insertDevice(SQLiteDatabase db, RemoteDevice device) {
        List<RemoteDevice> deviceList = new ArrayList<>();
        deviceList.add(device);
        insertDevices(db, deviceList);
    }

    /**
     * Sets addDate to the current time, formatted as year-month-day followed by hour, minute and
     * second, separated by underscores. lastmodify and version are left unset.
     */
    public static void insertDevices(SQLiteDatabase db, List<RemoteDevice> devices) {

        if (db == null)
            Log.e("MyDeviceDBManager2", "db null");
        else {
            db.beginTransaction();
            try {
                for (RemoteDevice device : devices) {

                    ContentValues values = new ContentValues();
                    values.put(COLUMN_NAME, device.name);
                    values.put(COLUMN_TYPE, device.type);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss", Locale.CHINA);// 设置日期格式
                    String date = df.format(new Date(System.currentTimeMillis()));// 当前系统时间
                    values.put(COLUMN_ADD_DATE, date);
                    values.put(COLUMN_ORIGIN, device.remark);
                    values.put(COLUMN_INFO, device.device.toString());
                    values.put(COLUMN_LAST_USE, JsonUtils.toJsonString(device.getRecord()));
                    values.put(COLUMN_STICKY_TIME,device.timeStamp);
                    // db.insert returns the new rowid, which equals the id column, or -1 on
                    // failure. That value is cast to int and stored back into the device, so
                    // callers can update or delete the device by remoteId afterwards.
                    device.remoteId = (int) db.insert(TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Wraps the device in a one-element list so it goes through the same transactional path as a
     * batch delete.
     */
    public static void deleteDevice(SQLiteDatabase db, RemoteDevice remote) {
        List<RemoteDevice> remotes = new ArrayList<>();
        remotes.add(remote);
        deleteDevices(db, remotes);
    }

    /**
     * Deletes each device by remoteId; an id with no matching row deletes nothing. All deletes
     * commit together or roll back together if one throws.
     */
    public static void deleteDevices(SQLiteDatabase db, List<RemoteDevice> remotes) {

        if (db == null)
            Log.e("MyDeviceDBManager2", "db null");
        else {
            db.beginTransaction();
            try {
                for (RemoteDevice remote : remotes) {
                    db.delete(TABLE_NAME, "id=?", new String[]{"" + remote.remoteId});
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

    }
}
