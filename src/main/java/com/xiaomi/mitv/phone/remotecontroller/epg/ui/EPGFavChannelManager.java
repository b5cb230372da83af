/*
 * Keeps favourite-channel state and defines the FavChannel model. FavChannel extends Channel with
 * an owner lineup id, a sort key derived from the channel number and a watch count. It can be
 * built from a Channel, a ",,"-separated string, a JSON object or a Parcel, and it writes itself
 * back to JSON. Static helpers turn JSON arrays into lists or into TreeMaps keyed by sort key or
 * by number, dropping entries that lack a name or number. The outer manager is a lazily created
 * singleton that holds the app context, the shared ChannelManager and the event and favourite
 * lists. It sends an event's channel to the bound device and refreshes favourites from
 * ChannelManager, notifying a callback on change.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.ui;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ChannelManager;
import com.xiaomi.mitv.phone.remotecontroller.utils.StbBindDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EPGFavChannelManager {
    private static final String TAG = EPGFavChannelManager.class.getCanonicalName();

    private static EPGFavChannelManager instance;
    private Context appContext;
    private ChannelManager epgManager;

    Set<String> favChannelIds;

    /**
     * The last favourites list seen by refreshFavChannels, compared with List.equals to detect
     * changes.
     */
    List<FavChannel> favChannels;

    /**
     * Events indexed by list position, as tuneToEvent expects.
     */
    List<Event> events;
    private EPGFavChannelManager(Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to an
        // Activity.
        appContext = context.getApplicationContext();
        epgManager = (ChannelManager)AppConfig.getEpgManager();
        favChannels = new ArrayList<FavChannel>();
        events = new ArrayList<Event>();
    }

    /**
     * Creates the instance on the first call. Later calls ignore their context argument.
     */
    private static EPGFavChannelManager getInstance(Context context) {
        if (instance == null) {
            instance = new EPGFavChannelManager(context);
        }

        return instance;
    }

    /**
     * A Channel with an owner lineup id, a watch count and a sortKey that must be kept in step
     * with number. setNumber, updateFrom and the constructors do this; direct writes to number do
     * not.
     */
    public static class FavChannel extends Channel {
        private static final String KEY_ID = "id";
        private static final String KEY_NAME = "name";
        private static final String KEY_NUMBER = "number";
        private static final String KEY_CUST_NUMBER = "cust_number";
        private static final String KEY_POSTER = "poster";
        private static final String KEY_TYPE = "type";
        private static final String KEY_CODE = "code";
        private static final String KEY_CATEGORY = "category";
        private static final String KEY_WATCH_TIMES = "watch_times";
        /**
         * Limiting the split to four parts keeps any ",," inside the poster within the fourth
         * part.
         */
        private static final int PART_COUNT = 4;
        private final String SEPARATOR = ",,";
        public String ownerId = "";
        public String sortKey = "";
        public int watchTimes = 0;

        public FavChannel() {
            super();
            this._id = "";
            this.name = "";
            this.number = "";
            this.cust_number = "";
            this.poster = "";
            // The owner defaults to the current lineup id, which may be null or empty when no
            // lineup is set.
            this.ownerId = DeviceModelManager.getInstance().lineupId;
            this.sortKey = "";
        }

        /**
         * Copies the Channel fields except watchTimes, which stays 0, and derives sortKey from the
         * number.
         */
        public FavChannel(Channel channel) {
            super();
            this._id = channel._id;
            this.name = channel.name;
            this.number = channel.number;
            this.code = channel.code;
            this.cust_number = channel.cust_number;
            this.poster = channel.poster;
            this.type = channel.type;
            this.category = channel.category;
            this.ownerId = DeviceModelManager.getInstance().lineupId;
            this.sortKey = FavChannel.formatNumber(this.number);
        }


        /**
         * Parses a channel from "ownerId,,name,,number,,poster".
         */
        public FavChannel(String property) {
            // A null or empty string leaves name, number and poster as Channel's constructor set
            // them, with ownerId and sortKey at "".
            super();
            if (property == null || property.isEmpty()) {
                return;
            }

            try {
                // For example, "L1,,News,,,,p.png" splits into L1, News, "" and p.png. The empty
                // number becomes "0", giving sortKey "0000". A string with fewer than four parts,
                // such as "a,,b", throws on indexing and takes the catch path.
                String[] contents = property.split(SEPARATOR, PART_COUNT);
                this.ownerId = contents[0];
                if (this.ownerId.isEmpty()) {
                    this.ownerId = DeviceModelManager.getInstance().lineupId;
                }
                this.name = contents[1];
                this.number = contents[2];
                if(this.number.isEmpty()){
                    this.number = "0";
                }
                this.poster = contents[3];
                this.sortKey = FavChannel.formatNumber(this.number);
            } catch (Exception e) {
                // Fallback: the whole string becomes the name and the number becomes "0". Then the
                // first channel whose name matches it, ignoring case, supplies the poster and
                // number.
                e.printStackTrace();
                this.ownerId = DeviceModelManager.getInstance().lineupId;
                this.name = property;
                this.poster = "";
                this.number = "0";
                this.sortKey = FavChannel.formatNumber(this.number);
                ChannelManager channelManager = (ChannelManager) AppConfig.getEpgManager();
                if (channelManager != null) {
                    List<Channel> channels = channelManager.getChannelList();
                    if (channels == null || channels.size() == 0) {
                        return;
                    }
                    for (Channel channel : channels) {
                        if (channel.name.equalsIgnoreCase(this.name)) {
                            this.poster = channel.poster;
                            this.number = channel.number;
                            this.sortKey = FavChannel.formatNumber(this.number);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Reads keys in order and stops at the first missing required one, keeping the fields set
         * so far. code and watch_times are optional, but a missing code also skips watch_times
         * because it is read first. A missing category array is caught by the outer handler after
         * all other fields are set.
         */
        private FavChannel(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    this._id = jsonObject.getString(KEY_ID);
                    this.name = jsonObject.getString(KEY_NAME);
                    this.number = jsonObject.getString(KEY_NUMBER);
                    this.sortKey = FavChannel.formatNumber(this.number);
                    this.cust_number = jsonObject.getString(KEY_CUST_NUMBER);
                    this.poster = jsonObject.getString(KEY_POSTER);
                    this.type = jsonObject.getInt(KEY_TYPE);
                    try {
                        this.code = jsonObject.getString(KEY_CODE);
                        this.watchTimes = jsonObject.getInt(KEY_WATCH_TIMES);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    JSONArray categoryArray = jsonObject.getJSONArray(KEY_CATEGORY);
                    if (categoryArray != null) {
                        this.category = new String[categoryArray.length()];
                        for (int i = 0; i < categoryArray.length(); ++i) {
                            this.category[i] = categoryArray.getString(i);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Zero-pads integer numbers to four digits, so string order in a TreeMap follows numeric
         * order up to 9999: "7" gives "0007" and "123" gives "0123". Longer numbers are not cut,
         * so "12345" sorts before "2000". Null, empty or non-numeric input gives "0".
         */
        private static String formatNumber(String number) {
            String sortKey = "0";
            if (number == null || number.isEmpty()) {
                sortKey = "0";
            } else {
                try {
                    sortKey = String.format("%04d", (Integer.parseInt(number)));
                } catch (Exception e) {
                    e.printStackTrace();
                    sortKey = "0";
                }
            }
            return sortKey;
        }

        /**
         * Expects "values" to hold a JSON array encoded as a string, as toJsonObject writes it. A
         * null object or any JSON error yields an empty list.
         */
        public static List<Channel> parseChannels(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    String values = jsonObject.getString("values");
                    JSONArray channels = new JSONArray(values);
                    return parseChannelList(channels);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return new ArrayList<Channel>();
        }

        /**
         * Iterates in ascending sort key order. Channels sharing a key keep only the later one:
         * "7" and "007" both map to "0007", and every non-numeric number maps to "0". A JSON error
         * stops the loop and returns the entries parsed so far.
         */
        public static TreeMap<String, FavChannel> mapBySortKey(JSONArray jsonArray) {
            TreeMap<String, FavChannel> map = new TreeMap<String, FavChannel>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FavChannel channel = new FavChannel((JSONObject) jsonArray.get(i));
                    if (channel.isValid()) {
                        map.put(channel.sortKey, channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        /**
         * Keeps list order. ownerId and sortKey are not written, so they are rebuilt on parsing.
         */
        public static JSONArray toJsonArray(List<FavChannel> list) {
            JSONArray array = new JSONArray();
            for (FavChannel favChannel : list) {
                array.put(favChannel.toJson());
            }
            return array;
        }

        /**
         * Output order follows the map's iteration, which is ascending key order for the TreeMaps
         * built here.
         */
        public static JSONArray toJsonArrayFromMap(Map<String, FavChannel> map) {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, FavChannel> entry : map.entrySet()) {
                FavChannel channel = entry.getValue();
                jsonArray.put(channel.toJson());
            }
            return jsonArray;
        }

        /**
         * Keys are the raw number strings, so order is lexicographic ("10" before "9") and a
         * duplicate number keeps the last channel.
         */
        public static TreeMap<String, FavChannel> mapByNumber(JSONArray jsonArray) {
            TreeMap<String, FavChannel> map = new TreeMap<String, FavChannel>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FavChannel channel = new FavChannel((JSONObject) jsonArray.get(i));
                    if (channel.isValid()) {
                        map.put(channel.number, channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return map;
        }

        /**
         * Writes every field except ownerId and sortKey. org.json drops a key whose value is null,
         * so a null code is left out, and reading it back then skips watch_times as well.
         */
        private JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(KEY_ID, this._id);
                jsonObject.put(KEY_NAME, this.name);
                jsonObject.put(KEY_NUMBER, this.number);
                jsonObject.put(KEY_CUST_NUMBER, this.cust_number);
                jsonObject.put(KEY_POSTER, this.poster);
                jsonObject.put(KEY_TYPE, this.type);
                jsonObject.put(KEY_CODE, this.code);
                jsonObject.put(KEY_WATCH_TIMES, this.watchTimes);
                if (this.category != null) {
                    JSONArray categoryArray = new JSONArray();
                    for (String tag : this.category) {
                        categoryArray.put(tag);
                    }
                    jsonObject.put(KEY_CATEGORY, categoryArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Wraps the channels as a JSON array string under the "values" key.
         */
        public static JSONObject toJsonObject(List<Channel> channelList) {
            // On a JSON error the object has no "values" key, and parseChannels then returns an
            // empty list.
            JSONObject jsonObject = new JSONObject();
            try {
                JSONArray jsonArray = channelsToJsonArray(channelList);
                jsonObject.put("values", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }

        /**
         * Goes through formatNumber so that sortKey matches the new number.
         */
        private void setNumber(String number) {
            this.number = number;
            this.sortKey = FavChannel.formatNumber(this.number);
        }

        /**
         * Copies the base fields but not code or category.
         */
        private Channel toChannel() {
            Channel channel = new Channel();
            channel._id = this._id;
            channel.name = this.name;
            channel.number = this.number;
            channel.cust_number = this.cust_number;
            channel.poster = this.poster;
            channel.type = this.type;
            return channel;
        }

        /**
         * Same filtering as parseChannelList, but returns the FavChannel type. A JSON error
         * returns the entries read so far.
         */
        public static List<FavChannel> parseFavChannels(JSONArray jsonArray) {
            List<FavChannel> channels = new ArrayList<FavChannel>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FavChannel channel = new FavChannel((JSONObject) jsonArray.get(i));
                    if (channel.isValid()) {
                        channels.add(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return channels;
        }

        /**
         * Reads the fields in a fixed order, which must match the order in which they are written
         * into the Parcel. The category array length is read before its contents. sortKey stays ""
         * because number is assigned directly.
         */
        public static final Parcelable.Creator<FavChannel> CREATOR = new Parcelable.Creator() {
            @Override
            public final Object createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            @Override
            public final Object[] newArray(int count) {
                return newChannelArray(count);
            }

            private FavChannel readFromParcel(Parcel in) {
                FavChannel channel = new FavChannel();
                channel._id = in.readString();
                channel.code = in.readString();
                channel.name = in.readString();
                channel.number = in.readString();
                channel.cust_number = in.readString();
                channel.type = in.readInt();
                channel.watchTimes = in.readInt();
                channel.ky_id = in.readInt();
                channel.poster = in.readString();
                channel.phone_id = in.readString();
                channel.category = new String[in.readInt()];
                in.readStringArray(channel.category);
                return channel;
            }

            private Channel[] newChannelArray(int size) {
                return new FavChannel[size];
            }
        };

        /**
         * Each channel goes through FavChannel(Channel), so watchTimes is always written as 0 and
         * the channel's code is carried over.
         */
        private static JSONArray channelsToJsonArray(List<Channel> channels) {
            JSONArray jsonArray = new JSONArray();
            for (Channel channel : channels) {
                jsonArray.put(new FavChannel(channel).toJson());
            }
            return jsonArray;
        }

        /**
         * Drops entries without a name or number. An element that is not a JSONObject throws a
         * ClassCastException, which is not caught here.
         */
        private static List<Channel> parseChannelList(JSONArray jsonArray) {
            List<Channel> channels = new ArrayList<Channel>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    FavChannel channel = new FavChannel((JSONObject) jsonArray.get(i));
                    if (channel.isValid()) {
                        channels.add(channel);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return channels;
        }

        /**
         * Updates in place and returns this for chaining. ownerId, watchTimes and code are kept.
         */
        public final FavChannel updateFrom(Channel channel) {
            this._id = channel._id;
            this.name = channel.name;
            this.number = channel.number;
            this.cust_number = channel.cust_number;
            this.poster = channel.poster;
            this.type = channel.type;
            this.category = channel.category;
            this.sortKey = FavChannel.formatNumber(this.number);
            return this;
        }

        /**
         * A channel is valid only when its name and number are both non-null and non-empty. Every
         * JSON parsing helper here uses this test to filter entries.
         */
        public final boolean isValid() {
            return this.name != null && !this.name.isEmpty()
                    && this.number != null && !this.number.isEmpty();
        }

        /**
         * Compares id, number, name and poster, ignoring case. A null field on this instance
         * throws inside the try, so the result is false. Two channels with a null _id therefore
         * never compare equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (!(o instanceof FavChannel)) {
                return false;
            }
            FavChannel channel = (FavChannel) o;
            try {
                result = this._id.equalsIgnoreCase(channel._id)
                        && this.number.equalsIgnoreCase(channel.number)
                        && this.name.equalsIgnoreCase(channel.name)
                        && this.poster.equalsIgnoreCase(channel.poster);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }
    }

    /**
     * Does nothing when the list is empty or the position is past the end. The number is parsed as
     * an int, so a non-numeric number such as "5A" fails and is only printed.
     */
    private void tuneToEvent(int position) {
        if (events.size() > 0 && position < events.size()) {
            Event event = events.get(position);
            if (!DeviceModelManager.getInstance().isCurrentDeviceValid()) {
                StbBindDialogs.showBindStbDialog(appContext);
            } else if (event.number != null) {
                try {
                    String channelNumber = event.number;
                    DeviceModelManager.getInstance().sendChannelNumber(Integer.parseInt(channelNumber), "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The local list and the callback change only when the rebuilt list differs element by element
     * under FavChannel.equals. The callback therefore must be non-null whenever the favourites can
     * have changed.
     */
    private void refreshFavChannels(EpgManager.OnDataUpdated callback) {
        epgManager.rebuildFavChannels();

        ChannelManager channelManager = epgManager;
        if (channelManager.favChannels == null) {
            channelManager.rebuildFavChannels();
        }

        List<FavChannel> channels = channelManager.favChannels;
        if (!favChannels.equals(channels)) {
            favChannels = channels;
            callback.onDataUpdated(channels);
        }
    }
}
