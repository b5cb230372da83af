/*
 * Small array helpers: copying an array into a list without its null entries, and a linear search
 * for a string using equals.
 */
package com.xiaomi.mitv.phone.assistant.utils;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtils {
    /**
     * Always returns a new list; a null array yields an empty list, and null elements are skipped
     * while the rest keep their order.
     */
    private static <T> List<T> toNonNullList(T[] array) {
        List<T> result = new ArrayList<T>();

        if (array != null) {
            for (T t : array) {
                if (t != null) {
                    result.add(t);
                }
            }
        }

        return result;
    }

    public static boolean containsString(String[] array, String key) {
        boolean found = false;
        if (null != array && array.length > 0) {
            int size = array.length;
            for (int i = 0; i < size; i++) {
                // Calls equals on key, so a null key throws once the array is non-empty; the loop
                // stops at the first match.
                if (key.equals(array[i])) {
                    found = true;
                    break;
                }
            }
        }

        return found;
    }

}
