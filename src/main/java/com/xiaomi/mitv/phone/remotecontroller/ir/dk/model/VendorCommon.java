/*
 * Defines the short vendor codes and their numeric vendor ids, and keeps them in step across four
 * lookups. SUPPORTED_VENDORS lists the accepted codes, VENDOR_ARRAY maps each id to its code, and
 * getNameById and getIdByName translate in either direction through hard-coded branches. The
 * static block fills both collections once, at class load. Adding a vendor therefore means
 * touching the constants, the static block and both translation methods together, or the lookups
 * will disagree.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class VendorCommon {
    public static final String VENDOR_XIAOMI = "mi";
    public static final String VENDOR_MX = "mx";
    public static final String VENDOR_CALVIRIO = "yk";
    public static final String VENDOR_KK = "kk";
    public static final String VENDOR_XM = "xm";

    /**
     * getIdByName returns this for a null or unknown code. It has the same value, -1, that
     * VendorDeviceType keeps when its vendor name is not found.
     */
    public static final int VENDOR_ID_NONE = -1; // 无效vendor id
    public static final int VENDOR_ID_MI = 0;
    public static final int VENDOR_ID_CALVIRIO = 1001;
    public static final int VENDOR_ID_MX = 1003;
    public static final int VENDOR_ID_KK = 1004;
    public static final int VENDOR_ID_XM = 1005;

    public static int MI_BRAND_ID = 153;
    public static int MI_YELLOW_ID = 38;

    public static final List<String> SUPPORTED_VENDORS = new ArrayList<String>();
    public static final SparseArray<String> VENDOR_ARRAY ;

    /**
     * SUPPORTED_VENDORS keeps insertion order. VENDOR_ARRAY, being a SparseArray, keeps entries
     * sorted by key whatever the put order, so index 0 holds VENDOR_ID_MI (0) and index 4 holds
     * VENDOR_ID_XM (1005).
     */
    static
    {
        SUPPORTED_VENDORS.add(VENDOR_XIAOMI);
        SUPPORTED_VENDORS.add(VENDOR_CALVIRIO);
        SUPPORTED_VENDORS.add(VENDOR_MX);
        SUPPORTED_VENDORS.add(VENDOR_KK);
        SUPPORTED_VENDORS.add(VENDOR_XM);

        VENDOR_ARRAY = new SparseArray<String>();
        VENDOR_ARRAY.put(VENDOR_ID_MI, VENDOR_XIAOMI);
        VENDOR_ARRAY.put(VENDOR_ID_CALVIRIO, VENDOR_CALVIRIO);
        VENDOR_ARRAY.put(VENDOR_ID_MX, VENDOR_MX);
        VENDOR_ARRAY.put(VENDOR_ID_KK, VENDOR_KK);
        VENDOR_ARRAY.put(VENDOR_ID_XM, VENDOR_XM);
    }

    /**
     * Unknown ids, VENDOR_ID_NONE included, give the empty string rather than null. For example,
     * 1004 gives VENDOR_KK while 1002 gives "".
     */
    public static String getNameById(int id)
    {
        String vendorName = "";
        switch (id)
        {
            case VENDOR_ID_MI:
                vendorName = VENDOR_XIAOMI;
                break;
            case VENDOR_ID_CALVIRIO:
                vendorName = VENDOR_CALVIRIO;
                break;
            case VENDOR_ID_MX:
                vendorName = VENDOR_MX;
                break;
            case VENDOR_ID_KK:
                vendorName = VENDOR_KK;
                break;
            case VENDOR_ID_XM:
                vendorName = VENDOR_XM;
                break;
            default:
                break;
        }
        return vendorName;
    }

    /**
     * Matching is exact and case-sensitive. A null or unmatched name keeps VENDOR_ID_NONE, so
     * getIdByName(getNameById(1003)) returns 1003 while getIdByName("MX") returns -1.
     */
    public static int getIdByName(String name)
    {
        int id = VENDOR_ID_NONE;
        if((null != name))
        {
            if(name.equals(VENDOR_XIAOMI))
            {
                id = VENDOR_ID_MI;
            }
            else if(name.equals(VENDOR_CALVIRIO))
            {
                id = VENDOR_ID_CALVIRIO;
            }
            else if(name.equals(VENDOR_KK))
            {
                id = VENDOR_ID_KK;
            }
            else if(name.equals(VENDOR_MX))
            {
                id = VENDOR_ID_MX;
            }
            else if(name.equals(VENDOR_XM))
            {
                id = VENDOR_ID_XM;
            }
        }
        return id;
    }
}
