package com.hzy.tvmao;

import com.acremote.ir.data.AcIrData;
import com.hzy.tvmao.ir.ac.ACStateV2;

import com.seldeno.app.data.Session;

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
        this.keys = keys == null ? new ArrayList<AcIrData.FunctionKey>() : keys;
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
        return timerEnd != 0;
    }

    /** The timer needs a code set to send it with. */
    public boolean isTimeingCanUse() {
        return !codes.isEmpty();
    }

    /** A timer whose time has passed has switched the air conditioner: power flips and the timer clears. */
    public void timeingCheck() {
        if (timerEnd != 0 && System.currentTimeMillis() >= timerEnd) {
            timerEnd = 0;
            changePowerState();
        }
    }

    /** An extra function key can be used while the air conditioner is on and its code set lists it. */
    public boolean isExpandCanUse(int fid) {
        return power == POWER_ON && findKey(fid) != null;
    }

    public int getExpandKeyState(int fid) {
        Integer state = expandStates.get(fid);
        return state == null ? 0 : state;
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

    // The extra function keys of the code set with their states, and the timer (minutes to set; end time, 0: none).
    private ArrayList<AcIrData.FunctionKey> keys = new ArrayList<>();
    private HashMap<Integer, Integer> expandStates = new HashMap<>();
    private int timerMinutes = 60;
    private long timerEnd;

    private AcIrData.FunctionKey findKey(int fid) {
        for (AcIrData.FunctionKey key : keys) {
            if (key.fid == fid) {
                return key;
            }
        }
        return null;
    }

    /** The extra function keys of the given entries (id, key name, per-state codes). */
    public ArrayList<Session.Event> getExpandKeys(ArrayList<AcIrData.FunctionKey> entries) {
        ArrayList<Session.Event> expandKeys = new ArrayList<>();
        if (entries != null) {
            for (AcIrData.FunctionKey entry : entries) {
                Session.Event key = new Session.Event();
                key.eventId = entry.fid;
                key.type = entry.fkey;
                key.properties = entry.exts;
                expandKeys.add(key);
            }
        }
        return expandKeys;
    }

    /** The number of states of a key: one for each of its codes, at least off and on. */
    private int stateCount(int fid) {
        AcIrData.FunctionKey key = findKey(fid);
        return key == null || key.exts == null ? 2 : Math.max(2, key.exts.size());
    }

    /** Steps the key to its next state, back to 0 (off) after the last. */
    public void changeExpandKeyState(int fid) {
        expandStates.put(fid, (getExpandKeyState(fid) + 1) % stateCount(fid));
    }

    public boolean isMoreTwoStateKey(int fid) {
        return stateCount(fid) > 2;
    }

    public boolean isExpandKeyCanClose(int fid) {
        return findKey(fid) != null;
    }

    /** The modes (cool, heat, auto, fan, dry) in which the key can be used; none for a key the code set lacks. */
    public java.util.List<Integer> getExpandKeySupportModel(int fid) {
        return findKey(fid) == null ? new ArrayList<Integer>() : java.util.Arrays.asList(0, 1, 2, 3, 4);
    }

    /** The timer's minutes: those left while it runs, else those to set. */
    public int getDisplayTime(int index) {
        return timerEnd != 0 ? (int) ((timerEnd - System.currentTimeMillis() + 59999) / 60000) : timerMinutes;
    }

    public long getTimeingEndTime(int index) {
        return timerEnd;
    }

    /** Half-hour steps from 30 minutes to 24 hours. */
    public void increaseTime(int index) {
        timerMinutes = Math.min(24 * 60, timerMinutes + 30);
    }

    public void decreaseTime(int index) {
        timerMinutes = Math.max(30, timerMinutes - 30);
    }

    /** Sets the timer to the chosen minutes from now, or cancels the one that runs. */
    public void operateTimeing(int index) {
        timerEnd = timerEnd != 0 ? 0 : System.currentTimeMillis() + timerMinutes * 60000L;
    }
}
