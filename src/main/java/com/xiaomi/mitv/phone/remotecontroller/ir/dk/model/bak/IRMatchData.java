/*
 * Walks a list of IrKey entries one at a time and maps the current key's name to a button image
 * and a tip text resource. setIRData supplies the list, getCurKeyIRData reads the entry under the
 * cursor mCurKey, nextKey advances the cursor and reset returns it to the first entry. Both
 * resource lookups read the same cursor position, so they describe the same key that
 * getCurKeyIRData returns. Alongside the cursor the object carries plain match values set by its
 * owner: index, total, match id, vendor id and a device type fixed at construction.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.bak;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import java.util.List;

public class IRMatchData {
    private static final String TAG = IRMatchData.class.getSimpleName();

    /**
     * mIndex and mTotal are stored as given, with no range check against each other or against the
     * list.
     */
    private int mIndex;
    private int mTotal;
    private String mMatchId;
    private List<IrKey> mIrDatas;
    private int mDeviceTypeId = 0;
    /**
     * Starts at -1, unlike the other ints, until setVendorId stores a value.
     */
    private int mVendorId = -1;
    /**
     * Cursor into mIrDatas; it starts at 0, only nextKey moves it forward and only reset moves it
     * back, so it stays within 0..size-1 while the list is non-empty and unchanged.
     */
    private int mCurKey = 0;

    /**
     * The device type is fixed here; no setter in this class changes it later.
     */
    public IRMatchData(int deviceTypeId) {
        mDeviceTypeId = deviceTypeId;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public String getMatchId() {
        return mMatchId;
    }

    public void setMatchId(String matchId) {
        mMatchId = matchId;
    }

    public int getTotal() {
        return mTotal;
    }

    public void setTotal(int total) {
        mTotal = total;
    }

    public int getVendorId() {
        return mVendorId;
    }

    public void setVendorId(int vendorId) {
        mVendorId = vendorId;
    }

    /**
     * Bounds-checked read: a null list, an empty list or a cursor left past the end by a shorter
     * list from setIRData returns null rather than throwing.
     */
    public IrKey getCurKeyIRData() {
        if (mIrDatas != null && mCurKey >= 0 && mCurKey < mIrDatas.size()) {
            return mIrDatas.get(mCurKey);
        }
        return null;
    }

    /**
     * Advances only while a later entry exists and reports whether it moved; for a three-key list
     * the cursor goes 0 to 1 to 2, then nextKey returns false and leaves it at 2. A null list
     * returns false.
     */
    public boolean nextKey() {
        boolean ret = false;
        if (mIrDatas != null && mCurKey < mIrDatas.size() - 1) {
            ret = true;
            mCurKey ++;
        }
        return ret;
    }

    /**
     * Returns to the first key without touching the list, so a walk can start over.
     */
    public void reset() {
        mCurKey = 0;
    }

    /**
     * Returns a drawable id for the current key's name, or -1 when no case below matches. A null
     * list, an out-of-range cursor or a null name throws inside the try and also yields -1 after
     * the stack trace is printed. Matching uses String.equals, so case counts: FF matches but ff
     * does not.
     */
    public int getCurKeyImageResId() {
        int resId = -1;
        try {
            switch (mIrDatas.get(mCurKey).name) {
                // The three power names share one image, while getCurKeyTipsResid gives off and on
                // their own tips.
                case "power":
                case "off":
                case "on":
                    resId = R.drawable.btn_match_power;
                    break;
                case "tv_av":
                    resId = R.drawable.btn_match_tvav;
                    break;
                case "ok":
                    resId = R.drawable.btn_match_ok;
                    break;
                case "play":
                    resId = R.drawable.btn_match_play;
                    break;
                case "pause":
                    resId = R.drawable.btn_match_pause;
                    break;
                case "stop":
                    resId = R.drawable.btn_match_stop;
                    break;
                case "mute":
                    resId = R.drawable.btn_match_mute;
                    break;
                case "vol+":
                    resId = R.drawable.btn_match_vol_inc;
                    break;
                case "vol-":
                    resId = R.drawable.btn_match_vol_dec;
                    break;
                case "ch+":
                    resId = R.drawable.btn_match_ch_inc;
                    break;
                case "ch-":
                    resId = R.drawable.btn_match_ch_dec;
                    break;
                case "menu":
                    resId = R.drawable.btn_match_menu;
                    break;
                // Each digit has its own image, but all digits share one tip text.
                case "0":
                    resId = R.drawable.btn_match_0;
                    break;
                case "1":
                    resId = R.drawable.btn_match_1;
                    break;
                case "2":
                    resId = R.drawable.btn_match_2;
                    break;
                case "3":
                    resId = R.drawable.btn_match_3;
                    break;
                case "4":
                    resId = R.drawable.btn_match_4;
                    break;
                case "5":
                    resId = R.drawable.btn_match_5;
                    break;
                case "6":
                    resId = R.drawable.btn_match_6;
                    break;
                case "7":
                    resId = R.drawable.btn_match_7;
                    break;
                case "8":
                    resId = R.drawable.btn_match_8;
                    break;
                case "9":
                    resId = R.drawable.btn_match_9;
                    break;
                case "up":
                    resId = R.drawable.btn_match_up;
                    break;
                case "down":
                    resId = R.drawable.btn_match_down;
                    break;
                case "left":
                    resId = R.drawable.btn_match_left;
                    break;
                case "right":
                    resId = R.drawable.btn_match_right;
                    break;
                // MC is shown with the wind-speed image and gets only the default tip.
                case "MC":
                    resId = R.drawable.btn_match_wind_speed;
                    break;
                case "eject":
                    resId = R.drawable.btn_match_eject;
                    break;
                case "exit":
                    resId = R.drawable.btn_match_exit;
                    break;
                case "FF":
                    resId = R.drawable.btn_match_ff;
                    break;
                case "REW":
                    resId = R.drawable.btn_match_rew;
                    break;
                case "guide":
                    resId = R.drawable.btn_match_guide;
                    break;
                case "home":
                    resId = R.drawable.btn_match_home;
                    break;
                case "prev":
                    resId = R.drawable.btn_match_previous;
                    break;
                case "next":
                    resId = R.drawable.btn_match_next;
                    break;
                // shutter has an image but no tip case, so getCurKeyTipsResid returns -1 for it.
                case "shutter":
                    resId = R.drawable.btn_match_shutter;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Uses the same lookup pattern as getCurKeyImageResId and returns a string resource id or -1,
     * but the set of names differs: poweroff and poweron appear only here, and shutter appears
     * only in the image table.
     */
    public int getCurKeyTipsResid() {
        int resId = -1;
        try {
            switch (mIrDatas.get(mCurKey).name) {
                case "power":
                    resId = R.string.match_tip_power;
                    break;
                case "off":
                case "poweroff":
                    resId = R.string.match_tip_power_off;
                    break;
                case "on":
                case "poweron":
                    resId = R.string.match_tip_power_on;
                    break;
                case "tv_av":
                    resId = R.string.match_tip_tvav;
                    break;
                case "ok":
                    resId = R.string.match_tip_ok;
                    break;
                case "play":
                    resId = R.string.match_tip_play;
                    break;
                case "pause":
                    resId = R.string.match_tip_pause;
                    break;
                case "stop":
                    resId = R.string.match_tip_stop;
                    break;
                case "mute":
                    resId = R.string.match_tip_mute;
                    break;
                case "vol+":
                    resId = R.string.match_vol_inc;
                    break;
                case "vol-":
                    resId = R.string.match_vol_dec;
                    break;
                case "ch+":
                    resId = R.string.match_ch_inc;
                    break;
                case "ch-":
                    resId = R.string.match_chl_dec;
                    break;
                case "menu":
                    resId = R.string.match_tip_menu;
                    break;
                // Digits 0 to 9 fall through to match_number_default, and the four directions
                // below share match_direction_default.
                case "0":
                case "1":
                case "2":
                case "3":
                case "4":
                case "5":
                case "6":
                case "7":
                case "8":
                case "9":
                    resId = R.string.match_number_default;
                    break;
                case "up":
                case "down":
                case "left":
                case "right":
                    resId = R.string.match_direction_default;
                    break;
                // MC, prev and next all fall back to match_tip_default, so their tips are
                // identical.
                case "MC":
                    resId = R.string.match_tip_default;
                    break;
                case "eject":
                    resId = R.string.match_tip_eject;
                    break;
                case "exit":
                    resId = R.string.match_tip_exit;
                    break;
                case "FF":
                    resId = R.string.match_tip_ff;
                    break;
                case "REW":
                    resId = R.string.match_tip_rew;
                    break;
                case "guide":
                    resId = R.string.match_tip_guide;
                    break;
                case "home":
                    resId = R.string.match_tip_home;
                    break;
                case "prev":
                    resId = R.string.match_tip_default;
                    break;
                case "next":
                    resId = R.string.match_tip_default;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * Stores the caller's list reference without resetting mCurKey; call reset() after replacing
     * the list, or the cursor may point past the end of a shorter list.
     */
    public void setIRData(List<IrKey> irDatas) {
        mIrDatas = irDatas;
    }
}
