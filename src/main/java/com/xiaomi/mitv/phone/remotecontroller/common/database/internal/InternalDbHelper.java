/*
 * Creates the "internal_yk" database for the built-in code library, with device type, brand, match
 * and IR tables whose names and columns come from InternalDbManager. onCreate builds all four
 * tables when the file is first created. The version is 1 and onUpgrade is empty, so raising the
 * version would leave an existing schema unchanged. SQLiteOpenHelper already provides both getters
 * that DatabaseSource needs.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.internal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.xiaomi.mitv.phone.remotecontroller.common.database.DatabaseSource;

/**
 * 提供内置码库的数据库连接操作
 */
public final class InternalDbHelper extends SQLiteOpenHelper implements DatabaseSource {

    /**
     * 数据库名字
     */
    private static final String DATABASE_NAME = "internal_yk";

    /**
     * 数据库版本号
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The context is passed straight to SQLiteOpenHelper, which uses it to locate the database
     * file.
     */
    public InternalDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All four tables are created in onCreate's single call, so a new file always has the
        // complete schema before any query runs.
        createDeviceTypeTable(db);
        createBrandTable(db);
        createMatchTable(db);
        createIrTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * 创建设备类型表
     *
     * @param db 数据库句柄
     */
    private static void createDeviceTypeTable(SQLiteDatabase db) {
        // id is a plain INTEGER here, not a primary key, so duplicate ids are not rejected; tn
        // must be non-null.
        db.execSQL("create table " + InternalDbManager.DEVICE_TYPE_TABLE_NAME + "("
                + InternalDbManager.COLUMN_ID + " INTEGER, "
                + InternalDbManager.COLUMN_TN + " varchar(20) not null"
                + ");"
        );
    }

    /**
     * 创建品牌表
     *
     * @param db 数据库句柄
     */
    private static void createBrandTable(SQLiteDatabase db) {
        // Only devicetype_id and ht may be null; fc, rn and dn are required text columns.
        db.execSQL("create table " + InternalDbManager.BRAND_TABLE_NAME + "("
                        + InternalDbManager.COLUMN_DEVICE_TYPE_ID + " INTEGER, "
                        + InternalDbManager.COLUMN_HT + " INTEGER, "
                        + InternalDbManager.COLUMN_FC + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_DN + " varchar(20) not null"
                        + ");"
        );
    }

    /**
     * 创建码库表
     *
     * @param db 数据库句柄
     */
    private static void createIrTable(SQLiteDatabase db) {
        // Here id is stored as required text, unlike the INTEGER id in the device type table. Only
        // devicetype_id and rt accept null.
        db.execSQL("create table " + InternalDbManager.IR_TABLE_NAME + "("
                        + InternalDbManager.COLUMN_DEVICE_TYPE_ID + " INTEGER, "
                        + InternalDbManager.COLUMN_DEVICE_RN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_ID + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RM + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_CN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RT + " INTEGER, "
                        + InternalDbManager.COLUMN_EN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RD + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_BR + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RC + " varchar(20) not null"
                        + ");"
        );
    }

    /**
     * 创建匹配码表
     *
     * @param db 数据库句柄
     */
    private static void createMatchTable(SQLiteDatabase db) {
        // Has the same columns as the IR table plus the integer od column, which, like
        // devicetype_id and rt, may be null.
        db.execSQL("create table " + InternalDbManager.MATCH_TABLE_NAME + "("
                        + InternalDbManager.COLUMN_DEVICE_TYPE_ID + " INTEGER, "
                        + InternalDbManager.COLUMN_DEVICE_RN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_ID + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RM + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_CN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RT + " INTEGER, "
                        + InternalDbManager.COLUMN_EN + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_RD + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_BR + " varchar(20) not null, "
                        + InternalDbManager.COLUMN_OD + " INTEGER, "
                        + InternalDbManager.COLUMN_RC + " varchar(20) not null"
                        + ");"
        );
    }
}
