/*
 * Computes local-time calendar values relative to today: formatted dates, day boundaries in epoch
 * milliseconds, the weekday sequence starting today, and day differences. Each call builds a fresh
 * Calendar and SimpleDateFormat in the default time zone, so calls share no state.
 */
package com.xiaomi.mitv.phone.remotecontroller.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateUtils {
    /**
     * A negative offset counts into the past; for example, -1 gives yesterday as yyyy-MM-dd.
     */
    private static String formatDate(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }


    private static long getPrimeTimeMillis(int dayOffset) {
        long startOfDay = getStartOfDayMillis(dayOffset);
        // Adds 18 hours to local midnight of the offset day, which is 18:00 on that day unless a
        // daylight-saving change falls in between.
        return 18 * 3600 * 1000L + startOfDay;
    }

    public static String formatDateTime(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);

        return (new SimpleDateFormat("yyyy-MM-dd HH:mm")).format(calendar.getTime());
    }

    public static String formatDuration(long millis) {
        // Durations over 24 hours give an empty string. Seconds are dropped; for example,
        // 3,900,000 ms is 3900 s, which is 1 hour and 5 minutes, giving 1:05.
        if (millis > 24 * 3600 * 1000L) {
            return "";
        }

        StringBuilder builder = new StringBuilder(16);
        int seconds = (int) millis / 1000;
        int hour = seconds / 3600;
        int minute = (seconds - (hour * 3600)) / 60;

        if (minute < 10) {
            builder.append(hour).append(":").append("0").append(minute);
        } else {
            builder.append(hour).append(":").append(minute);
        }

        return builder.toString();
    }

    public static long getStartOfDayMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        // A day past the month's end relies on the lenient Calendar rolling over; for example, day
        // 29 plus 3 in a 30-day month becomes day 2 of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
                + dayOffset);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getEndOfDayMillis(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH)
                + dayOffset);
        // Last millisecond of the day, so the range from getStartOfDayMillis up to this value
        // covers the whole day inclusively.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    public static int[] getWeekDays() {
        Calendar calendar = Calendar.getInstance();
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        int days[] = new int[7];
        // Wraps from SATURDAY (7) to SUNDAY (1); on a Thursday (5) the result is 5,6,7,1,2,3,4.
        for (int i = 0; i < 7; i++) {
            days[i] = dayOfWeek;
            dayOfWeek++;
            if (dayOfWeek > Calendar.SATURDAY) {
                dayOfWeek = Calendar.SUNDAY;
            }
        }
        return days;
    }

    private static int daysFromToday(Date epgTime) {
        Calendar epgDate = Calendar.getInstance();
        epgDate.setTime(epgTime);

        Calendar today = Calendar.getInstance();

        // Compares local day numbers, not elapsed time, so 23:59 today and 00:01 tomorrow are one
        // day apart.
        return (int) (localDay(epgDate) - localDay(today));
    }

    private static long localDay(Calendar calendar) {
        // Adding the zone and DST offsets turns UTC millis into local wall-clock millis before
        // dividing by a day; Math.floor keeps pre-epoch times on the correct day.
        long localMillis = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET)
                + calendar.get(Calendar.DST_OFFSET);
        return (long) Math.floor(localMillis / (24 * 3600 * 1000.0));
    }
}
