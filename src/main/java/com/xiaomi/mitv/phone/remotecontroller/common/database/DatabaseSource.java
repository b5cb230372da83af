/*
 * Supplies readable and writable SQLiteDatabase handles, so code can open a database without
 * knowing which helper class backs it.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据接口
 * <p>
 * 需要实现该接口提供数据库句柄
 */
public interface DatabaseSource {
    SQLiteDatabase getReadableDatabase();

    SQLiteDatabase getWritableDatabase();
}
