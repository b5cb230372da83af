/*
 * Decodes a play history response whose data array holds one entry per watched item, and encodes
 * it back. Each entry carries a date, a source, a chapter index, a percent and media fields.
 * UserPlayHistory.fromJson hands each element to PlayHistoryItem.fromJson, which reads the media
 * fields through MediaInfo.fromJson from that same element. Items order by calendar day through
 * compareTo, using dates converted by CalendarUtil, and unparsable dates sort first. toJson nests
 * each item's MediaInfo under the mediainfo key.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.utils.CalendarUtil;

import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserPlayHistory {
    public static final String KEY_DATA = "data";
    public static final String KEY_DATE = "date";
    /**
     * Used only when writing. Reading takes the media fields from the item object itself.
     */
    private static final String KEY_MEDIA_INFO = "mediainfo";
    public static final String KEY_CI = "ci";
    public static final String KEY_VIDEO_NAME = "videoname";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_PERCENT = "percent";

    private static final String TAG = "UserPlayHistoryInfos";
    /**
     * Stays null until fromJson succeeds, and fromJson never stores an empty array.
     */
    private PlayHistoryItem[] items;

    /**
     * getItemCount reports -1 for a null array, so every index returns null in that case.
     */
    private PlayHistoryItem getItem(int i) {
        return (i >= 0 && i < getItemCount()) ? items[i] : null;
    }

    /**
     * A missing data key or a non-object element throws, and the catch returns null. An empty
     * array also returns null, logged as data is null. An element that PlayHistoryItem.fromJson
     * rejects becomes a null slot.
     */
    private static UserPlayHistory fromJson(JSONObject json){

        UserPlayHistory historyInfos = null;
        if (json == null) {
            Log.w(TAG, "jsonobject is null");
        } else {
            try {
                JSONArray jsonData = json.getJSONArray(KEY_DATA);
                if (jsonData != null && jsonData.length() > 0) {
                    UserPlayHistory history = new UserPlayHistory();
                    final PlayHistoryItem[] historyItems = new PlayHistoryItem[jsonData.length()];
                    for (int i = 0; i < jsonData.length(); ++i) {
                        historyItems[i] = PlayHistoryItem.fromJson(jsonData.getJSONObject(i));
                    }
                    history.setItems(historyItems);
                    historyInfos = history;
                } else {
                    Log.w(TAG, "data is null");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return historyInfos;
    }

    private void setItems(PlayHistoryItem[] items) {
        this.items = items;
    }

    private PlayHistoryItem[] getItems() {
        return items;
    }

    /**
     * Returns -1 rather than 0 for a null array. toJson tests with > 0 and getItem uses it as an
     * upper bound, and both treat -1 as empty.
     */
    private int getItemCount() {
        return this.items == null ? -1 : this.items.length;
    }

    /**
     * Returns an empty object when there are no items. Otherwise data holds one entry per slot,
     * with null slots kept as null.
     */
    private JSONObject toJson(){
        final JSONObject json = new JSONObject();
        try {
            if (getItemCount() > 0) {
                JSONArray jsonData = new JSONArray();

                for (PlayHistoryItem item : this.items) {
                    jsonData.put(item == null ? null : item.toJson());
                }
                json.put(KEY_DATA, jsonData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }

    /**
     * Implements raw Comparable, so compareTo takes Object and casts it. Passing any other type
     * throws ClassCastException.
     */
    public static final class PlayHistoryItem implements Comparable {
        public String date;
        public MediaInfo mediaInfo;
        private int chapterIndex;
        private String source;
        private float percent;

        /**
         * fromJson replaces the date, source, chapter index and percent before returning an item,
         * because all four keys are required there.
         */
        private PlayHistoryItem() {
            this.date = "";
            this.chapterIndex = 1;
            this.source = "-1";
            this.percent = 0;
        }

        /**
         * Orders by calendar day only, comparing year, then month, then day of month, and ignoring
         * time of day. Day 2 against day 1 of the same month returns 1. A null argument returns 1.
         * A date that fails to parse gives a null calendar, which sorts before any parsed date,
         * and two unparsable dates compare equal.
         */
        private int compareDate(PlayHistoryItem item) {
            final PlayHistoryItem rhs = item;
            if (rhs != null) {
                Calendar thisCal= this.getCalendar();
                Calendar rhsCal = rhs.getCalendar();

                if ( thisCal == null || rhsCal == null ) {
                    if ( thisCal == null && rhsCal != null)
                        return -1;
                    if ( thisCal != null && rhsCal == null)
                        return 1;
                    // else both are null, we treat equal now.
                } else {
                    int thisY = thisCal.get(Calendar.YEAR);
                    int thisM = thisCal.get(Calendar.MONTH);
                    int thisD = thisCal.get(Calendar.DATE);
                    int rhsY = rhsCal.get(Calendar.YEAR);
                    int rhsM = rhsCal.get(Calendar.MONTH);
                    int rhsD = rhsCal.get(Calendar.DATE);

                    if (thisY < rhsY) {
                        return -1;
                    } else if (thisY > rhsY) {
                        return 1;
                    } else if (thisM < rhsM) {
                        return -1;
                    } else if (thisM > rhsM) {
                        return 1;
                    } else if (thisD < rhsD) {
                        return -1;
                    } else if (thisD > rhsD) {
                        return 1;
                    }
                }
            } else {
                return 1;
            }

            return 0;
        }

        /**
         * Applies the same day-level ordering as compareDate to two calendars directly. A null
         * calendar sorts first, and two nulls compare equal.
         */
        private static int compareCalendars(Calendar lhs, Calendar rhs) {
            if ( lhs != null || rhs != null) {
                if ( lhs == null && rhs != null)
                    return -1;
                if ( lhs != null && rhs == null)
                    return 1;

                int lhsY = lhs.get(Calendar.YEAR);
                int lhsM = lhs.get(Calendar.MONTH);
                int lhsD = lhs.get(Calendar.DATE);
                int rhsY = rhs.get(Calendar.YEAR);
                int rhsM = rhs.get(Calendar.MONTH);
                int rhsD = rhs.get(Calendar.DATE);

                if (lhsY < rhsY) {
                    return -1;
                } else if (lhsY > rhsY) {
                    return 1;
                } else if (lhsM < rhsM) {
                    return -1;
                } else if (lhsM > rhsM) {
                    return 1;
                } else if (lhsD < rhsD) {
                    return -1;
                } else if (lhsD > rhsD) {
                    return 1;
                }
            }

            return 0;
        }
        /**
         * date, source, ci and percent are all required, and a missing one throws so the result is
         * null. percent is read with getString, which coerces a JSON number to text, and then
         * parsed by Float.valueOf, so both 0.5 and "0.5" work. Unparsable text raises
         * NumberFormatException, which also yields null.
         */
        public static PlayHistoryItem fromJson(JSONObject json) {
            PlayHistoryItem info = null;
            if (json == null) {
                Log.w(TAG, "jsonobject is null");
            } else {
                try {
                    PlayHistoryItem item = new PlayHistoryItem();
                    // json is non-null here, so MediaInfo.fromJson always returns an object, with
                    // defaults for any media keys the entry lacks.
                    final MediaInfo mediaInfo = MediaInfo.fromJson(json);
                    final String date = json.getString(KEY_DATE);
                    final String source = json.getString(KEY_SOURCE);
                    final int chapterIndex = json.getInt(KEY_CI);
                    final float percent = Float.valueOf(json.getString(KEY_PERCENT));
                    item.setChapterIndex(chapterIndex);
                    item.setSource(source);
                    item.setDate(date);
                    item.setMediaInfo(mediaInfo);
                    item.setPercent(percent);

                    info = item;
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            return info;
        }

        private void setPercent(float percent) {
            this.percent = percent;
        }

        private void setChapterIndex(int chapterIndex) {
            this.chapterIndex = chapterIndex;
        }

        private void setMediaInfo(MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }

        private void setDate(String date) {
            this.date = date;
        }

        private MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        private void setSource(String source) {
            this.source = source;
        }

        private String getDate() {
            return MediaUtils.nullToEmpty(date);
        }

        /**
         * Recomputed from the date string on every call. A ParseException gives null, which
         * compareDate orders first.
         */
        private Calendar getCalendar() {
            Calendar calendar;
            try {
                calendar = CalendarUtil.getCalendarFromString(MediaUtils.nullToEmpty(date));
            } catch (ParseException e) {
                e.printStackTrace();
                calendar = null;
            }
            return calendar;
        }

        private int getChapterIndex() {
            return chapterIndex;
        }

        private String getSource() {
            return MediaUtils.nullToEmpty(source);
        }

        private float getPercent() {
            return percent;
        }

        /**
         * Stores the MediaInfo object itself under mediainfo. percent widens to double, and a NaN
         * percent, which Float.valueOf accepts, makes put throw. The catch then returns the object
         * without the percent key.
         */
        public final JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put(KEY_MEDIA_INFO, mediaInfo);
                json.put(KEY_DATE, MediaUtils.nullToEmpty(date));
                json.put(KEY_CI, chapterIndex);
                json.put(KEY_SOURCE, MediaUtils.nullToEmpty(source));
                json.put(KEY_PERCENT, percent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        /**
         * Delegates to compareDate, so sorting items by natural order puts earlier days first.
         */
        @Override
        public final int compareTo(Object another) {
            return compareDate((PlayHistoryItem) another);
        }

        @Override
        public final String toString() {
            return toJson().toString();
        }
    }
}
