/*
 * Describes one remote-control device category by its numeric type id. It holds per-language
 * display names, an icon, flags and the per-vendor device-type entries. VendorDeviceType resolves
 * its vendor code to a numeric id through VendorCommon.VENDOR_ARRAY when it is constructed.
 * getDisplayName picks a name from the table set by setNames using the default Locale.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.VendorCommon;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class DKDeviceTypeBak implements Serializable {
    private int mId;
    private boolean misSelectByLocation = true; // 是否根据地理位置自动选取使用
    private int mPrunOption;
    private boolean mSupported = false;
    private String mIcon;
    private Hashtable<String, String> mNameTable;
    private List<VendorDeviceType> mDeviceTypes;

    /**
     * DK_DEVICE_TYPE_UNKNOWN is not listed in ALL_DEVICE_TYPES.
     */
    public static final int DK_DEVICE_TYPE_UNKNOWN = 0;

    public static final int DK_DEVICE_TYPE_TV = 1;
    public static final int DK_DEVICE_TYPE_STB = 2;
    public static final int DK_DEVICE_TYPE_AC = 3;
    public static final int DK_DEVICE_TYPE_DVD = 4;
    public static final int DK_DEVICE_TYPE_IPTV = 5;
    public static final int DK_DEVICE_TYPE_FAN = 6;
    public static final int DK_DEVICE_TYPE_PRJ = 10;
    public static final int DK_DEVICE_TYPE_DVB_S = 11; //机顶盒/卫星接收器
    public static final int DK_DEVICE_TYPE_BOX = 12;
    public static final int DK_DEVICE_TYPE_AMP = 8; //功放
    public static final int DK_DEVICE_TYPE_CAMERA = 13; //数码相机
    public static final int DK_DEVICE_TYPE_LIGHT = 14; //灯光

    /**
     * Iteration follows this listed order, not numeric order. For example, DVD (4) comes before AC
     * (3) and BOX (12) before FAN (6).
     */
    public static final int[] ALL_DEVICE_TYPES = new int[] {DK_DEVICE_TYPE_TV, DK_DEVICE_TYPE_STB,
            DK_DEVICE_TYPE_DVD, DK_DEVICE_TYPE_AC, DK_DEVICE_TYPE_IPTV, DK_DEVICE_TYPE_BOX,
            DK_DEVICE_TYPE_FAN, DK_DEVICE_TYPE_PRJ, DK_DEVICE_TYPE_DVB_S, DK_DEVICE_TYPE_AMP,
            DK_DEVICE_TYPE_CAMERA, DK_DEVICE_TYPE_LIGHT};

	/*
     * 10000为小米盒子, 10001为小米电视
	 */
    public static final int DK_DEVICE_TYPE_IR_MIBOX = 10000;
    public static final int DK_DEVICE_TYPE_IR_MITV = 10001;
    public static final int DK_DEVICE_TYPE_MIBOX = 100;
    public static final int DK_DEVICE_TYPE_MITV = 101;

    /**
     * Holds only the IR TV value, 10001, and not the plain TV type 101 or DK_DEVICE_TYPE_TV.
     */
    public static final int[] DEFAULT_SUPPORT_DEVICE_TYPES = new int[] {DK_DEVICE_TYPE_IR_MITV};

    public static class VendorDeviceType implements Serializable {
        private final int mDeviceId;
        private final String mVendorName;
        private int mVendorId = -1;

        /**
         * Reverse lookup by code in VENDOR_ARRAY. Each code is stored there once, so at most one
         * index matches. A null or unknown vendor name keeps the id at -1. For example, VENDOR_MX
         * resolves to 1003.
         */
        public VendorDeviceType(int deviceId, String vendorName) {
            mDeviceId = deviceId;
            mVendorName = vendorName;
            for (int i = 0; i < VendorCommon.VENDOR_ARRAY.size(); i++) {
                if (VendorCommon.VENDOR_ARRAY.valueAt(i).equals(vendorName)) {
                    mVendorId = VendorCommon.VENDOR_ARRAY.keyAt(i);
                }
            }
        }

        public int getDeviceId() {
            return mDeviceId;
        }

        public String getName() {
            return mVendorName;
        }

        public int getVendorId() {
            return mVendorId;
        }
    }

    public List<VendorDeviceType> getVendorDeviceTypes() {
        return mDeviceTypes;
    }

    public void setVendorDeviceTypes(List<VendorDeviceType> deviceType) {
        this.mDeviceTypes = deviceType;
    }

    public DKDeviceTypeBak(int id) {
        this.mId = id;
    }

    public void setisSelectByLocation(boolean flag) {
        this.misSelectByLocation = flag;
    }

    public boolean isSelectByLocation() {
        return this.misSelectByLocation;
    }

    public void setSupported(boolean flag) {
        mSupported = flag;
    }

    public boolean isSupported() {
        return mSupported;
    }

    public int getId() {
        return mId;
    }

    public void setNames(Hashtable<String, String> nameTabel) {
        this.mNameTable = nameTabel;
    }

    /**
     * 获取当前语言的设备名称
     */
    public String getDisplayName() {
        // The table keys are "cn" for zh-CN, "tw" for Chinese with any other country, and
        // otherwise the bare language code. The result is null when neither that key nor "en"
        // exists, but "" when no table was set.
        String result = "";
        if (mNameTable == null) {
            return result;
        }

        String lang = Locale.getDefault().getLanguage();
        if (lang.equalsIgnoreCase("zh")) {
            String country = Locale.getDefault().getCountry();
            if (country.equalsIgnoreCase("CN")) {
                lang = "cn";
            } else {
                lang = "tw";
            }
        }

        // Falls back to the "en" entry when the language has none. For example, a French locale
        // looks up "fr" first, then "en".
        result = mNameTable.get(lang);
        if (result == null) {
            result = mNameTable.get("en");
        }
        return result;
    }

    public void setIcon(String iconUrl) {
        this.mIcon = iconUrl;
    }

    public String getIcon() {
        return this.mIcon;
    }

    public int getPrunOption() {
        return mPrunOption;
    }

    public void setPrunOption(int option) {
        this.mPrunOption = option;
    }
}
