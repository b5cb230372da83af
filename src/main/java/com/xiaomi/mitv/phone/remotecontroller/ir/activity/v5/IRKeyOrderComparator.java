/*
 * Orders IR key names by their position in a fixed ranking list, so that keys such as power and
 * timer come before rarer ones. compare casts both arguments to String and hands them to
 * compareKeys. On first use, compareKeys builds a name-to-position map that all instances share.
 * Matching is case-sensitive, so "SWING" and "swing" rank separately. Names not in the list all
 * rank 10000, which places them after every listed name and equal to each other.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.activity.v5;

import java.util.Comparator;
import java.util.HashMap;

public final class IRKeyOrderComparator implements Comparator {
    private static final String[] keyOrder = { "power", "shutdown", "power off", "poweroff", "timer", "fanspeed", "wind_speed", "wind_type", "shake_wind", "oscillation", "mode", "anion", "lamp", "delay", "mute", "cool", "timer-", "sleep", "timer+", "fanspeed+", "fanspeed-", "power", "timing", "SWING", "FAN_SPEED", "ANION", "sleep", "COLD WIND", "mode", "light", "MEDIUM", "LOW", "HIGH", "SWING_MODE", "under continuous", "swing", "cold wind", "low", "fan_speed", "medium", "lighting", "high", "anion", "continuous on", "HEATER", "mute", "ILLUMINATION", "WIND DIRECTION", "FAN_SPEED-", "FAN_SPEED+", "HEAT", "automatic", "INSECT_REPELLENT", "HUMIDIFICATION", "FAN_SPEED2", "TIMER-", "TIMER+", "FAN_SPEED3", "continuous left", "ptt", "continuous right", "SWING_STOP", "+", "-", "LANTERN", "TEMPERATURE", "power on", "STALLS", "3", "2", "1", "7", "6", "5", "4", "9", "8" };
    /**
     * Stays null until the first comparison builds it, and is reused after that.
     */
    private static HashMap<String, Integer> keyIndex;
    private static int compareKeys(String key1, String key2) {
        if (IRKeyOrderComparator.keyIndex == null) {
            IRKeyOrderComparator.keyIndex = new HashMap<String, Integer>();
            // Only the first put of a name is kept, so a repeated name such as "power" ranks at its
            // first position (0, not 21).
            for (int i = 0; i < IRKeyOrderComparator.keyOrder.length; ++i) {
                if (!IRKeyOrderComparator.keyIndex.containsKey(IRKeyOrderComparator.keyOrder[i])) {
                    IRKeyOrderComparator.keyIndex.put(IRKeyOrderComparator.keyOrder[i], i);
                }
            }
        }
        // Unlisted names, null included, count as 10000. For example, "timer" (4) against "mute"
        // (14) gives -10, and "timer" against an unlisted name gives 4 - 10000 = -9996.
        return (IRKeyOrderComparator.keyIndex.containsKey(key1) ? IRKeyOrderComparator.keyIndex.get(key1) : 10000) - (IRKeyOrderComparator.keyIndex.containsKey(key2) ? IRKeyOrderComparator.keyIndex.get(key2) : 10000);
    }
    
    @Override
    public final int compare(Object o, Object o2) {
        // An argument that is not a String fails here with ClassCastException.
        return compareKeys((String)o, (String)o2);
    }
}
