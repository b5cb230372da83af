package com.xiaomi.mitv.phone.remotecontroller.utils;

import android.icu.text.Transliterator;

/** Pinyin of Chinese names, for sorting brands and line-ups by letter ("北京" gives "beijing"). */
public final class PinyinUtil {
    private static Transliterator transliterator;

    public static synchronized String toPinyin(String text) {
        if (text == null) {
            return null;
        }
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator.transliterate(text).replace(" ", "");
    }

    /** Null-safe equality of two strings. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
