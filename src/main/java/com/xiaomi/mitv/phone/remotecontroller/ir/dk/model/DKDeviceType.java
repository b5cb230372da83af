/*
 * Holds one device category parsed from a server response and resolves its display name and
 * support state. afterParse builds a language-to-name table from the language list. getDisplayName
 * first tries a bundled string resource for the type id and falls back to that table by the
 * current locale. setSupported picks the name entry for the current country, or else the en entry,
 * and decides support from its vendor list, which isPeelTheVendor then reads. Call afterParse or
 * setNames before getDisplayName, and call setSupported before isSupported or isPeelTheVendor, or
 * they see defaults.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.content.Context;
import android.content.res.Resources;

import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.peel.PeelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class DKDeviceType extends BaseResponse implements Serializable {

    private boolean mSupported = false;
    /**
     * Keys are lower-cased language tags, values are names; it stays null until afterParse or
     * setNames runs.
     */
    private Properties mNames; //Name property for local states.

    public static final int DK_DEVICE_TYPE_UNKNOWN = 0;
    public static final int DK_DEVICE_TYPE_TV = 1;
    public static final int DK_DEVICE_TYPE_STB = 2;
    public static final int DK_DEVICE_TYPE_AC = 3;
    public static final int DK_DEVICE_TYPE_DVD = 4;
    public static final int DK_DEVICE_TYPE_IPTV = 5;
    public static final int DK_DEVICE_TYPE_FAN = 6;
    public static final int DK_DEVICE_TYPE_PRJ = 10;
    public static final int DK_DEVICE_TYPE_DVB_S = 11;
    public static final int DK_DEVICE_TYPE_BOX = 12;
    public static final int DK_DEVICE_TYPE_AMP = 8;
    public static final int DK_DEVICE_TYPE_CAMERA = 13;
    public static final int DK_DEVICE_TYPE_LIGHT = 14;
    public static final int DK_DEVICE_TYPE_AIRCLEANER = 15; // 空气净化器
    public static final int DK_DEVICE_TYPE_WATERHEATER = 16; // 热水器
    public static final int DK_DEVICE_TYPE_MIBOX = 100;
    public static final int DK_DEVICE_TYPE_MITV = 101;
    public static final int DK_DEVICE_TYPE_IR_MIBOX = 10000;
    public static final int DK_DEVICE_TYPE_IR_MITV = 10001;
    public static final int DK_DEVICE_TYPE_ROOM_TEMP = 10010; // 房间温湿度

    /**
     * Leaves out the UNKNOWN, MIBOX, MITV, IR_ and ROOM_TEMP types; the order is not numeric.
     */
    public static final int[] ALL_DEVICE_TYPES = new int[]{
            DK_DEVICE_TYPE_TV, DK_DEVICE_TYPE_STB,
            DK_DEVICE_TYPE_DVD, DK_DEVICE_TYPE_AC,
            DK_DEVICE_TYPE_IPTV, DK_DEVICE_TYPE_BOX,
            DK_DEVICE_TYPE_FAN, DK_DEVICE_TYPE_PRJ,
            DK_DEVICE_TYPE_DVB_S, DK_DEVICE_TYPE_AMP,
            DK_DEVICE_TYPE_CAMERA, DK_DEVICE_TYPE_LIGHT,
            DK_DEVICE_TYPE_AIRCLEANER, DK_DEVICE_TYPE_WATERHEATER
    };

    /**
     * Maps each type in ALL_DEVICE_TYPES, plus DK_DEVICE_TYPE_IR_MITV, to a string resource name
     * that getDisplayName resolves at runtime with getIdentifier.
     */
    private static final Map<Integer, String> DEVICE_RESOURCEID_MAPS = new HashMap<>();

    static {
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_IR_MITV, "ir_device_mitvbox");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_TV, "ir_device_tv");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_STB, "ir_device_stb");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_AC, "ir_device_air_condition");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_DVD, "ir_device_dvd");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_IPTV, "ir_device_iptv");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_FAN, "ir_device_fan");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_AMP, "ir_device_amp");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_PRJ, "ir_device_prj");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_DVB_S, "ir_device_dvb_s");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_BOX, "ir_device_box");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_CAMERA, "ir_device_camera");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_LIGHT, "ir_device_lamp");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_AIRCLEANER, "ir_device_air_cleaner");
        DEVICE_RESOURCEID_MAPS.put(DK_DEVICE_TYPE_WATERHEATER, "ir_device_water_heater"); // 热水器
    }

    public static final int[] DEFAULT_SUPPORT_DEVICE_TYPES = new int[]{DK_DEVICE_TYPE_IR_MITV};

    public int deviceid;
    public List<NameInfo> info;
    public List<Language> language;
    public List<Provider> providers;
    public String logo;
    public int rank;
    public long version;

    public boolean select_by_location;
    public int long_pressed_match;
    public int prunning_options;

    /**
     * Set only by setSupported, from the chosen name entry's vendor list.
     */
    private List<String> vendors = null;


    /**
     * Exact, case-sensitive match on the stored vendor list; false until setSupported has stored
     * one.
     */
    public boolean isPeelTheVendor() {
        return vendors != null && vendors.contains("peel");
    }

    public String getDisplayName(Context context) {

        String deviceName = null;

        int itemResId = 0;
        // getIdentifier returns 0 when no resource has that name, and the locale table is used
        // instead.
        if (DEVICE_RESOURCEID_MAPS.containsKey(deviceid)) {
            itemResId = context.getResources().getIdentifier(DEVICE_RESOURCEID_MAPS.get(deviceid), "string", context.getPackageName());
        }

        if (itemResId != 0) {
            try {
                deviceName = context.getString(itemResId);
            } catch (Resources.NotFoundException e) {
            }
        }
        if (deviceName != null) return deviceName;

        if (mNames == null) {
            return "";
        }
        // Chinese locales pick cn for China and tw for any other region, other languages use their
        // language code, and en is the last fallback. The result is null if no en name exists
        // either.
        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("zh")) {
            if (Locale.getDefault().getCountry().equalsIgnoreCase("CN")) {
                deviceName = mNames.getProperty("cn");
            } else {// default == "tw"
                deviceName = mNames.getProperty("tw");
            }
        } else {
            deviceName = mNames.getProperty(lang);
        }

        if (deviceName == null) {
            deviceName = mNames.getProperty("en");
        }
        return deviceName;
    }

    public boolean isSupported() {
        return mSupported;
    }

    @Override
    public void afterParse() {
        // Replaces any table given earlier through setNames.
        mNames = new Properties();
        if (info != null && language != null) {
            for (Language lang : language) {
                mNames.setProperty(lang.local.toLowerCase(), lang.name);
            }
        }
    }

    public void setNames(Properties nameProperty) {
        this.mNames = nameProperty;
    }

    /**
     * Marks the type supported, then may narrow that. With country de and entries de and en, the
     * de entry wins, and if several entries share a country the last one is used. If the chosen
     * entry's vendor list is non-empty, support holds only when a listed vendor is mi in any case,
     * or is the other checked vendor and PeelManager reports it installed. With no info, no
     * matching entry or an empty vendor list, the type stays supported.
     */
    public void setSupported() {
        mSupported = true;
        if (info != null) {
            NameInfo nameInfo = null;
            NameInfo defaultNameInfo = null;
            String local = AppConfig.resolveCountry();
            for (NameInfo i : info) {
                if (i.country.equalsIgnoreCase(local))
                    nameInfo = i;
                if (i.country.equalsIgnoreCase("en"))
                    defaultNameInfo = i;
            }

            if (nameInfo == null)
                nameInfo = defaultNameInfo;

            if (nameInfo != null) {
                if (null != nameInfo.vendor && nameInfo.vendor.size() > 0) {
                    vendors = nameInfo.vendor;
                    boolean localSupported = false;
                    for (String vendor : nameInfo.vendor) {
                        // 可能返回的小米遥控器的型号有大写Mi，小写mi
                        if ("mi".equalsIgnoreCase(vendor))
                            localSupported = true;
                        else if ("peel".equalsIgnoreCase(vendor) && PeelManager.isPeelInstalled())
                            localSupported = true;
                    }

                    mSupported = localSupported;
                }
            }
        }
    }

    /**
     * One name entry per country; its vendor list feeds setSupported.
     */
    public static class NameInfo extends BaseResponse implements Serializable {
        public String name;
        public String country;
        public List<String> vendor;
        public String logo;
        public int version = 0;
    }

    public static class Provider implements Serializable {
        public String type;
        public int id;
    }

    public static class Language implements Serializable {
        public String local;
        public String name;
    }
}
