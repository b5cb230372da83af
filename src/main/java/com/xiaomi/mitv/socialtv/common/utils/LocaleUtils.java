package com.xiaomi.mitv.socialtv.common.utils;

import com.xiaomi.mitv.phone.remotecontroller.utils.PinyinUtil;

import java.util.Locale;

/**
 * Sort keys for names in the phone's language: Chinese characters sort by their pinyin.
 */
public final class LocaleUtils {
    private static final LocaleUtils INSTANCE = new LocaleUtils();

    private LocaleUtils() {
    }

    public static LocaleUtils getIntance() {
        return INSTANCE;
    }

    public String getSortKey(String name) {
        String pinyin = PinyinUtil.toPinyin(name);
        return (pinyin == null ? name : pinyin).toUpperCase(Locale.ROOT);
    }
}
