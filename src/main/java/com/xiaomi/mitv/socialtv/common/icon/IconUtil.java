/*
 * Rewrites icon addresses between thumbnail and original form using the "_orig" marker placed
 * right before the last dot. toOriginalUrl counts the markers, then adds one, keeps the string as
 * it is, or strips extra markers with removeSuffix until one is left. Each private helper logs a
 * warning on input it cannot handle and returns null or a negative count. Callers pass that null
 * on.
 */
package com.xiaomi.mitv.socialtv.common.icon;

import android.util.Log;

/**
 * 图标工具类，
 */
public final class IconUtil {
    private static final String TAG = "MiTalkIconUtil";

    /**
     * 原图后缀
     */
    public static final String ORIGINAL_SUFFIX = "_orig";

    private IconUtil() {
    }

    /**
     * 统计原图后缀出现的次数
     *
     * @param str     字符串
     * @param pattern 模式字符串
     * @return 失败或无效返回负值小于0, 返回字符串出现的次数
     */
    private static int countOccurrences(String str, String pattern) {
        new StringBuilder("string: ").append(str).append(", pattern string: ").append(pattern);
        if (null == str) {
            Log.w(TAG, "invalid parameters");
            return -1;
        }
        int count = 0;
        int index = 0;
        // The search restarts one character after each hit, so "pic_orig_orig.jpg" yields 2. A
        // null str has already returned -1 before this loop.
        while (true) {
            index = str.indexOf(pattern, index);
            if (-1 == index) {
                break;
            }
            index++;
            count++;
        }
        new StringBuilder().append(String.format("%s count is: ", ORIGINAL_SUFFIX)).append(count);
        return count;
    }

    /**
     * 对字符串添加原图后缀
     *
     * @param thumb 缩略图
     * @return 成功返回原图地址, 失败或有错误返回null
     */
    private static String addSuffix(String thumb) {
        if (null == thumb) {
            Log.w(TAG, "thumb url is null");
            return null;
        }
        StringBuilder builder = new StringBuilder(thumb);
        // The last dot in the whole string is used, not only one in the file name: "pic.jpg" gives
        // lastDot 3 and the result "pic_orig.jpg". A string with no dot returns null.
        int lastDot = builder.lastIndexOf(".");
        new StringBuilder("thumb: ").append(thumb).append(", length: ").append(thumb.length())
                .append(", lastDot: ").append(lastDot);
        if (lastDot < 0 || lastDot >= builder.length()) { // 地址无效
            Log.w(TAG, "thumb url is invalid");
            return null;
        }
        builder.insert(lastDot, ORIGINAL_SUFFIX);
        new StringBuilder("original: ").append(builder.toString());
        return builder.toString();
    }

    /**
     * 从字符串里面去掉从右往左数第一个后缀
     *
     * @param original 字符串
     * @return 成功返回去掉后缀的地址，失败或有错误返回null
     */
    private static String removeSuffix(String original) {
        if (null == original) {
            Log.w(TAG, "original url is null");
            return null;
        }
        StringBuilder builder = new StringBuilder(original);
        int lastDot = builder.lastIndexOf(".");
        new StringBuilder("original: ").append(original).append(", length: ").append(original.length())
                .append(", lastDot: ").append(lastDot);
        // 5 is the length of "_orig", and the marker must end exactly at the last dot. For
        // "pic_orig_orig.jpg" the dot is at 13, so characters 8 to 12 are deleted, leaving
        // "pic_orig.jpg".
        if (lastDot < 5 || lastDot >= builder.length()) {
            Log.w(TAG, "original url is invalid");
            return null;
        }
        if (!ORIGINAL_SUFFIX.equals(builder.substring(lastDot - 5, lastDot))) {
            Log.w(TAG, String.format("original url has no %s", ORIGINAL_SUFFIX));
            return null;
        }
        builder.delete(lastDot - 5, lastDot);
        new StringBuilder("thumb: ").append(builder.toString());
        return builder.toString();
    }

    /**
     * 判断字符串中是否只包括一个原图后缀
     *
     * @param original 原图字符串
     * @return 只包括一个原图后缀返回true, 否则返回false
     */
    private static boolean isSingleSuffixed(String original) {
        return 1 == countOccurrences(original, ORIGINAL_SUFFIX);
    }

    /**
     * 判断字符串中是否包括原图后缀
     *
     * @param thumb 缩略图字符串
     * @return 不包括原图后缀返回true, 否则返回false
     */
    private static boolean hasNoSuffix(String thumb) {
        return 0 == countOccurrences(thumb, ORIGINAL_SUFFIX);
    }

    /**
     * 从字符串中去掉所有分出现的原图后缀
     *
     * @param original 原图地址
     * @return 去掉原图后缀后的缩略图地址, 失败或有错误返回null
     */
    private static String removeAllSuffixes(String original) {
        int count = countOccurrences(original, ORIGINAL_SUFFIX);
        if (count < 0) {
            return null;
        } else if (count == 0) {
            return original;
        } else {
            String thumb = removeSuffix(original);
            // A marker may remain that does not sit right before the last dot. Then removeSuffix
            // returns null, countOccurrences gives -1 for it, and the loop ends returning null.
            while (countOccurrences(thumb, ORIGINAL_SUFFIX) > 0) {
                thumb = removeSuffix(thumb);
            }
            return thumb;
        }
    }

    /**
     * 获取只带一个原图后缀的原图地址
     */
    public static String toOriginalUrl(String thumb) {
        int count = countOccurrences(thumb, ORIGINAL_SUFFIX);
        if (count < 0) {
            return null;
        } else if (count == 0) {
            return addSuffix(thumb);
        } else if (1 == count) {
            return thumb;
        } else {
            // Strips one marker per pass until at most one remains. As in removeAllSuffixes, a
            // marker away from the last dot makes removeSuffix return null, which ends the loop
            // with -1, and null is returned.
            String original = thumb;
            do {
                original = removeSuffix(original);
            } while (countOccurrences(original, ORIGINAL_SUFFIX) > 1);
            return original;
        }
    }
}
