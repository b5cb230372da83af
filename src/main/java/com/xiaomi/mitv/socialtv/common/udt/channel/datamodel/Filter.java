/*
 * Implements a two-level bit-mask filter. A first-level int's set bits pick categories, and for
 * each set bit a second-level int is stored at that bit's index in a 32-slot array. The
 * constructor pairs the second-level masks with first-level bits in ascending bit order. The
 * setters and getters address a slot by taking a first-level value with exactly one bit set.
 * getPackageManagerFlags translates first-level bits into another flag space through a lookup
 * table.
 */
package com.xiaomi.mitv.socialtv.common.udt.channel.datamodel;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Filter {
    public static final String TAG = "Filter";
    public static final int GET_NONE = 0x00000000;
    public static final int GET_ALL = 0xFFFFFFFF;

    public static final int GET_PACKAGE = 1 << 0;
    public static final int GET_APPLICATION = 1 << 1;

    public static final int GET_APP_CLASS_NAME = 1 << 0;
    public static final int GET_APP_FLAGS = 1 << 1;
    public static final int GET_APP_NAME = 1 << 2;
    public static final int GET_APP_PACKAGE_NAME = 1 << 3;
    public static final int GET_APP_LABEL = 1 << 4;
    public static final int GET_APP_ICON = 1 << 5;
    public static final int GET_APP_LOGO = 1 << 6;
    public static final int GET_APP_LAUNCH_COUNT = 1 << 7;
    public static final int GET_APP_USAGE_TIME = 1 << 8;

    /**
     * Covers bits 0 to 4, which equals 0x1F.
     */
    public static final int GET_APP_ESSENSIAL = GET_APP_FLAGS | GET_APP_CLASS_NAME |
            GET_APP_NAME | GET_APP_PACKAGE_NAME | GET_APP_LABEL;

    /**
     * PackageManager flags, indexed by the bit position of the matching GET_* constant.
     */
    private static final int[] GET_FLAGS = new int[]{
            0, 0, 1, 2, 4, 8, 16, 64, 256, 4096, 16384
    };

    public static final int GET_PKG_PACKAGE_NAME = 1 << 0;
    public static final int GET_PKG_VERSION_CODE = 1 << 1;
    public static final int GET_PKG_VERSION_NAME = 1 << 2;
    public static final int GET_PKG_FIRST_INSTALL_TIME = 1 << 3;
    public static final int GET_PKG_LAST_UPDATE_TIME = 1 << 4;

    public static final int GET_ACTIVITIES = 1 << 2;
    public static final int GET_RECEIVERS = 1 << 3;
    public static final int GET_SERVICES = 1 << 4;
    public static final int GET_PROVIDERS = 1 << 5;
    public static final int GET_INSTRUMENTIONS = 1 << 6;
    public static final int GET_SIGNATURES = 1 << 7;
    public static final int GET_GIDS = 1 << 8;
    public static final int GET_PERMISSIONS = 1 << 9;
    public static final int GET_CONFIGURATIONS = 1 << 10;

    public static final int GET_PKG_CACHE_SIZE = 1 << 5;
    public static final int GET_PKG_CODE_SIZE = 1 << 6;
    public static final int GET_PKG_DATA_SIZE = 1 << 7;
    public static final int GET_PKG_EX_CACHE_SIZE = 1 << 8;
    public static final int GET_PKG_EX_CODE_SIZE = 1 << 9;
    public static final int GET_PKG_EX_DATA_SIZE = 1 << 10;

    /**
     * Bits 0 to 10 are the union of all GET_PKG_* constants. 0x1F below covers bits 0 to 4, and
     * 0x7E0 covers bits 5 to 10, the size constants.
     */
    public static final int GET_PKG_ESSENSIAL = 0x000007FF;
    public static final int GET_PKG_ESSENSIAL_NO_SIZES = 0x0000001F;
    public static final int GET_PKG_SIZES = 0x000007E0;

    /**
     * Slot i holds the second-level mask for the first-level bit 1 << i.
     */
    private final int[] mSecondLevels = new int[32];

    private int mFirstLevel;

    public Filter(int first, Integer[] seconds) {
        this(first, Arrays.asList(seconds));
    }

    /**
     * Requires exactly one second-level value per set bit and throws IllegalArgumentException
     * otherwise. For example, first 0b101 with [a, b] stores a in slot 0 and b in slot 2.
     */
    public Filter(int first, List<Integer> seconds) {
        if (seconds == null || seconds.size() != countOne(first)) {
            throw new IllegalArgumentException("length of seconds should be equal to number of 1 in first");
        }

        mFirstLevel = first;

        int bit = 0;
        for (int i = 0, j = 0; i < 32 && j < seconds.size(); i++) {
            bit = 1 << i;
            if (withFilter(first, bit)) {
                mSecondLevels[i] = seconds.get(j);
                j++;
            }
        }
    }

    public static boolean checkFormat(Integer first, Integer[] seconds) {
        return seconds != null && checkFormat(first, Arrays.asList(seconds));
    }

    /**
     * Applies the same count check as the constructor but returns false instead of throwing,
     * including when first or seconds is null.
     */
    public static boolean checkFormat(Integer first, List<Integer> seconds) {
        if (first == null || seconds == null || seconds.size() != countOne(first)) {
            return false;
        }
        return true;
    }

    public static boolean withFilter(int filter, int bit) {
        return (filter & bit) != 0;
    }

    /**
     * Clears the lowest set bit on each pass, so the loop runs once per 1 bit: 0b1010 takes two
     * passes, and GET_ALL counts 32.
     */
    private static int countOne(int num) {
        int count = 0;
        while (num != 0) {
            count++;
            num &= num - 1;
        }
        return count;
    }

    /**
     * ORs the bits in without touching any second-level slot, so a newly added bit reads back a
     * second level of 0 until one is set.
     */
    public void addFirstLevelFilter(int first) {
        mFirstLevel |= first;
    }

    /**
     * Does nothing unless first has exactly one bit set, and the slot index is that bit's
     * position.
     */
    public void addSecondLevelFilter(int first, int second) {
        if (countOne(first) == 1) {
            mSecondLevels[Integer.numberOfTrailingZeros(first)] |= second;
        }
    }

    public int getFirstLevel() {
        return mFirstLevel;
    }

    /**
     * Maps the set bits of {@code first} to the matching PackageManager flags.
     */
    public int getPackageManagerFlags(int first) {
        // Only bits 0 to 10 are examined, since the table has 11 entries, and entries 0 and 1 are
        // zero. For example, GET_ACTIVITIES is bit 2 and yields GET_FLAGS[2], which is 1.
        int flags = 0;
        for (int i = 0; i < GET_FLAGS.length; i++) {
            if (withFilter(first, 1 << i)) {
                flags |= GET_FLAGS[i];
            }
        }

        Log.e(TAG, "flags: " + flags + ", first: " + first);
        return flags;
    }

    /**
     * Returns 0 when first has zero or several bits set, the same value an unset slot gives.
     */
    public int getSecondLevel(int first) {
        if (countOne(first) != 1) {
            return 0;
        } else {
            return mSecondLevels[Integer.numberOfTrailingZeros(first)];
        }
    }

    /**
     * Returns the internal array itself, so writes into it change this filter.
     */
    public int[] getSecondLevels() {
        return mSecondLevels;
    }

    public boolean hasFirstLevelFilter(int filter) {
        return withFilter(getFirstLevel(), filter);
    }

    public boolean hasSecondLevelFilter(int first, int second) {
        return withFilter(getSecondLevel(first), second);
    }

    public void setFirstLevelFilter(int first) {
        mFirstLevel = first;
    }

    public void setSecondLevelFilter(int first, int second) {
        if (countOne(first) == 1) {
            mSecondLevels[Integer.numberOfTrailingZeros(first)] = second;
        }
    }

    /**
     * Lists only non-zero slots in slot order and removes the trailing space, so first 0b101 with
     * seconds 3 and 4 gives "first: 101, seconds: 11 100".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("first: ").append(Integer.toBinaryString(mFirstLevel));

        sb.append(", ").append("seconds: ");

        for (int second : mSecondLevels) {
            if (second != 0) {
                sb.append(Integer.toBinaryString(second)).append(" ");
            }
        }

        if (sb.toString().endsWith(" ")) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }
}
