/*
 * Models a config response holding a list of Config entries and an ApkInfo.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class DKConfigResponse extends BaseResponse {

    public ConfigData data;

    public static class ConfigData implements Serializable {
        public List<Config> config;

        public ApkInfo apk;
    }

    public static class ApkInfo implements Serializable {
        public String url;

        public String md5;

        public String des;

        /**
         * Starts at -1 rather than 0 until a value is set.
         */
        public int version = -1;

        public String versionName;

    }

    public static class Config implements Serializable {
        public String _id;

        public String vendors;

        public String share_popup_everytime;

        /**
         * True only for the exact lowercase string "true"; null, "TRUE" or any other value gives
         * false.
         */
        public boolean isPopupShareEverytime() {
            return "true".equals(share_popup_everytime);
        }
    }
}
