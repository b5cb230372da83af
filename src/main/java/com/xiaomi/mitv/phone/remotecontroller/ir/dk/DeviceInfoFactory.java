/*
 * Translates integer device-type codes into what the IR remote screens need: home-list icons,
 * "faster" and small icons, localized device names, and the Activity class that drives a remote of
 * that type. Every method is a stateless static lookup over the same set of codes, so they can be
 * called in any order. The tables do not cover the same codes: 100 and 101 appear only in the
 * extended icon, small icon and name tables, and 15 and 16 have no small icon. Icon lookups return
 * 0 for an unmatched code, while the name lookup falls back to a generic string and the activity
 * lookup falls back to the TV screen.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import android.content.Context;
import android.util.Log;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.BoxRCIRActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.LightIRActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v3.MiLinkRCIRActivityV3;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityKKV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.ACRCActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.AirCleanerIRActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.AudioRCActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.CameraIRActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.CombinedTvStbActivity;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.DVDRCActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.FanRCActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.SatelliteSTBRCActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.TVRCActivityV52;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.VOHRCActivityV5;
import com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5.WaterHeaterIRActivity;

public final class DeviceInfoFactory {
    /**
     * Same as getExtendedHomeIcon but without types 100 and 101. Unknown types return 0, which is never
     * a valid drawable id, so callers must check before using it.
     */
    public static int getHomeIcon(int deviceType) {
        int icon;
        // Codes 7 and 9 lie between handled values but have no case, so they reach the default
        // branch like any other unknown code.
        switch (deviceType) {
            case 1:
                icon = R.drawable.home_tv_v5;
                break;
            case 2:
                icon = R.drawable.home_dvb_v5;
                break;
            case 3:
                icon = R.drawable.home_ac_v5;
                break;
            case 4:
                icon = R.drawable.home_dvd_v5;
                break;
            case 5:
                icon = R.drawable.home_iptv_v5;
                break;
            case 6:
                icon = R.drawable.home_fans_v5;
                break;
            case 8:
                icon = R.drawable.home_amp_v5;
                break;
            case 10:
                icon = R.drawable.home_projection_v5;
                break;
            case 11:
                icon = R.drawable.home_dvb_s_v5;
                break;
            case 12:
                icon = R.drawable.home_box_v5;
                break;
            case 13:
                icon = R.drawable.home_camera_v5;
                break;
            case 14:
                icon = R.drawable.home_light;
                break;
            case 15:
                icon = R.drawable.ic_aircleaner;
                break;
            case 16:
                icon = R.drawable.ic_heater;
                break;
            case 10001:
                icon = R.drawable.home_milian_v5;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * Chooses the screen for a device type, and the source argument matters only for air
     * conditioners (type 3). Codes without a branch, including 100 and 101, still get the TV
     * screen after an error is logged, so this method never returns null.
     */
    public static Class getActivityClass(int deviceType, int source) {
        Class activityClass = TVRCActivityV52.class;
        if (deviceType == 3) {
            // Sources 0, 1004 and 1005 select ACRCActivityKKV52, and any other source selects
            // ACRCActivityV52. For example, source 1004 gives the KK screen and source 7 gives the
            // V52 screen.
            activityClass = source != 1004 && source != 0 && source != 1005 ? ACRCActivityV52.class : ACRCActivityKKV52.class;
        } else if (deviceType == 1) {
            // Types 1, 2 and 5 all open the same combined TV and set-top-box screen, even though
            // they are split across three branches.
            activityClass = CombinedTvStbActivity.class;
        } else if (deviceType == 10001) {
            activityClass = MiLinkRCIRActivityV3.class;
        } else if (deviceType == 6) {
            activityClass = FanRCActivityV5.class;
        } else if (deviceType == 2) {
            activityClass = CombinedTvStbActivity.class;
        } else if (deviceType == 5) {
            activityClass = CombinedTvStbActivity.class;
        } else if (deviceType == 11) {
            activityClass = SatelliteSTBRCActivityV5.class;
        } else if (deviceType == 12) {
            activityClass = BoxRCIRActivityV3.class;
        } else if (deviceType == 4) {
            activityClass = DVDRCActivityV5.class;
        } else if (deviceType == 8) {
            activityClass = AudioRCActivityV5.class;
        } else if (deviceType == 10) {
            activityClass = VOHRCActivityV5.class;
        } else if (deviceType == 13) {
            activityClass = CameraIRActivityV5.class;
        } else if (deviceType == 14) {
            activityClass = LightIRActivity.class;
        } else if (deviceType == 15) {
            activityClass = AirCleanerIRActivity.class;
        } else if (deviceType == 16) {
            activityClass = WaterHeaterIRActivity.class;
        } else {
            Log.e("DKDeviceInfoFactory", "Unknown device type " + deviceType);
        }
        return activityClass;
    }

    /**
     * Resolves the display name through getDeviceNameRes. That lookup maps every unknown code to
     * the generic "other" string, so the id passed to getString is never 0. The context must be
     * non-null because its resources are read directly.
     */
    public static String getDeviceName(Context context, int deviceType) {
        return context.getResources().getString(getDeviceNameRes(deviceType));
    }

    /**
     * A home icon lookup that also recognises codes 100 and 101 and draws them with the same icon
     * as 10001. Callers that may see those codes should use this method, because getHomeIcon
     * returns 0 for them.
     */
    public static int getExtendedHomeIcon(int deviceType) {
        int icon;
        switch (deviceType) {
            case 1:
                icon = R.drawable.home_tv_v5;
                break;
            case 2:
                icon = R.drawable.home_dvb_v5;
                break;
            case 3:
                icon = R.drawable.home_ac_v5;
                break;
            case 4:
                icon = R.drawable.home_dvd_v5;
                break;
            case 5:
                icon = R.drawable.home_iptv_v5;
                break;
            case 6:
                icon = R.drawable.home_fans_v5;
                break;
            case 8:
                icon = R.drawable.home_amp_v5;
                break;
            case 10:
                icon = R.drawable.home_projection_v5;
                break;
            case 11:
                icon = R.drawable.home_dvb_s_v5;
                break;
            case 12:
                icon = R.drawable.home_box_v5;
                break;
            case 13:
                icon = R.drawable.home_camera_v5;
                break;
            case 14:
                icon = R.drawable.home_light;
                break;
            case 15:
                icon = R.drawable.ic_aircleaner;
                break;
            case 16:
                icon = R.drawable.ic_heater;
                break;
            // Stacked labels: 100, 101 and 10001 all fall through to the single assignment below.
            case 100:
            case 101:
            case 10001:
                icon = R.drawable.home_milian_v5;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * The set-top-box icon preset here is kept only by codes 2 and 5, whose case is empty. Every
     * other code either sets its own icon or reaches the default branch and becomes 0. This means
     * codes 100 and 101 get 0 here, unlike in getExtendedHomeIcon.
     */
    public static int getFasterIcon(int deviceType) {
        int icon = R.drawable.ic_settopbox_faster;
        switch (deviceType) {
            case 1:
                icon = R.drawable.ic_tv_faster;
                break;
            // This case is empty and breaks out keeping the preset set-top-box icon. Falling into
            // the default branch would reset the icon to 0.
            case 2:
            case 5:
                break;
            case 3:
                icon = R.drawable.ic_aircondition_faster;
                break;
            case 4:
                icon = R.drawable.ic_dvd_faster;
                break;
            case 6:
                icon = R.drawable.ic_fan_faster;
                break;
            case 8:
                icon = R.drawable.ic_sound_faster;
                break;
            case 10:
                icon = R.drawable.ic_projector_faster;
                break;
            case 11:
                icon = R.drawable.ic_satellite_faster;
                break;
            case 12:
                icon = R.drawable.ic_box_faster;
                break;
            case 13:
                icon = R.drawable.ic_camera_faster;
                break;
            case 14:
                icon = R.drawable.home_light_faster;
                break;
            case 15:
                icon = R.drawable.ic_aircleaner_faster;
                break;
            case 16:
                icon = R.drawable.ic_heater_faster;
                break;
            case 10001:
                icon = R.drawable.ic_xiaomitvbox_faster;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }

    /**
     * Maps a type to its name string id. Unlike the icon lookups it never returns 0, because
     * unmatched codes such as 7 or 9 map to the generic "other" string. Codes 100, 101 and 10001
     * each get their own name, even though some icon tables share one icon among them.
     */
    public static int getDeviceNameRes(int deviceType) {
        int res;
        switch (deviceType) {
            case 1:
                res = R.string.ir_device_tv;
                break;
            case 2:
                res = R.string.ir_device_stb;
                break;
            case 3:
                res = R.string.ir_device_air_condition;
                break;
            case 4:
                res = R.string.ir_device_dvd;
                break;
            case 5:
                res = R.string.ir_device_iptv;
                break;
            case 6:
                res = R.string.ir_device_fan;
                break;
            case 8:
                res = R.string.ir_device_amp;
                break;
            case 10:
                res = R.string.ir_device_prj;
                break;
            case 11:
                res = R.string.ir_device_dvb_s;
                break;
            case 12:
                res = R.string.ir_device_box;
                break;
            case 13:
                res = R.string.ir_device_camera;
                break;
            case 14:
                res = R.string.ir_device_lamp;
                break;
            case 15:
                res = R.string.ir_device_air_cleaner;
                break;
            case 16:
                res = R.string.ir_device_water_heater;
                break;
            case 100:
                res = R.string.ir_device_mibox;
                break;
            case 101:
                res = R.string.ir_device_mitv;
                break;
            case 10001:
                res = R.string.ir_device_mitvbox;
                break;
            default:
                res = R.string.ir_device_other;
                break;
        }
        return res;
    }

    /**
     * Like getFasterIcon, this presets the set-top-box icon, which only codes 2 and 5 keep. Codes
     * 100, 101 and 10001 share one icon. Codes 15 and 16 have no case, so they return 0 here.
     */
    private static int getSmallIcon(int deviceType) {
        int icon = R.drawable.ic_settopbox_small;
        switch (deviceType) {
            case 1:
                icon = R.drawable.ic_tv_small;
                break;
            case 2:
            case 5:
                break;
            case 3:
                icon = R.drawable.ic_aircondition_small;
                break;
            case 4:
                icon = R.drawable.ic_dvd_small;
                break;
            case 6:
                icon = R.drawable.ic_fan_small;
                break;
            case 8:
                icon = R.drawable.ic_sound_small;
                break;
            case 10:
                icon = R.drawable.ic_projector_small;
                break;
            case 11:
                icon = R.drawable.ic_satellite_small;
                break;
            case 12:
                icon = R.drawable.ic_box_small;
                break;
            case 13:
                icon = R.drawable.ic_camera_small;
                break;
            case 14:
                icon = R.drawable.ic_light_small;
                break;
            case 100:
            case 101:
            case 10001:
                icon = R.drawable.ic_xiaomitvbox_small;
                break;
            default:
                icon = 0;
                break;
        }
        return icon;
    }
}
