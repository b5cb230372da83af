package com.xiaomi.mitv.socialtv.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates of the media service as text, "yyyy-MM-dd HH:mm:ss".
 */
public final class CalendarUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private CalendarUtil() {
    }

    public static Calendar getCalendarFromString(String text) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat(PATTERN, Locale.US).parse(text));
        return calendar;
    }

    public static String getCalendarString(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(millis);
    }
}
