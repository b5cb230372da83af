/*
 * Wraps one UserPlayHistory.PlayHistoryItem as a HistoryNode and derives everything from its date
 * string, read as empty when null. compareTo and getRelativeDay parse that string with
 * CalendarUtil. compareDays then compares only year, month and day, so two entries on the same day
 * are equal whatever their times. getRelativeDay labels a date as today, yesterday or the day
 * before from the device clock, and isRelativeDay recognises exactly those label objects.
 */
package com.xiaomi.mitv.phone.remotecontroller.common.history;

import android.text.TextUtils;

import com.xiaomi.mitv.socialtv.common.net.media.MediaInfo;
import com.xiaomi.mitv.socialtv.common.net.media.MediaUtils;
import com.xiaomi.mitv.socialtv.common.net.media.UserPlayHistory;
import com.xiaomi.mitv.socialtv.common.utils.CalendarUtil;

import java.text.ParseException;
import java.util.Calendar;

public final class RelativeDateNode implements HistoryNode {

    private static final String tag = "HistoryClusterNode";
    /**
     * These three labels are the only non-empty values getRelativeDay returns. isRelativeDay
     * matches them by reference.
     */
    private static final String todayLabel = "今天";
    private static final String yesterdayLabel = "昨天";
    private static final String dayBeforeYesterdayLabel = "前天";

    private final UserPlayHistory.PlayHistoryItem source;

    private RelativeDateNode(UserPlayHistory.PlayHistoryItem source) {
        this.source = source;
    }

    /**
     * Parses this node's date and the other node's getTimeString. If either fails to parse, the
     * result stays 0, so an unparseable entry compares equal to any other.
     */
    private int compareWith(HistoryNode node) {
        int compareResult = 0;
        try {
            Calendar current = CalendarUtil.getCalendarFromString(MediaUtils.nullToEmpty(source.date));
            Calendar another = CalendarUtil.getCalendarFromString(node.getTimeString());
            compareResult = compareDays(current, another);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return compareResult;
    }

    // Compares by calendar day only, ignoring the time of day
    private static int compareDays(Calendar current, Calendar another) {
        int result = -1;
        String currentTime = current.getTime().toString();
        String anotherTime = another.getTime().toString();

        new StringBuilder().append("curent:").append(currentTime).append(", another: ").append(anotherTime);

        final int currentYear = current.get(Calendar.YEAR);
        final int currentMonth = current.get(Calendar.MONTH);
        final int currentDay = current.get(Calendar.DATE);

        final int anotherYear = another.get(Calendar.YEAR);
        final int anotherMonth = another.get(Calendar.MONTH);
        final int anotherDay = another.get(Calendar.DATE);

        // Fields are compared from year down to day, and the time of day is ignored. For example,
        // the same day at 08:00 and at 23:00 gives 0, while an earlier month gives -1 whatever the
        // day.
        if (currentYear < anotherYear) {
            result = -1;
        } else if (currentYear > anotherYear) {
            result = 1;
        } else if (currentMonth < anotherMonth) {
            result = -1;
        } else if (currentMonth > anotherMonth) {
            result = 1;
        } else if (currentDay < anotherDay) {
            result = -1;
        } else if (currentDay > anotherDay) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * Returns the text before the first space, trimmed. Input with no space comes back whole. An
     * empty or null input gives an empty string, and so does input starting with a space, because
     * split's first piece is then empty.
     */
    private static String extractDatePart(String date) {
        String datePart = "";
        if (TextUtils.isEmpty(date)) {
            return datePart;
        }

        String[] dateAndtime = date.split(" ");
        if (dateAndtime != null && dateAndtime.length > 0) {
            datePart = dateAndtime[0].trim();
        }
        return datePart;
    }

    private UserPlayHistory.PlayHistoryItem getSource() {
        return source;
    }

    @Override
    public final String getRelativeDay() {
        String result = "";

        try {
            String dateString = MediaUtils.nullToEmpty(source.date);
            Calendar current = CalendarUtil.getCalendarFromString(dateString);
            // Yesterday and the day before are the current time with DAY_OF_MONTH reduced.
            // Calendar.add carries the change across month and year borders.
            Calendar today = Calendar.getInstance();
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DAY_OF_MONTH, -1);
            Calendar dayBeforeYesterday = Calendar.getInstance();
            dayBeforeYesterday.add(Calendar.DAY_OF_MONTH, -2);
            // Checked in the order today, yesterday, day before. Any other day, including a future
            // one, gives an empty string.
            if (compareDays(current, today) == 0) {
                result = todayLabel;
            } else if (compareDays(current, yesterday) == 0) {
                result = yesterdayLabel;
            } else if (compareDays(current, dayBeforeYesterday) == 0) {
                result = dayBeforeYesterdayLabel;
            } else {
                result = "";
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public final boolean isRelativeDay(String day) {
        // Uses ==, so only the label constants themselves match, and equal text built elsewhere
        // returns false. A value from getRelativeDay passes because it is one of these constants.
        if (todayLabel == day) {
            return true;
        }

        if (yesterdayLabel == day) {
            return true;
        }

        if (dayBeforeYesterdayLabel == day) {
            return true;
        }

        return false;
    }

    @Override
    public final String getDate() {
        String date = MediaUtils.nullToEmpty(source.date);
        // The date part is whatever comes before the first space of the stored string.
        return extractDatePart(date);
    }

    @Override
    public final String getTimeString() {
        return MediaUtils.nullToEmpty(source.date);
    }

    @Override
    public final int compareTo(HistoryNode node) {
        // Orders by calendar day only: a negative result means this node's day is earlier than the
        // other's.
        return compareWith(node);
    }

    @Override
    public final MediaInfo getCluster() {
        return source.mediaInfo;
    }

}
