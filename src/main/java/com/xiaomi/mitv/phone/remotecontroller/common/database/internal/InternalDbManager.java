/*
 * Holds the table and column names shared with InternalDbHelper, plus a lazily created single
 * instance that owns one InternalDbHelper. The first getInstance call builds the instance and its
 * helper; close releases the helper's open database.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.internal;

import android.content.Context;

/**
 * 客户端对内置码库数据的访问工具类
 */
public final class InternalDbManager {

    public static final String DEVICE_TYPE_TABLE_NAME = "device_type";

    public static final String BRAND_TABLE_NAME = "brand";

    public static final String MATCH_TABLE_NAME = "match";

    public static final String IR_TABLE_NAME = "ir";

    /**
     * Declared INTEGER in the device type table but non-null text in the ir and match tables.
     */
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_RN = "rn";

    public static final String COLUMN_RM = "rm";

    public static final String COLUMN_RC = "rc";

    public static final String COLUMN_RT = "rt";

    public static final String COLUMN_RD = "rd";

    public static final String COLUMN_TN = "tn";

    public static final String COLUMN_DN = "dn";

    public static final String COLUMN_FC = "fc";

    public static final String COLUMN_BR = "br";

    public static final String COLUMN_CN = "cn";

    public static final String COLUMN_OD = "od";

    public static final String COLUMN_EN = "en";

    public static final String COLUMN_HT = "ht";

    /**
     * Present in the brand, match and IR tables.
     */
    public static final String COLUMN_DEVICE_TYPE_ID = "devicetype_id";

    public static final String COLUMN_DEVICE_RN = "device_rn";


    /**
     * Created on the first getInstance call and then reused; any context passed to later calls is
     * ignored.
     */
    private static InternalDbManager instance;

    private InternalDbHelper helper;

    /**
     * Unlike MyDeviceDbManager, the given context is used as-is, not its application context.
     */
    private InternalDbManager(Context context) {
        helper = new InternalDbHelper(context);
    }

    private static InternalDbManager getInstance(Context context) {
        if (instance == null) {
            instance = new InternalDbManager(context);
        }
        return instance;
    }

    /**
     * SQLiteOpenHelper.close closes the open database, but the helper stays assigned, so a later
     * get call on it reopens the file.
     */
    private void close() {
        if (helper != null) {
            helper.close();
        }
    }

}
