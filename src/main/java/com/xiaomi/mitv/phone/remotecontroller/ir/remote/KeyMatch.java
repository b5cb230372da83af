/*
 * One key being matched: a label, a list of candidate IrKey entries, a position that selects the
 * one in use, and an action code that IrKeyNavigator checks before sending. getIconResId and
 * getTipResId map the selected entry's name to a drawable and a string resource. They return -1
 * when the name has no case or the entry can't be read.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import com.evlerio.flvuk.remotecontroller.R;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.List;

public class KeyMatch {

    private static final String TAG = KeyMatch.class.getSimpleName();
    public String label;
    public List<IrKey> entries;
    private int primaryIndex;
    private int secondaryIndex;
    private int type = 0;
    /**
     * The default -1 is not sent by IrKeyNavigator.sendCurrentKey.
     */
    public int action = -1;
    /**
     * Index into entries; navigation sets it back to 0 whenever this key becomes current.
     */
    public int position = 0;

    /**
     * Only type is set here; label, entries and action are assigned directly or through the
     * setters.
     */
    public KeyMatch(int type) {
        this.type = type;
    }

    private void setAction(int action) {
        this.action = action;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setEntries(List<IrKey> entries) {
        this.entries = entries;
    }

    private void setPrimaryIndex(int index) {
        this.primaryIndex = index;
    }

    private void setSecondaryIndex(int index) {
        this.secondaryIndex = index;
    }

    private int getAction() {
        return this.action;
    }

    private String getLabel() {
        return this.label;
    }

    private int getPrimaryIndex() {
        return this.primaryIndex;
    }

    private int getSecondaryIndex() {
        return this.secondaryIndex;
    }

    private void resetPosition() {
        this.position = 0;
    }

    /**
     * Returns false at the last entry or when entries is null, and leaves position unchanged.
     */
    private boolean moveToNext() {
        if (this.entries != null) {
            if (this.position < this.entries.size() - 1) {
                this.position++;
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the entry without the bounds checks of getCurrentEntry.
     */
    private String getCurrentLabel() {
        return KeyLabelUtils.translate(this.entries.get(this.position).name);
    }

    // 当前按键名对应的图标资源, 无对应时返回 -1
    public final int getIconResId() {
        try {
            // A null entries list, an out-of-range position or a null name throws inside the try
            // and ends as -1. For example, "MC", "poweroff" and "on" all map to the same power
            // drawable.
            switch(this.entries.get(this.position).name) {
                case "MC":
                    return R.drawable.btn_match_power;
                case "poweroff":
                case "off":
                    return R.drawable.btn_match_power;
                case "power":
                case "on":
                case "poweron":
                    return R.drawable.btn_match_power;
                case "mute":
                    return R.drawable.btn_match_mute;
                case "tv_av":
                    return R.drawable.btn_match_tvav;
                case "ok":
                    return R.drawable.btn_match_ok;
                case "back":
                    return R.drawable.btn_match_back;
                case "home":
                    return R.drawable.btn_match_home;
                case "guide":
                    return R.drawable.btn_match_guide;
                case "vol+":
                    return R.drawable.btn_match_vol_inc;
                case "vol-":
                    return R.drawable.btn_match_vol_dec;
                case "ch+":
                    return R.drawable.btn_match_ch_inc;
                case "ch-":
                    return R.drawable.btn_match_ch_dec;
                case "prev":
                    return R.drawable.btn_match_previous;
                case "next":
                    return R.drawable.btn_match_next;
                case "exit":
                    return R.drawable.btn_match_exit;
                case "menu":
                    return R.drawable.btn_match_menu;
                // Two spellings share one drawable here and in the next case.
                case "fanspeed":
                case "wind_speed":
                    return R.drawable.btn_match_wind_speed;
                case "oscillation":
                case "shake_wind":
                    return R.drawable.btn_match_shake_wind;
                case "0":
                    return R.drawable.btn_match_0;
                case "1":
                    return R.drawable.btn_match_1;
                case "2":
                    return R.drawable.btn_match_2;
                case "3":
                    return R.drawable.btn_match_3;
                case "4":
                    return R.drawable.btn_match_4;
                case "5":
                    return R.drawable.btn_match_5;
                case "6":
                    return R.drawable.btn_match_6;
                case "7":
                    return R.drawable.btn_match_7;
                case "8":
                    return R.drawable.btn_match_8;
                case "9":
                    return R.drawable.btn_match_9;
                case "up":
                    return R.drawable.btn_match_up;
                case "down":
                    return R.drawable.btn_match_down;
                case "left":
                    return R.drawable.btn_match_left;
                case "right":
                    return R.drawable.btn_match_right;
                case "stop":
                    return R.drawable.btn_match_stop;
                case "play":
                    return R.drawable.btn_match_play;
                case "pause":
                    return R.drawable.btn_match_pause;
                case "eject":
                    return R.drawable.btn_match_eject;
                case "shutter":
                    return R.drawable.btn_match_shutter;
                // Matching is exact and case-sensitive, so "REW" and "FF" must be uppercase.
                case "REW":
                    return R.drawable.btn_match_rew;
                case "FF":
                    return R.drawable.btn_match_ff;
                default:
                    break;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    // 当前按键名对应的提示文字资源, 无对应时返回 -1
    public final int getTipResId() {
        try {
            // Same lookup and failure rules as getIconResId. The ten digits share one string, the
            // four directions share another, and "MC", "prev" and "next" use match_tip_default.
            switch(this.entries.get(this.position).name) {
                case "MC":
                    return R.string.match_tip_default;
                case "off":
                case "poweroff":
                    return R.string.match_tip_power_off;
                case "on":
                    return R.string.match_tip_power_on;
                case "power":
                    return R.string.match_tip_power;
                case "mute":
                    return R.string.match_tip_mute;
                case "vol+":
                    return R.string.match_vol_inc;
                case "tv_av":
                    return R.string.match_tip_tvav;
                case "ok":
                    return R.string.match_tip_ok;
                case "home":
                    return R.string.match_tip_home;
                case "guide":
                    return R.string.match_tip_guide;
                case "vol-":
                    return R.string.match_vol_dec;
                case "ch+":
                    return R.string.match_ch_inc;
                case "ch-":
                    return R.string.match_chl_dec;
                case "prev":
                    return R.string.match_tip_default;
                case "next":
                    return R.string.match_tip_default;
                case "exit":
                    return R.string.match_tip_exit;
                case "menu":
                    return R.string.match_tip_menu;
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
                    return R.string.match_number_default;
                case "up":
                case "down":
                case "left":
                case "right":
                    return R.string.match_direction_default;
                case "stop":
                    return R.string.match_tip_stop;
                case "play":
                    return R.string.match_tip_play;
                case "pause":
                    return R.string.match_tip_pause;
                case "eject":
                    return R.string.match_tip_eject;
                case "REW":
                    return R.string.match_tip_rew;
                case "FF":
                    return R.string.match_tip_ff;
                // Names that have an icon but no case here, such as "poweron", "fanspeed" or
                // "shutter", return -1.
                default:
                    break;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns null when entries is null or position is outside 0 to size - 1.
     */
    public final IrKey getCurrentEntry() {
        if (this.entries != null && this.position >= 0) {
            if (this.position < this.entries.size()) {
                return this.entries.get(this.position);
            }
        }

        return null;
    }
}
