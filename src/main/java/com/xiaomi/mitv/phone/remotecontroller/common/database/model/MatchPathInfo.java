/*
 * A serializable bag of public fields describing how a remote was matched: key name, device,
 * brand, vendor, version, ids, matched keys and power state. MatchRecord stores it as a JSON
 * string under the same name as FLAG_MATCH_PATH_INFO and parses it back with JsonUtils.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.database.model;

import java.io.Serializable;
import java.util.List;

/**
 * 匹配路径信息
 */
public class MatchPathInfo implements Serializable {

    public static final String FLAG_MATCH_PATH_INFO = "match_path_info";

    public String keyname;
    public int device;
    public int brand;
    public String vendor;
    /**
     * Holds 100000 unless the parsed JSON or a caller supplies another value.
     */
    public int version = 100000;
    public String spid;
    public String id;
    public List<String> matchedKeys;
    public boolean powerState = false;
}
