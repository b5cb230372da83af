package com.xiaomi.mishopsdk;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.xiaomi.mishopsdk";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "singleApp";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
