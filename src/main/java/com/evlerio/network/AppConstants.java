/*
 * Holds string keys, path segments, service base addresses and codes used across the network
 * package, plus a ResultCode enum for reporting how an operation ended. Fields declared in an
 * interface are implicitly public static final, so any class can read them through the interface
 * name or by implementing it.
 */
package com.evlerio.network;

public interface AppConstants {
    String VERSION_NAME = "ver_name";
    String SCORE = "score";
    String SCORE_COUNT = "score_count";
    String ICON = "icon";
    String SIZE = "size";
    String PRICE = "price";
    String UPDATE_TIME = "updatetime";
    /**
     * BIND_PATH, NEW_PATH, SELECT_PATH and LIST_PATH all start with /security/family/ and end with
     * a slash.
     */
    String BIND_PATH = "/security/family/bind/";
    // 创建家庭接口路径
    String NEW_PATH = "/security/family/new/";
    String SELECT_PATH = "/security/family/select/";
    String LIST_PATH = "/security/family/list/";
    String TOKEN = "token";
    // userId
    String USER_ID = "userid";
    String MAC = "mac";
    String PARAM_NAME = "name";
    String FAMILY_ID = "familyid";
    String IP_KEY = "Ip";
    String WEB_IP = "webIP";
    String AP_MAC = "apMac";
    String PORT_KEY = "Port";
    String CHECK_PORT = "checkPort";
    String EXTRA_TEXT = "extraText";
    String TYPE_KEY = "Type";
    String NAME_KEY = "Name";
    String MAC_KEY = "Mac";
    String ID_KEY = "id";
    String FAMILY_URL = "https://home.example";
    /**
     * PARAM_NAME, ATTR_NAME and NAME_FIELD all hold "name", and ID_KEY and ID_FIELD both hold
     * "id"; they are separate constants, so changing one leaves the others as they are.
     */
    String ATTR_NAME = "name";
    String XIAOMI_PACKAGE = "com.xiaomi";
    String TV_APPSTORE = "tvappstore";
    String TV_FAMILY = "tvfamily";

    String MILINK_PDS_URL = "https://pds.service.example";
    String MILINK_URL = "https://service.example";

    String BANNER = "banner";
    String HOT = "hot";
    String BILLBOARD = "billboard";

    String CODE_205 = "205";

    /**
     * Language codes are lowercase and region codes uppercase, which follows the usual ISO forms
     * used in locale tags.
     */
    String LANG_ZH = "zh";
    String LANG_EN = "en";

    String REGION_CN = "CN";
    String REGION_TW = "TW";
    String REGION_HK = "HK";
    String REGION_US = "US";

    String STATUS = "status";
    String STATUS_MSG = "status_msg";
    String DATA = "data";
    String ENCODING = "encoding";

    String ID_FIELD = "id";
    String NAME_FIELD = "name";
    String TYPE = "type";
    String POSTER = "poster";
    String URL = "url";
    String Z_INDEX = "zIndex";
    String MD5 = "md5";
    String VENDOR = "vendor";
    String VERSION_CODE = "ver_code";


    /**
     * A nested enum in an interface is implicitly static, so callers use AppConstants.ResultCode
     * without needing any instance.
     */
    enum ResultCode {
        Result_ok,
        Result_error,
        Result_cancel,
        Result_exception,
        Result_duplicate_name
    }

}
