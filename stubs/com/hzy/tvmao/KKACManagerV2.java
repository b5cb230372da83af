package com.hzy.tvmao;

import com.acremote.ir.data.AcIrData;
import com.hzy.tvmao.ir.ac.ACStateV2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the AC vendor SDK's state engine (not served by any registry; its frame encoder is the vendor's).
 * It keeps the air conditioner's state (power, mode, temperature, fan speed, vane) and turns it into a pulse
 * pattern: a 9000/4500 us header, then the bytes [code set id, power|mode, temperature, speed, vane], least
 * significant bit first, each bit a 560 us mark and a 560 us (0) or 1690 us (1) space, and a closing mark.
 */
public class KKACManagerV2 {
    public static final int POWER_ON = 0;
    public static final int POWER_OFF = 1;
    private static final int MIN_TEMP = 16;
    private static final int MAX_TEMP = 30;

    private int codeSetId;
    private HashMap<Integer, String> codes = new HashMap<>();
    private int power = POWER_OFF;
    private int mode;
    private int temp = 26;
    private int windSpeed;
    private int udDirect;

    public void initIRData(int codeSetId, HashMap<Integer, String> codes, ArrayList<AcIrData.FunctionKey> keys) {
        this.codeSetId = codeSetId;
        this.codes = codes == null ? new HashMap<Integer, String>() : codes;
    }

    /** The state saved by getACStateV2InString ("power,mode,temp,speed,vane"); anything else keeps the defaults. */
    public void setACStateV2FromString(String state) {
        if (state == null) {
            return;
        }
        String[] parts = state.split(",");
        if (parts.length != 5) {
            return;
        }
        try {
            power = Integer.parseInt(parts[0]);
            mode = Integer.parseInt(parts[1]);
            temp = Integer.parseInt(parts[2]);
            windSpeed = Integer.parseInt(parts[3]);
            udDirect = Integer.parseInt(parts[4]);
        } catch (NumberFormatException e) {
            // keeps what was read before the bad part
        }
    }

    public String getACStateV2InString() {
        return power + "," + mode + "," + temp + "," + windSpeed + "," + udDirect;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public int getPowerState() {
        return power;
    }

    public void changePowerState() {
        power = power == POWER_ON ? POWER_OFF : POWER_ON;
    }

    public boolean isContainsTargetModel(int targetMode) {
        return targetMode >= 0 && targetMode <= 4;
    }

    public boolean changeACTargetModel(int targetMode) {
        if (!isContainsTargetModel(targetMode)) {
            return false;
        }
        mode = targetMode;
        return true;
    }

    /** Steps to the next mode: cool, heat, auto, fan, dry. */
    public void changeACModel() {
        mode = (mode + 1) % 5;
    }

    public int getCurModelType() {
        return mode;
    }

    public int getCurTemp() {
        return temp;
    }

    public boolean isTempCanControl() {
        return power == POWER_ON && mode != 2 && mode != 3;
    }

    public boolean setTargetTemp(int target) {
        if (target < MIN_TEMP || target > MAX_TEMP) {
            return false;
        }
        temp = target;
        return true;
    }

    public void increaseTmp() {
        setTargetTemp(temp + 1);
    }

    public void decreaseTmp() {
        setTargetTemp(temp - 1);
    }

    public int getCurWindSpeed() {
        return windSpeed;
    }

    public boolean isWindSpeedCanControl() {
        return power == POWER_ON && mode != 4;
    }

    public int changeWindSpeed() {
        windSpeed = (windSpeed + 1) % 4;
        return windSpeed;
    }

    public boolean setTargetWindSpeed(int speed) {
        if (speed < 0 || speed > 3) {
            return false;
        }
        windSpeed = speed;
        return true;
    }

    public int getCurUDDirect() {
        return udDirect;
    }

    public ACStateV2.UDWindDirectType getCurUDDirectType() {
        return ACStateV2.UDWindDirectType.UDDIRECT_FULL;
    }

    public void changeUDWindDirect(ACStateV2.UDWindDirectKey key) {
        udDirect = key == ACStateV2.UDWindDirectKey.UDDIRECT_KEY_SWING ? 0 : (udDirect % 3) + 1;
    }

    public boolean isHsBeenSet() {
        return false;
    }

    public boolean isTimeingCanUse() {
        return false;
    }

    public void timeingCheck() {
    }

    public boolean isExpandCanUse(int fid) {
        return false;
    }

    public int getExpandKeyState(int fid) {
        return 0;
    }

    public int[] getACIRPatternIntArray() {
        int[] bytes = {codeSetId & 0xff, (power << 4) | mode, temp, windSpeed, udDirect};
        int[] pattern = new int[2 + bytes.length * 16 + 1];
        int i = 0;
        pattern[i++] = 9000;
        pattern[i++] = 4500;
        for (int b : bytes) {
            for (int bit = 0; bit < 8; bit++) {
                pattern[i++] = 560;
                pattern[i++] = ((b >> bit) & 1) == 1 ? 1690 : 560;
            }
        }
        pattern[i] = 560;
        return pattern;
    }

    /** The fixed vane positions, bottom to top (0 is swinging). */
    public java.util.List<Integer> getUDWindDirectList() {
        return java.util.Arrays.asList(1, 2, 3);
    }

    public boolean setTargetUDWindDirect(Integer direct) {
        if (!getUDWindDirectList().contains(direct)) {
            return false;
        }
        udDirect = direct;
        return true;
    }
}
