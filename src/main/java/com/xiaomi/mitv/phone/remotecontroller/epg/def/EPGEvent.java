/*
 * Represents one programme airing on a channel; it is built from an EPG Event or from JSON and
 * written back to JSON. bookKey combines the start time and channel number as startTime * 1000 +
 * number. When the event's own number does not parse, setDefaultBookKey looks up the channel by
 * name in the EPG manager's channel list. equals treats two events as the same airing when the
 * channel names match and both times lie within 60 of each other.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EPGEvent {
    public static final String KEY_BOOKED_INTENT_ID = "bookIntentId";
    public static final String KEY_BOOKED_NUMBER = "number";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_EPISODE = "episode";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_POSTER = "poster";
    public static final String KEY_PROGRAM_ID = "programId";
    public static final String KEY_START_TIME = "startTime";
    private static final String TAG = EPGEvent.class.getCanonicalName();
    public String channel;
    public int episode;
    public int id;
    public long startTime;
    public long endTime;
    public String name;
    /**
     * -1 marks no value for both fields. bookKey keeps -1 when neither the event's number nor a
     * matching channel's number parses.
     */
    public int bookedIntentId = -1;
    public long bookKey = -1;
    public String number;
    public String program;
    public String poster;

    public EPGEvent() {
    }

    public EPGEvent(Event aEvent) {
        if (aEvent != null) {
            this.id = aEvent._id;
            this.name = aEvent.name;
            this.startTime = aEvent.start;
            this.endTime = aEvent.end;
            this.channel = aEvent.channel;
            this.bookedIntentId = -1;
            this.number = aEvent.number;
            this.episode = aEvent.episode;
            this.program = aEvent.program;
            this.poster = aEvent.poster;
            try {
                // For example, startTime 5000 and number "12" give 5000012. A null or non-numeric
                // number falls back to the channel list.
                this.bookKey = (this.startTime * 1000) + Integer.parseInt(this.number);
            } catch (Exception e) {
                setDefaultBookKey();
            }
        }
    }

    /**
     * Gives the same key as the constructor from the values passed in, without changing bookKey.
     * It returns -1 when number does not parse, with no channel-list fallback.
     */
    public long calculateBookKey(final long startTime, final String number) {
        long tempKey = -1;
        long temp = startTime * 1000;
        try {
            tempKey = temp + Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tempKey;
    }

    /**
     * Channel names compare case-insensitively, and start and end may each differ by up to 60 in
     * the units of startTime. The other event's channel must not be null. Any argument that is not
     * an EPGEvent, including null, gives false.
     */
    public boolean equals(Object O) {
        if (O instanceof EPGEvent) {
            EPGEvent item2 = (EPGEvent) O;
            if (item2.channel.equalsIgnoreCase(this.channel) && Math.abs(item2.startTime - this.startTime) <= 60 && Math.abs(item2.endTime - this.endTime) <= 60) {
                return true;
            }
        } else {
            return super.equals(O);
        }
        return false;
    }

    /**
     * An empty number is written as "", which parseFromJSONObject reads back as unparseable and so
     * triggers the channel-list fallback. A null name, channel or program is dropped by
     * JSONObject.put, and reading then stops at that missing key.
     */
    public JSONObject getJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", this.id);
            object.put("name", this.name);
            object.put("startTime", this.startTime);
            object.put("endTime", this.endTime);
            object.put("channel", this.channel);
            object.put("programId", this.program);
            object.put("bookIntentId", this.bookedIntentId);

            if (TextUtils.isEmpty(this.number)) {
                object.put("number", "");
            } else {
                object.put("number", this.number);
            }
            object.put("episode", this.episode);
            if (TextUtils.isEmpty(this.poster)) {
                object.put("poster", "");
            } else {
                object.put("poster", this.poster);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "getJSONObject exception");
        }
        return object;
    }

    /**
     * Reads keys in order and stops at the first missing or mistyped one, keeping the earlier
     * assignments. Only number is optional, and it becomes null when absent. bookKey is computed
     * before programId, bookIntentId, episode and poster, so it is set even when those are
     * missing.
     */
    public void parseFromJSONObject(JSONObject object) {
        if (object != null) {
            try {
                this.id = object.getInt("id");
                this.name = object.getString("name");
                this.startTime = object.getLong("startTime");
                this.endTime = object.getLong("endTime");
                this.channel = object.getString("channel");
                try {
                    this.number = object.getString("number");
                } catch (Exception e) {
                    this.number = null;
                }
                try {
                    this.bookKey = (this.startTime * 1000) + Integer.parseInt(this.number);
                } catch (Exception e) {
                    setDefaultBookKey();
                }
                this.program = object.getString("programId");
                this.bookedIntentId = object.getInt("bookIntentId");
                this.episode = object.getInt("episode");
                this.poster = object.getString("poster");
            } catch (JSONException e2) {
                e2.printStackTrace();
                Log.e(TAG, "parseFromJSONObject exception");
            }
        }
    }

    /**
     * The first channel whose name matches this.channel, ignoring case, ends the search, even if
     * its number fails to parse. With no match, bookKey is left unchanged.
     */
    public void setDefaultBookKey() {
        List<Channel> list = ((ChannelManager) AppConfig.getEpgManager()).getChannelList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).name.equalsIgnoreCase(this.channel)) {
                    try {
                        bookKey = (startTime * 1000) + Integer.parseInt(list.get(i).number);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }
}
