/*
 * Opens and maintains the "ir_data" SQLite database that holds the user's device table; table and
 * column names come from MyDeviceDbManager. SQLiteOpenHelper calls onCreate for a new file, which
 * builds the full version-3 schema in one statement, and calls onUpgrade for an older file, which
 * adds only the columns that old version lacks. Because SQLiteOpenHelper already provides both
 * getter methods, the class also serves as a DatabaseSource with no extra code.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 我的设备数据库帮助类
 */
public final class MyDeviceDbHelper extends SQLiteOpenHelper implements DatabaseSource {

    private static final String TAG = "MyDeviceDBHelper";

    /**
     * 数据库名字
     */
    private static final String DATABASE_NAME = "ir_data";

    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 3;

    public static final int VERSION_1 = 1;

    public static final int VERSION_2 = 2;

    public static final int VERSION_3 = 3;

    /**
     * The database version passed here is 3; SQLiteOpenHelper compares it with the version stored
     * in the file to decide whether onCreate or onUpgrade runs.
     */
    public MyDeviceDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The two branches test oldVersion with equality, so exactly one can run. A version-1 file
        // takes only this branch, which adds both lastUse and stickytime and so reaches the
        // version-3 schema in one step; the V2 branch is skipped because oldVersion is still 1.
        if (oldVersion == VERSION_1) {
            db.beginTransaction();
            // 如果是V1 升级为V2
            try {
                db.execSQL("ALTER TABLE " + MyDeviceDbManager.TABLE_NAME + " ADD COLUMN " + MyDeviceDbManager.COLUMN_LAST_USE + " varchar(20)");
                db.execSQL("ALTER TABLE " + MyDeviceDbManager.TABLE_NAME + " ADD COLUMN " + MyDeviceDbManager.COLUMN_STICKY_TIME + " INTEGER");
                // Reached only if both ALTER statements succeed; otherwise endTransaction rolls
                // back both, so the table never ends up with just one of the two new columns.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                // The failure is logged and not rethrown, so onUpgrade still returns normally.
                Log.e(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }

        if (oldVersion == VERSION_2) {
            db.beginTransaction();
            // 如果是V2 升级为V3
            try {
                // A version-2 file already has lastUse, so only stickytime is added here.
                db.execSQL("ALTER TABLE " + MyDeviceDbManager.TABLE_NAME + " ADD COLUMN " + MyDeviceDbManager.COLUMN_STICKY_TIME + " INTEGER");
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Includes lastUse and stickytime, so a fresh install has the same columns as an upgraded one.
     * Because id is INTEGER PRIMARY KEY, it aliases the SQLite rowid, which is why insert can
     * return it directly.
     */
    private static void createTable(SQLiteDatabase db) {
        db.execSQL("create table " + MyDeviceDbManager.TABLE_NAME + "(" + MyDeviceDbManager.COLUMN_ID + " INTEGER PRIMARY KEY, "
                        + MyDeviceDbManager.COLUMN_NAME + " varchar(20) not null, "
                        + MyDeviceDbManager.COLUMN_TYPE + " INTEGER, "
                        + MyDeviceDbManager.COLUMN_VERSION + " INTEGER, "
                        + MyDeviceDbManager.COLUMN_ADD_DATE + " DATETIME, "
                        + MyDeviceDbManager.COLUMN_LAST_MODIFY + " DATETIME, "
                        + MyDeviceDbManager.COLUMN_ORIGIN + " varchar(20), "
                        + MyDeviceDbManager.COLUMN_INFO + " varchar(20), "
                        + MyDeviceDbManager.COLUMN_LAST_USE + " varchar(20), "
                        + MyDeviceDbManager.COLUMN_STICKY_TIME + " INTEGER"
                        + ");"
        );
    }
}
