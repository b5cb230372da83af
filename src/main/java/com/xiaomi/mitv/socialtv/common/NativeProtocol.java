/*
 * Defines action names and keys for request and response messages about a sub-operation and its
 * result. It also holds keys for network name, security and password fields, three integer codes
 * stored under KEY_AP_OPERATION, and two name prefixes.
 */
package com.xiaomi.mitv.socialtv.common;

public final class NativeProtocol {

    public static final String REQUEST_ACTION = "Native/Operation/REQ";
    public static final String RESPONSE_ACTION = "Native/Operation/RESP";

    public static final String KEY_SUB_OP = "subOp";
    public static final String KEY_SUB_OP_RESULT = "subOpResult";
    public static final String KEY_SUB_OP_RESULT_DATA = "subOpResultData";

    public static final int RESULT_DEFAULT = 0;

    /**
     * Non-ASCII text, so the source must be compiled with the encoding the file is saved in to
     * keep it intact.
     */
    public static final String NAME_PREFIX_ALT = "投屏神器_";
    public static final String SSID_PREFIX = "ShenQi_";

    public static final String KEY_SSID = "ssid";
    public static final String KEY_SEC = "sec";
    public static final String KEY_PWD = "pwd";
    
    public static final String KEY_AP_OPERATION = "apOperation";
    public static final int AP_OP_0 = 0;
    public static final int AP_OP_1 = 1;
    public static final int AP_OP_2 = 2;

    public static final String KEY_AP_LIST = "apList";
}
