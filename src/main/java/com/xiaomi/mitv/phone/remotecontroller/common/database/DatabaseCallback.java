/*
 * Callback interface reporting whether a database operation succeeded or failed.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database;

/**
 * 数据库操作回调
 */
public interface DatabaseCallback {

    void onSuccess();

    void onFailure();
}
