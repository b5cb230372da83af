/*
 * Turns an episode's Date into short readable phrases relative to the current clock: minutes or
 * hours before or after now, today, yesterday or tomorrow, a weekday name, or a locale date. Each
 * method reads System.currentTimeMillis once and compares it with the episode through Calendar
 * fields. The long and interval forms also add the time, formatted with the device time format
 * from SensySDK's Context. The static daysOfWeek map, filled once in the static block, names
 * weekdays for events in the coming week; apart from it no state is kept, so calls may come in any
 * order.
 */
package co.ralderia.sensy;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PrettyTime {

    /**
     * Maps Calendar.DAY_OF_WEEK values (SUNDAY through SATURDAY) to English names; written only in
     * the static block and only read afterwards.
     */
    private static HashMap<Integer, String> daysOfWeek;

    // 9:15 AM
    public static String humanizedAbsoluteTime(Date episodeTime) {
        // Fixed 12-hour pattern with a zero-padded hour, e.g. 09:15 AM, in the default locale; a
        // new formatter per call means no instance is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("hh:mm a");
        return format.format(episodeTime);
    }

    /**
     * Chooses one relative phrase and always adds absoluteTime after a comma; the past and future
     * branches follow the same ladder: under 2 minutes, under 3 hours, same day, adjacent day,
     * then a date or weekday.
     */
    public static String humanizedLongTime(Date episodeTime) {
        long episodeTimeMS = episodeTime.getTime();
        long currentTimeMS = System.currentTimeMillis();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTimeMS);

        Calendar episode = Calendar.getInstance();
        episode.setTime(episodeTime);


        Context context = SensySDK.getContext();
        // getTimeFormat follows the device 12/24-hour setting, so this text can differ from
        // humanizedAbsoluteTime.
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String absoluteTime = timeFormat.format(episodeTime);

        // Both values are truncated: a gap of 179.9 minutes gives diffInMinutes 179 and
        // diffInHours 2.
        long diffInMinutes = Math.abs(currentTimeMS - episodeTimeMS) / (60 * 1000);
        long diffInHours  = Math.abs(currentTimeMS - episodeTimeMS) / (60 * 60 * 1000);

        // A negative difference means the episode is already past; an exact match (0) goes to the
        // future branch, where it reads "Just now".
        if (episodeTimeMS - currentTimeMS < 0) {
            if (diffInMinutes < 2) { // < 2 mins
                return "Just now, " + absoluteTime;
            } else if (diffInHours < 3) { // < 3 hours
                // Example: 150 minutes ago gives diffInHours 2 and remainder 30, so "2 hour 30
                // minutes ago, <time>"; exactly 120 minutes gives remainder 0 and "2 hour ago,
                // <time>".
                long remainderMinutes = diffInMinutes % 60;
                if (diffInHours == 0) {
                    return diffInMinutes + " minutes ago, " + absoluteTime;
                } else if (remainderMinutes == 0) {
                    return diffInHours + " hour ago, " + absoluteTime;
                } else {
                    return diffInHours + " hour " + remainderMinutes + " minutes ago, " + absoluteTime;
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            // Reached only when the gap is at least 3 hours; both day of year and year must match
            // for "Earlier today".
            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return "Earlier today, " + absoluteTime;
            }

            // Moves the copy of now back one day and compares only its day-of-year field with the
            // episode's.
            calendar.roll(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday, " + absoluteTime;
            }

            // Anything older falls back to the device's short date format plus the time.
            String dateString = android.text.format.DateFormat.getDateFormat(context).format(episodeTime);
            return dateString + ", " + absoluteTime;
        } else {
            if (diffInMinutes < 2) { // < 2 mins
                return "Just now, " + absoluteTime;
            } else if (diffInHours < 3) { // < 3 hours
                long remainderMinutes = diffInMinutes % 60;
                if (diffInHours == 0) {
                    return "In " + diffInMinutes + " minutes, " + absoluteTime;
                } else if (remainderMinutes == 0) {
                    return "In " + diffInHours + " hour, " + absoluteTime;
                } else {
                    return "In " + diffInHours + " hour " + remainderMinutes + " minutes, " + absoluteTime;
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return "Today, " + absoluteTime;
            }

            // Moves the copy of now forward one day to test for tomorrow.
            calendar.roll(Calendar.DAY_OF_YEAR, 1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Tomorrow, " + absoluteTime;
            }
            // within a week


            calendar.setTimeInMillis(currentTimeMS);
            // These steps reset the copy to midnight at the start of today and then add 7 days,
            // giving a cutoff of midnight a week ahead.
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            // Example: now is Monday 15:00, so the cutoff is next Monday 00:00; an episode on
            // Sunday at 20:00 is before it and shows "Sunday, <time>".
            if (calendar.after(episode)) {
                return daysOfWeek.get(episode.get(Calendar.DAY_OF_WEEK)) + ", " + absoluteTime;

            }
            String dateString = android.text.format.DateFormat.getDateFormat(context).format(episodeTime);
            return dateString + ", " + absoluteTime;
        }
    }

    /**
     * Same ladder as humanizedLongTime but without the trailing time, with a 2-hour rather than
     * 3-hour window for relative text and a lowercase "in"; e.g. 100 minutes ahead gives
     * diffInHours 1, remainder 40, so "in 1 hour 40 minutes".
     */
    public static String humanizedShortTime(Date episodeTime) {
        long episodeTimeMS = episodeTime.getTime();
        long currentTimeMS = System.currentTimeMillis();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTimeMS);

        Calendar episode = Calendar.getInstance();
        episode.setTime(episodeTime);


        long diffInMinutes = Math.abs(currentTimeMS - episodeTimeMS) / (60 * 1000);
        long diffInHours  = Math.abs(currentTimeMS - episodeTimeMS) / (60 * 60 * 1000);

        if (episodeTimeMS - currentTimeMS < 0) {
            if (diffInMinutes < 2) { // < 2 mins
                return "Just now";
            } else if (diffInHours < 2) { // < 2 hours
                long remainderMinutes = diffInMinutes % 60;
                if (diffInHours == 0) {
                    return diffInMinutes + " minutes ago";
                } else if (remainderMinutes == 0) {
                    return diffInHours + " hour ago";
                } else {
                    return diffInHours + " hour " + remainderMinutes + " minutes ago";
                }
            }


            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return "Earlier today";
            }

            calendar.roll(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday";
            }

            // The Context is fetched only here, for dates older than yesterday.
            Context context = SensySDK.getContext();
            return android.text.format.DateFormat.getDateFormat(context).format(episodeTime);
        } else {
            if (diffInMinutes < 2) { // < 2 mins
                return "Just now";
            } else if (diffInHours < 2) { // < 2 hours
                long remainderMinutes = diffInMinutes % 60;
                if (diffInHours == 0) {
                    return "in " + diffInMinutes + " minutes";
                } else if (remainderMinutes == 0) {
                    return "in " + diffInHours + " hour";
                } else {
                    return "in " + diffInHours + " hour " + remainderMinutes + " minutes";
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return "Today";
            }

            calendar.roll(Calendar.DAY_OF_YEAR, 1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Tomorrow";
            }
            // within a week


            calendar.setTimeInMillis(currentTimeMS);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            if (calendar.after(episode)) {
                return daysOfWeek.get(episode.get(Calendar.DAY_OF_WEEK));
            } else {
                Context context = SensySDK.getContext();
                return android.text.format.DateFormat.getDateFormat(context).format(episodeTime);
            }
        }
    }

    static {
        // Runs once when the class loads, so the map is filled before any method can look up a
        // weekday.
        daysOfWeek = new HashMap<>();
        daysOfWeek.put(Calendar.SUNDAY, "Sunday");
        daysOfWeek.put(Calendar.MONDAY, "Monday");
        daysOfWeek.put(Calendar.TUESDAY, "Tuesday");
        daysOfWeek.put(Calendar.WEDNESDAY, "Wednesday");
        daysOfWeek.put(Calendar.THURSDAY, "Thursday");
        daysOfWeek.put(Calendar.FRIDAY, "Friday");
        daysOfWeek.put(Calendar.SATURDAY, "Saturday");
    }

    /**
     * Returns "start - end" times, with a day label before them unless the episode is today or
     * began under 3 hours ago; unlike the other methods it never uses minute or hour counts.
     */
    public static String humanizedTimeInterval(Date episodeStart, long durationMinutes) {
        long episodeTimeMS = episodeStart.getTime();
        long currentTimeMS = System.currentTimeMillis();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(currentTimeMS);

        Calendar episode = Calendar.getInstance();
        episode.setTime(episodeStart);


        Context context = SensySDK.getContext();
        java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
        String absoluteTime = timeFormat.format(episodeStart);

        // A clone is changed so episodeStart itself is not modified; end = start + durationMinutes
        // × 60000, e.g. 20:00 with 90 minutes ends at 21:30.
        Date episodeEnd = (Date) episodeStart.clone();
        episodeEnd.setTime(episodeStart.getTime() + (1000 * 60 * durationMinutes));
        String endAbsoluteTime = timeFormat.format(episodeEnd);

        if (episodeTimeMS - currentTimeMS < 0) {
            long diffInHours = Math.abs(currentTimeMS - episodeTimeMS) / (60 * 60 * 1000);
            // A past start under 3 hours ago gets no day label, whatever its calendar date.
            if (diffInHours < 3) { // < 3 hours
                return absoluteTime + " - " + endAbsoluteTime;
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return absoluteTime + " - " + endAbsoluteTime;
            }

            calendar.roll(Calendar.DAY_OF_YEAR, -1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Yesterday, " + absoluteTime + " - " + endAbsoluteTime;
            }

            String dateString = android.text.format.DateFormat.getDateFormat(context).format(episodeStart);
            return dateString + ", " + absoluteTime + " - " + endAbsoluteTime;
        } else {
            // The future branch has no "Just now" or relative case and goes straight to the
            // same-day check.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTimeMS);

            if (now.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)
                    && now.get(Calendar.YEAR) == episode.get(Calendar.YEAR)) {
                return absoluteTime + " - " + endAbsoluteTime;
            }

            calendar.roll(Calendar.DAY_OF_YEAR, 1);
            if (calendar.get(Calendar.DAY_OF_YEAR) == episode.get(Calendar.DAY_OF_YEAR)) {
                return "Tomorrow, " + absoluteTime + " - " + endAbsoluteTime;
            }
            // within a week


            calendar.setTimeInMillis(currentTimeMS);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            // Rolls the midnight copy by 7 days of year to get the cutoff for showing a weekday
            // name.
            calendar.roll(Calendar.DAY_OF_YEAR, 7);

            if (calendar.after(episode)) {
                return daysOfWeek.get(episode.get(Calendar.DAY_OF_WEEK)) + ", " + absoluteTime + " - " + endAbsoluteTime;
            } else {
                String dateString = android.text.format.DateFormat.getDateFormat(context).format(episodeStart);
                return dateString + ", " + absoluteTime + " - " + endAbsoluteTime;
            }
        }
    }
}
