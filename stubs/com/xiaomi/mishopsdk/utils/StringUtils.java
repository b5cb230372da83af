/* Stand-in for the outside shop SDK's string helper (com.xiaomi.mishopsdk): called members only. */
package com.xiaomi.mishopsdk.utils;

public final class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
