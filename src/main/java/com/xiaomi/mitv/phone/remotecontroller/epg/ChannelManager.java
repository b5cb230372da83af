/*
 * Keeps the TV channel lineup for the current lineup id and turns remote-key input and IR sends
 * into channel switches, on top of the EPG base manager. Channel data arrives three ways: the file
 * cache through ChannelListCacheTask and ChannelListCallback, getChannelsAsync through
 * onChannelsUpdated, and the home download in HomeRetrieveTask. All three end in setChannelList,
 * which rebuilds the lookup maps and reapplies custom numbers. Favourites, history, most-watched
 * and custom numbers are kept in SharedPreferences files whose names end with the lineup id, and
 * switchChannel is the one place that moves history and most-watched forward. customChannels,
 * channelNumberByName, programGenres and CHANNEL_ORDER are static, so every instance shares them.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import co.ralderia.sensy.data.TvProvider;
import co.ralderia.sensy.infrared.RemoteManager;
import co.ralderia.sensy.infrared.wifi.WifiRemoteHost.DeviceConfig;

import com.evlerio.flvuk.remotecontroller.R;
import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.epg.EpgManager;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.EpgHome;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceModelManager;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.DeviceInfo;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.MatchRecord;
import com.xiaomi.mitv.phone.remotecontroller.common.database.model.RemoteDevice;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.TrustAllManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ChannelHistory;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.EPGFavChannelManager.FavChannel;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.RemoteDataManager;
import com.xiaomi.mitv.phone.remotecontroller.ir.pruning.TreePruningEngine;
import com.xiaomi.mitv.phone.remotecontroller.milink.AirkanManager;
import com.xiaomi.mitv.socialtv.common.account.AuthToken;
import com.xiaomi.mitv.socialtv.common.net.HttpRequest;
import com.xiaomi.mitv.socialtv.common.net.HttpResult;
import com.xiaomi.mitv.socialtv.common.utils.NetworkUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelManager extends EpgManager {
    /**
     * Null channels or null codes sort after real ones. Otherwise the code text from the fifth
     * character on is compared, shorter first and then lexically, so every code must be at least
     * four characters long or substring throws. Example: suffixes "9" and "10" give lengths 1 and
     * 2, so "9" comes first, where plain compareTo would put "10" first.
     */
    public static Comparator<Channel> CHANNEL_NUMBER_COMPARATOR = new Comparator<Channel>() {

        @Override
        public final int compare(Channel channel, Channel channelOther) {
            if (channel == null || channel.code == null || !channel.code.startsWith("")) {
                return 1;
            } else if (channelOther == null || channelOther.code == null || !channelOther.code.startsWith("")) {
                return -1;
            }
            String name1 = channel.code.substring(4);
            String name2 = channelOther.code.substring(4);
            if (name1.length() != name2.length()) {
                return name1.length() - name2.length();
            }
            return name1.compareTo(name2);
        }
    };
    /**
     * Codes found in CHANNEL_ORDER sort by their position in it and come before codes that are not
     * listed. Unlisted codes sort by natural string order, and null channels or codes go last.
     * CHANNEL_ORDER must be non-null before this is used, because indexOf is called on it
     * directly. Example with order [a, b]: compare(b, a) gives 1 - 0 = 1; compare(x, a) gives 1,
     * because x is unlisted and a is listed.
     */
    public static Comparator<Channel> CHANNEL_ORDER_COMPARATOR = new Comparator<Channel>() {

        @Override
        public final int compare(Channel channel, Channel other) {
            if (channel == null || channel.code == null) {
                return 1;
            }
            if (other == null || other.code == null) {
                return -1;
            }
            int index1 = CHANNEL_ORDER.indexOf(channel.code);
            int index2 = CHANNEL_ORDER.indexOf(other.code);
            if (index1 >= 0 && index2 >= 0) {
                return index1 - index2;
            }
            if (index1 < 0){
                if (index2 >= 0) {
                    return 1;
                }
                return channel.code.compareTo(other.code);
            }
            // Only the other code is unlisted here, so this channel sorts first.
            return -1;
        }
    };
    /**
     * Custom channel numbers, keyed by channel number: setCustomNumber checks its key against
     * channelsByNumber, and loadCustomChannels fills the map through mapByNumber. Because the map
     * is static, it outlives a lineup switch unless the new lineup has stored entries.
     */
    private static Map<String, FavChannel> customChannels = new HashMap<>();
    /**
     * Filled by setChannelList and read by numberForName. It is never cleared, so names from
     * earlier lineups stay until a new list overwrites them.
     */
    private static Map<String, String> channelNumberByName = Collections.synchronizedMap(new HashMap<>());
    /**
     * Shared by all instances and rebuilt in place by loadProgramGenres; getProgramGenres hands
     * out this same list.
     */
    private static ArrayList<Config.Category> programGenres = new ArrayList<>();
    public static final String HOT_TAB = "hot";
    public static final String MOVIE_TAB = "movie";
    public static final String TVSHOW_TAB = "tvshow";
    public static final String DRAMA_TAB = "drama";
    public static final String TVSHOW_TAB_ALT1 = "tvshow";
    public static final String TVSHOW_TAB_ALT2 = "tvshow";
    public static final String TVSHOW_TAB_ALT3 = "tvshow";
    public static final String TVSHOW_TAB_ALT4 = "tvshow";
    /**
     * Read by index alongside the two string-array resources in loadProgramGenres; entry i gives
     * the key for tab i.
     */
    public static final String[] TAB_KEYS = new String[] {
        HOT_TAB, MOVIE_TAB, TVSHOW_TAB,
        DRAMA_TAB, TVSHOW_TAB, TVSHOW_TAB,
        TVSHOW_TAB, TVSHOW_TAB
    };
    /**
     * Stays null until reload (mainland region), setChannelOrder or initChannelOrder creates it.
     * CHANNEL_ORDER_COMPARATOR depends on it.
     */
    private static List<String> CHANNEL_ORDER = null;
    private static final String EMPTY_STRING = "";
    
    private final static String FAV_CHANNELS_PREF = "fav_channels";
    private final static String CHANNEL_HISTORY_PREF = "channel_history";
    private final static String CHANNEL_MOST_WATCH_PREF = "channel_most_watch";
    private final static String CUST_CHANNELS_PREF = "cust_channels";
    private final static int HTTPS_PORT = 443;

    /**
     * switchChannel keeps channelHistory at this size or below. addToHistory does not check it.
     */
    private final static int MAX_HISTORY_SIZE = 20;

    /**
     * Listeners that asked for home data while a load was already running.
     * HomeRetrieveTask.onPostExecute calls each of them once and then empties the list.
     */
    List<EpgManager.OnDataUpdated> updateListeners;
    /**
     * The favourites in sort-key order, rebuilt from favChannelsByKey. It holds the same
     * FavChannel objects, so a custom-number change reaches both.
     */
    public List<FavChannel> favChannels;

    /**
     * Stays true until the first successful switchChannel. While it is true, the next and previous
     * keys do nothing, because there is no current channel to step from.
     */
    boolean idle;
    /**
     * Channels whose type is not 1, each stored under its name, code and full name so that any of
     * the three finds it.
     */
    Map<String, Channel> channelsByName;
    /**
     * Type-1 channels, stored under the same three keys as channelsByName.
     */
    Map<String, Channel> tvChannelsByName;
    /**
     * Type-1 channels keyed by their number; used by hasTvChannel.
     */
    public Map<String, Channel> channelsByType;
    /**
     * Every channel keyed by number, whatever its type. When two channels share a number, the
     * later one in the list wins.
     */
    private Map<String, Channel> channelsByNumber;
    /**
     * Names read from the older preference file that has no lineup suffix; loadFavNames and
     * getFavNamedChannels read them.
     */
    private Set<String> favNames;
    private List<Channel> channelList;
    public List<Event> programEvents;
    /**
     * TreeMap, so walking it yields favourites in ascending sortKey order.
     */
    private TreeMap<String, FavChannel> favChannelsByKey;
    /**
     * Newest first; index 0 is treated as the channel currently on.
     */
    private List<FavChannel> channelHistory;
    /**
     * Kept in descending watchTimes order by switchChannel.
     */
    private List<FavChannel> mostWatched;
    /**
     * The channel last switched to. Its watch time is credited only when the next switch comes
     * more than 30 seconds later.
     */
    private FavChannel currentChannel;
    private long currentChannelTime;

    public boolean channelsLoaded;
    /**
     * Guard that lets only one home download run at a time; see retrieveHome.
     */
    private boolean loadingInProgress;
    public List<ChangeListener> listeners;
    List<ChangeListener> tempListeners;
    /**
     * Set to -1 when no digit entry is pending; otherwise the time of the last digit, in
     * milliseconds.
     */
    private long keyInputTime;
    /**
     * Digits typed so far; keyBufferFlusher empties it after it switches channel.
     */
    private StringBuffer keyBuffer;
    private Handler mainHandler;

    private Map<String, String> pendingNames;

    private Runnable keyBufferFlusher;


    /**
     * Cache lifetimes passed as the second CachePolicy argument in the constructors. The lineup
     * lifetime is the longest.
     */
    private final int lineupCacheSeconds;
    private final int channelEventsCacheSeconds;
    private final int categoryEventsCacheSeconds;
    private final int eventsCacheSeconds;
    private final int statCacheSeconds;

    /**
     * Told when a home download finishes; see HomeRetrieveTask.onPostExecute.
     */
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Builds all in-memory state, the key listener and the per-API cache policies, then loads the
     * persisted lists. It starts no channel fetch; channels load lazily through
     * ensureChannelsLoaded, or through reload.
     */
    public ChannelManager(final Context context) {
        // The socket factory comes from an SSL context built over the text of two certificates
        // joined together.
        super(context, false, true, true, TrustAllManager.createSslContext(
                IRManager2.getCertificate() + "" + TreePruningEngine.getCertificateText())
                .getSocketFactory());

        this.lineupCacheSeconds = 60;
        this.channelEventsCacheSeconds = 3;
        this.categoryEventsCacheSeconds = 3;
        this.eventsCacheSeconds = 10;
        this.statCacheSeconds = 3;
        this.updateListeners = new LinkedList<>();
        this.favChannels = new ArrayList<>();
        this.idle = true;
        this.channelsByName = Collections.synchronizedMap(new HashMap<>());
        this.tvChannelsByName = Collections.synchronizedMap(new HashMap<>());
        this.channelsByType = Collections.synchronizedMap(new HashMap<>());
        this.channelsByNumber = Collections.synchronizedMap(new HashMap<>());
        this.favNames = new HashSet<>();
        this.channelList = new ArrayList<>();
        this.programEvents = new ArrayList<>();
        this.favChannelsByKey = new TreeMap<>();
        this.channelHistory = new ArrayList<>();
        this.mostWatched = new ArrayList<>();
        this.currentChannel = null;
        this.currentChannelTime = 0;
        this.channelsLoaded = false;
        this.loadingInProgress = false;
        this.listeners = new LinkedList<>();
        this.tempListeners = new LinkedList<>();
        this.keyInputTime = -1;
        // Three characters of capacity, because keyBufferFlusher acts as soon as three digits are
        // buffered.
        this.keyBuffer = new StringBuffer(3);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingNames = new HashMap<>();
        // Switches to the typed number once input pauses for a second or three digits are in.
        this.keyBufferFlusher = new Runnable() {
            @Override
            public void run() {
                // Example: digit "1" at t=0 schedules a check for t=1000; digit "2" at t=800 sets
                // keyInputTime to 800. At t=1000 only 200 ms have passed and two digits are
                // buffered, so the check runs again at t=2000, where 1200 ms have passed and
                // switchChannel("12") runs. A third digit is acted on at the next check, not at
                // once.
                if (System.currentTimeMillis() - keyInputTime < 1000 && keyBuffer.length() != 3) {
                    mainHandler.postDelayed(this, 1000);
                } else {
                    switchChannel(keyBuffer.toString());
                    // Setting -1 makes the next onDigits schedule a fresh check.
                    keyInputTime = -1;
                    keyBuffer.setLength(0);
                }
            }
        };

        // currentTab and currentIndex are declared near the end of the class.
        currentTab = 0;
        currentIndex = 0;

        keyListener = new RemoteKeyListener() {
            @Override
            public void onNext() {
                // Steps forward from the newest history entry. The custom number is matched if it
                // is set, otherwise the plain number, and the search wraps from the last channel
                // to the first. Example: list numbers [1, 2, 5] with history head 5 means index 2
                // is last, so channel 1 is chosen. switchChannel only acts when getChannelByNumber
                // finds the resulting number.
                if (!idle && channelHistory.size() > 0) {
                    FavChannel hisChannel = channelHistory.get(0);
                    String hisChNumber = TextUtils.isEmpty(hisChannel.cust_number)
                            ? hisChannel.number
                            : hisChannel.cust_number;
                    String number = "";
                    for (int i = 0; i < channelList.size(); i++) {
                        Channel channel = channelList.get(i);
                        String chNumber =
                                TextUtils.isEmpty(channel.cust_number)
                                        ? channel.number
                                        : channel.cust_number;
                        if (chNumber.equalsIgnoreCase(hisChNumber)) {
                            if (i == channelList.size() - 1) {
                                number = TextUtils.isEmpty(channelList.get(0).cust_number)
                                        ? channelList.get(0).number
                                        : channelList.get(0).cust_number;
                            } else {
                                number = TextUtils.isEmpty(channelList.get(i + 1).cust_number)
                                        ? channelList.get(i + 1).number
                                        : channelList.get(i + 1).cust_number;
                            }
                            break;
                        }
                    }
                    switchChannel(number);
                }
            }

            @Override
            public void onPrevious() {
                // Mirror of onNext: steps backward and wraps from the first channel to the last.
                // Example: [1, 2, 5] with head 1 chooses 5.
                if (!idle && channelHistory.size() > 0) {
                    FavChannel hisChannel = channelHistory.get(0);
                    String hisChNumber = TextUtils.isEmpty(hisChannel.cust_number)
                            ? hisChannel.number
                            : hisChannel.cust_number;
                    String number = "";
                    for (int i = 0; i < channelList.size(); i++) {
                        Channel channel = channelList.get(i);
                        String chNumber =
                                TextUtils.isEmpty(channel.cust_number)
                                        ? channel.number
                                        : channel.cust_number;
                        if (chNumber.equalsIgnoreCase(hisChNumber)) {
                            if (i == 0) {
                                number =
                                        TextUtils.isEmpty(channelList.get(channelList.size() - 1).cust_number)
                                                ? channelList.get(channelList.size() - 1).number
                                                : channelList.get(channelList.size() - 1).cust_number;
                            } else {
                                number = TextUtils.isEmpty(channelList.get(i - 1).cust_number)
                                        ? channelList.get(i - 1).number
                                        : channelList.get(i - 1).cust_number;
                            }
                            break;
                        }
                    }
                    switchChannel(number);
                }
            }

            @Override
            public void onDigits(String digits) {
                // Every digit refreshes keyInputTime, which pushes back the pause that ends entry.
                // Only the first digit of an entry schedules the flusher, so one check loop runs
                // per entry.
                keyBuffer.append(digits);
                if (keyInputTime < 0) {
                    mainHandler.postDelayed(keyBufferFlusher, 1000);
                }

                keyInputTime = System.currentTimeMillis();
            }
        };

        // Routes getChannelsAsync results into onChannelsUpdated when reloadChannels calls it.
        updateCallback = this::onChannelsUpdated;

        // Each API path gets its own cache lifetime; the home path's cache key is widened with the
        // lineup id in retrieveHome.
        setApiCachePolicy("/epg/lineup", new CachePolicy(1, this.lineupCacheSeconds));
        setApiCachePolicy("/epg/channel/events",
                new CachePolicy(1, this.channelEventsCacheSeconds));
        setApiCachePolicy("/epg/category/events",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/channels",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/program/detail",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/events", new CachePolicy(1, this.eventsCacheSeconds));
        setApiCachePolicy("/epg/stat/top",
                new CachePolicy(1, this.eventsCacheSeconds));
        setApiCachePolicy("/epg/rcepg/home",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        Log.e("", "");
        // the saved genres, favourites, history and most watched, as the listener constructor loads them
        loadProgramGenres();
        loadFavChannels();
        loadChannelHistory();
        loadMostWatched();
        useTestServer(false);
    }

    /**
     * Same setup as the public constructor, but it starts a channel fetch right away and hands the
     * caller's listener to getChannelsAsync instead of updateCallback. It does not call
     * useTestServer.
     */
    private ChannelManager(final Context context, EpgManager.OnDataUpdated updateListener) {
        super(context, false, true, true, TrustAllManager.createSslContext(
                IRManager2.getCertificate() + "" + TreePruningEngine.getCertificateText())
                .getSocketFactory());

        this.lineupCacheSeconds = 60;
        this.channelEventsCacheSeconds = 3;
        this.categoryEventsCacheSeconds = 3;
        this.eventsCacheSeconds = 10;
        this.statCacheSeconds = 3;
        this.updateListeners = new LinkedList<>();
        this.favChannels = new ArrayList<>();
        this.idle = true;
        this.channelsByName = Collections.synchronizedMap(new HashMap<>());
        this.tvChannelsByName = Collections.synchronizedMap(new HashMap<>());
        this.channelsByType = Collections.synchronizedMap(new HashMap<>());
        this.channelsByNumber = Collections.synchronizedMap(new HashMap<>());
        this.favNames = new HashSet<>();
        this.channelList = new ArrayList<>();
        this.programEvents = new ArrayList<>();
        this.favChannelsByKey = new TreeMap<>();
        this.channelHistory = new ArrayList<>();
        this.mostWatched = new ArrayList<>();
        this.currentChannel = null;
        this.currentChannelTime = 0;
        this.channelsLoaded = false;
        this.loadingInProgress = false;
        this.listeners = new LinkedList<>();
        this.tempListeners = new LinkedList<>();
        this.keyInputTime = -1;
        this.keyBuffer = new StringBuffer(3);
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingNames = new HashMap<>();
        // Switches to the typed number once input pauses for a second or three digits are in.
        this.keyBufferFlusher = new Runnable() {
            @Override
            public void run() {
                // Same check as in the public constructor: it waits until input has paused for a
                // second or three digits are buffered.
                if (System.currentTimeMillis() - keyInputTime < 1000 && keyBuffer.length() != 3) {
                    mainHandler.postDelayed(this, 1000);
                } else {
                    switchChannel(keyBuffer.toString());
                    keyInputTime = -1;
                    keyBuffer.setLength(0);
                }
            }
        };

        currentTab = 0;
        currentIndex = 0;

        keyListener = new RemoteKeyListener() {
            @Override
            public void onNext() {
                if (!idle && channelHistory.size() > 0) {
                    FavChannel hisChannel = channelHistory.get(0);
                    String hisChNumber = TextUtils.isEmpty(hisChannel.cust_number)
                            ? hisChannel.number
                            : hisChannel.cust_number;
                    String number = "";
                    for (int i = 0; i < channelList.size(); i++) {
                        Channel channel = channelList.get(i);
                        String chNumber =
                                TextUtils.isEmpty(channel.cust_number)
                                        ? channel.number
                                        : channel.cust_number;
                        if (chNumber.equalsIgnoreCase(hisChNumber)) {
                            if (i == channelList.size() - 1) {
                                number = TextUtils.isEmpty(channelList.get(0).cust_number)
                                        ? channelList.get(0).number
                                        : channelList.get(0).cust_number;
                            } else {
                                number = TextUtils.isEmpty(channelList.get(i + 1).cust_number)
                                        ? channelList.get(i + 1).number
                                        : channelList.get(i + 1).cust_number;
                            }
                            break;
                        }
                    }
                    switchChannel(number);
                }
            }

            @Override
            public void onPrevious() {
                if (!idle && channelHistory.size() > 0) {
                    FavChannel hisChannel = channelHistory.get(0);
                    String hisChNumber = TextUtils.isEmpty(hisChannel.cust_number)
                            ? hisChannel.number
                            : hisChannel.cust_number;
                    String number = "";
                    for (int i = 0; i < channelList.size(); i++) {
                        Channel channel = channelList.get(i);
                        String chNumber =
                                TextUtils.isEmpty(channel.cust_number)
                                        ? channel.number
                                        : channel.cust_number;
                        if (chNumber.equalsIgnoreCase(hisChNumber)) {
                            if (i == 0) {
                                number =
                                        TextUtils.isEmpty(channelList.get(channelList.size() - 1).cust_number)
                                                ? channelList.get(channelList.size() - 1).number
                                                : channelList.get(channelList.size() - 1).cust_number;
                            } else {
                                number = TextUtils.isEmpty(channelList.get(i - 1).cust_number)
                                        ? channelList.get(i - 1).number
                                        : channelList.get(i - 1).cust_number;
                            }
                            break;
                        }
                    }
                    switchChannel(number);
                }
            }

            @Override
            public void onDigits(String digits) {
                keyBuffer.append(digits);
                if (keyInputTime < 0) {
                    mainHandler.postDelayed(keyBufferFlusher, 1000);
                }

                keyInputTime = System.currentTimeMillis();
            }
        };

        updateCallback = this::onChannelsUpdated;

        setApiCachePolicy("/epg/lineup", new CachePolicy(1, this.lineupCacheSeconds));
        setApiCachePolicy("/epg/channel/events",
                new CachePolicy(1, this.channelEventsCacheSeconds));
        setApiCachePolicy("/epg/category/events",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/channels",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/program/detail",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        setApiCachePolicy("/epg/events", new CachePolicy(1, this.eventsCacheSeconds));
        setApiCachePolicy("/epg/stat/top",
                new CachePolicy(1, this.eventsCacheSeconds));
        setApiCachePolicy("/epg/rcepg/home",
                new CachePolicy(1, this.categoryEventsCacheSeconds));
        Log.e("", "");

        // Persisted lists are loaded before the asynchronous fetch is started.
        loadProgramGenres();
        loadFavChannels();
        loadChannelHistory();
        loadMostWatched();
        // The result goes to the caller's listener, so onChannelsUpdated is not the callback on
        // this path.
        getChannelsAsync(updateListener);
    }

    /**
     * Makes one Category per tab from the two parallel string arrays and TAB_KEYS. Clearing first
     * keeps repeated calls, from the constructor and from reload, from adding duplicates to the
     * shared static list.
     */
    private void loadProgramGenres() {
        String[] tabs = mContext.getResources().getStringArray(R.array.epg_program_tab);
        String[] genres = mContext.getResources().getStringArray(R.array.epg_program_genre);
        programGenres.clear();
        for (int i = 0; i < tabs.length; i++) {
            programGenres.add(new Config.Category(TAB_KEYS[i], tabs[i], genres[i], null, null));
        }
    }

    /**
     * After the base save, switches to the current channel again, which also counts one more visit
     * in ChannelHistoryManager and puts that channel at the head of the history.
     */
    @Override
    public final void save() {
        super.save();
        if (this.currentChannel != null) {
            this.switchChannel(TextUtils.isEmpty(this.currentChannel.cust_number)
                    ? this.currentChannel.number
                    : this.currentChannel.cust_number);
        }
    }

    /**
     * Reads the saved channel list for the current lineup from the file cache only and passes it
     * to ChannelListCallback.
     */
    private void loadChannelListCache() {
        new ChannelListCacheTask(this.mContext,
                new ChannelListCallback(this),
                DeviceModelManager.SingletonHolder.getInstance().lineupId).execute(new Void[0]);
    }

    /**
     * Runs at most one home download at a time. A caller arriving during a load has its listener
     * queued; the first caller's listener goes to the task itself. The cache key ends with the
     * lineup id, so each lineup is cached apart.
     */
    private void retrieveHome(EpgManager.OnDataUpdated updateListener, boolean forceRefresh) {
        if (this.loadingInProgress) {
            if (updateListener != null) {
                this.updateListeners.add(updateListener);
            }
        } else {
            this.loadingInProgress = true;
            String lineupId = getLineupId();
            new HomeRetrieveTask(updateListener, "/epg/rcepg/home_" + lineupId,
                    getApiCachePolicy("/epg/rcepg/home"), lineupId, forceRefresh)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Null data means nothing new arrived: the manager counts as loaded only if it already holds
     * channels. New data replaces the list, rebuilds the placeholder events and is written to the
     * file cache under CHANNEL_LIST and the lineup id, the same keys ChannelListCacheTask reads.
     */
    void onChannelsUpdated(Object data) {
        if (data == null) {
            if (this.channelList.size() > 0) {
                this.channelsLoaded = true;
            }
        } else {
            this.channelsLoaded = true;
            this.setChannelList((List<Channel>) data);
            this.buildProgramEvents();
            new RemoteDataManager.CacheWriteTask(this.mContext,
                    "FILE_CACHE").execute("CHANNEL_LIST",
                    DeviceModelManager.SingletonHolder.getInstance().lineupId,
                    FavChannel.toJsonObject((List<Channel>) data));
        }
    }

    /**
     * In the India configuration, installs a device-selection handler. In mainland China, sets up
     * the channel order once and reloads the persisted lists and channels. Both checks run
     * independently of each other.
     */
    public final void reload() {
        if (AppConfig.isIndia()) {
            DeviceModelManager.SingletonHolder.getInstance().deviceSelectedListener
                = new DeviceModelManager.DeviceSelectedListener() {
                @Override
                public void onSelected(RemoteDevice remoteDevice) {
                    if (AppConfig.isIndia() && remoteDevice != null) {
                        // Kind 101 is handled as a device whose payload is a DeviceInfo and gets a
                        // Wi-Fi remote host; any other kind is read as a MatchRecord, and its
                        // provider brand is applied.
                        if (remoteDevice.getKind() == 101) {
                            try {
                                DeviceInfo mTV = (DeviceInfo)remoteDevice.device;
                                ArrayList<DeviceConfig> deviceConfigs =
                                    new ArrayList<DeviceConfig>();
                                // Resolving the device address can throw; the catch logs the
                                // failure and leaves the remote hosts as they were.
                                DeviceConfig device = new DeviceConfig(InetAddress.getByName(mTV.deviceIp), remoteDevice.name);
                                deviceConfigs.add(device);
                                RemoteManager.setWifiRemoteHosts(deviceConfigs);
                                AirkanManager.getInstance()
                                        .setDeviceSelected(mTV.deviceMac, true);
                            } catch (Exception e) {
                                Log.e("StbProviderSet", "Set Failed for MiTV:");
                                e.printStackTrace();
                            }
                        } else {
                            MatchRecord mSTB = (MatchRecord)remoteDevice.device;
                            if (mSTB != null) {
                                RemoteManager.setTvProviderBrand(mSTB.getTpBrandId());
                                TvProvider tvProvider = RemoteManager.getTvProvider();
                                if (tvProvider != null) {
                                    new StringBuilder("Complete: ").append(tvProvider.slug);
                                } else {
                                    Log.e("StbProviderSet", "Not set ");
                                }
                            }
                        }
                    }
                    if (AppConfig.isIndia() && remoteDevice == null) {
                        RemoteManager.setTvProviderBrand(-1);
                    }
                }
            };
        }
        if (AppConfig.isMainlandChinaRegion()) {
            // The order list is built only when it is absent, so an order set earlier through
            // setChannelOrder survives reload.
            if (CHANNEL_ORDER == null) {
                CHANNEL_ORDER = new ArrayList<>();
                String[] channelOrderList = new String[] {
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING
                };
                for (String ch : channelOrderList) {
                    CHANNEL_ORDER.add(ch);
                }
            }

            // Persisted lists load before reloadChannels, so favourites and history are in place
            // when channel data lands.
            this.loadProgramGenres();
            this.loadFavChannels();
            this.loadChannelHistory();
            this.loadMostWatched();
            this.reloadChannels();
        }
    }

    private void jumpToChannel(String number) {
        this.switchChannel(number);
    }

    /**
     * Puts the channel at the front and saves at once. Unlike switchChannel, it neither removes an
     * older copy nor trims to MAX_HISTORY_SIZE.
     */
    private void addToHistory(Channel channel) {
        FavChannel ch = new FavChannel(channel);
        channelHistory.add(0, ch);
        saveChannelHistory();
    }

    /**
     * Also installs a fresh StringForwarder as the device manager's channel listener, replacing
     * any earlier one on every call. An empty stored value clears the history; a parse error keeps
     * the list already in memory.
     */
    private void loadChannelHistory() {
        DeviceModelManager.SingletonHolder.getInstance().channelListener = new StringForwarder(this);

        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences pref =
                mContext.getSharedPreferences(CHANNEL_HISTORY_PREF + lineup, Context.MODE_PRIVATE);
        String jsonString = pref.getString("values", "");
        if (TextUtils.isEmpty(jsonString)) {
            this.channelHistory.clear();
        } else {
            try {
                this.channelHistory = FavChannel.parseFavChannels(new JSONArray(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Per-lineup file, like the history. An empty value clears the list; a parse error keeps the
     * current list.
     */
    private void loadMostWatched() {
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences pref = mContext.getSharedPreferences(
                CHANNEL_MOST_WATCH_PREF + lineup, Context.MODE_PRIVATE);
        String jsonString = pref.getString("values", "");
        if (TextUtils.isEmpty(jsonString)) {
            this.mostWatched.clear();
        } else {
            try {
                this.mostWatched = FavChannel.parseFavChannels(new JSONArray(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * clear() before the write leaves only the "values" key in the file; apply() writes in the
     * background.
     */
    private void saveChannelHistory() {
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences.Editor editor = this.mContext
                .getSharedPreferences(CHANNEL_HISTORY_PREF + lineup, Context.MODE_PRIVATE)
                .edit().clear();
        editor.putString("values", FavChannel.toJsonArray(this.channelHistory).toString()).apply();
    }

    private void saveMostWatched() {
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences.Editor editor = this.mContext
                .getSharedPreferences(CHANNEL_MOST_WATCH_PREF + lineup, Context.MODE_PRIVATE)
                .edit().clear();
        editor.putString("values", FavChannel.toJsonArray(this.mostWatched).toString()).apply();
    }

    /**
     * Replaces the shared map only when the lineup has stored entries, then pushes those numbers
     * into the in-memory channels and favourites. With nothing stored, the map keeps whatever it
     * held before.
     */
    private void loadCustomChannels() {
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences pref =
                mContext.getSharedPreferences(CUST_CHANNELS_PREF + lineup, Context.MODE_PRIVATE);
        String jsonString = pref.getString("values", "");
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                customChannels = FavChannel.mapByNumber(new JSONArray(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            applyCustomChannels();
        }
    }

    /**
     * Writes the shared map into the current lineup's file; when the map is empty, nothing is
     * written.
     */
    private void saveCustomChannels() {
        if (customChannels.size() == 0) {
            return;
        }
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences sp =
                mContext.getSharedPreferences(CUST_CHANNELS_PREF + lineup, Context.MODE_PRIVATE);

        try {
            sp.edit()
                    .putString("values", FavChannel.toJsonArrayFromMap(customChannels).toString())
                    .apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each stored custom number is pushed into every in-memory copy of its channel.
     */
    private void applyCustomChannels() {
        if (customChannels.size() == 0) {
            return;
        }
        for (Map.Entry<String, FavChannel> entry : customChannels.entrySet()) {
            this.updateFavChannel(entry.getValue());
        }
    }


    /**
     * Channels and favourites are separate objects, so the custom number is copied into each: the
     * favourite with the same sortKey, every favourite whose number matches ignoring case, the
     * channel found by name, and the channel found by number.
     */
    private void updateFavChannel(FavChannel value) {
        FavChannel ch = favChannelsByKey.get(value.sortKey);
        if (ch != null) {
            ch.cust_number = value.cust_number;
        }
        Iterator<FavChannel> it = favChannels.iterator();

        while (it.hasNext()) {
            FavChannel fav = it.next();
            if (fav.number.equalsIgnoreCase(value.number)) {
                fav.cust_number = value.cust_number;
            }
        }

        Channel target = tvChannelsByName.get(value.name);
        if (target == null) {
            target = channelsByName.get(value.name);
        } else if (!target.number.equalsIgnoreCase(value.number)) {
            target = channelsByName.get(value.name);
        }
        if (target != null) {
            target.cust_number = value.cust_number;
        }

        Channel target2 = channelsByNumber.get(value.number);
        if (target2 != null) {
            target2.cust_number = value.cust_number;
        }

    }

    private boolean isChannelsLoaded() {
        return channelsLoaded;
    }

    private void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    private List<Event> getProgramEvents() {
        return programEvents;
    }

    private List<FavChannel> getFavChannels() {
        if (favChannels == null) {
            rebuildFavChannels();
        }
        return favChannels;
    }

    private List<FavChannel> getMostWatched() {
        return mostWatched;
    }

    private List<FavChannel> getChannelHistory() {
        return channelHistory;
    }

    private int getCurrentTab() {
        return currentTab;
    }

    private int getCurrentIndex() {
        return currentIndex;
    }

    private void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    private RemoteKeyListener getKeyListener() {
        return keyListener;
    }

    public void removeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The flag picks exactly one map and there is no fallback, unlike findChannel. A name that
     * exists only in the other map gives null.
     */
    private Channel findChannelByName(String name) {
        this.ensureChannelsLoaded();
        if (DeviceModelManager.SingletonHolder.getInstance().flagEnabled) {
            return channelsByName.get(name);
        } else {
            return tvChannelsByName.get(name);
        }
    }

    /**
     * Looks only among type-1 channels, by number.
     */
    private boolean hasTvChannel(String tvNumber) {
        Channel channel = channelsByType.get(tvNumber);
        return channel != null;
    }

    /**
     * The index becomes its decimal text and is looked up as a channel number, so 7 finds "7" but
     * not "007".
     */
    private Channel getChannelByIndex(int index) {
        this.ensureChannelsLoaded();
        return getChannelByNumber(String.valueOf(index));
    }

    /**
     * Gives the custom number to the first channel whose name matches ignoring case, then copies
     * it into the favourites and the maps as updateFavChannel does. It does not go into
     * customChannels, so it is neither saved nor reapplied by applyCustomChannels.
     */
    private void setCustomNumberByName(String name, String custNumber) {
        Channel channel = null;
        boolean found = false;
        for (int i = 0; i < channelList.size(); i++) {
            channel = channelList.get(i);
            if (channel.name.equalsIgnoreCase(name)) {
                channel.cust_number = custNumber;
                found = true;
                break;
            }
        }

        if (found) {
            // Built only to compute the sortKey that favourites use.
            FavChannel ch = new FavChannel(channel);
            FavChannel ch2 = favChannelsByKey.get(ch.sortKey);
            if (ch2 != null) {
                ch2.cust_number = channel.cust_number;
            }
            Iterator<FavChannel> it = favChannels.iterator();

            while (it.hasNext()) {
                FavChannel fav = it.next();
                if (fav.number.equalsIgnoreCase(channel.number)) {
                    fav.cust_number = channel.cust_number;
                }
            }

            Channel target = tvChannelsByName.get(channel.name);
            if (target == null) {
                target = channelsByName.get(channel.name);
            }
            if (target != null) {
                target.cust_number = channel.cust_number;
            }

            Channel target2 = channelsByNumber.get(channel.number);
            if (target2 != null) {
                target2.cust_number = channel.cust_number;
            }

        }
    }

    /**
     * The key is a channel number. An existing custom entry is reused; otherwise one is made from
     * the channel with that number, and an unknown number is ignored. The entry is saved before it
     * is spread to the in-memory copies.
     */
    private void setCustomNumber(String name, String custNumber) {
        FavChannel channel = customChannels.get(name);
        if (channel == null) {
            Channel ch = channelsByNumber.get(name);
            if (ch == null) {
                return;
            }
            channel = new FavChannel(ch);
        }

        channel.cust_number = custNumber;
        customChannels.put(name, channel);
        saveCustomChannels();
        this.updateFavChannel(channel);
    }

    /**
     * Clears the custom number on the removed entry and spreads it, so the copies go back to the
     * plain number wherever the code checks for an empty custom number.
     */
    private void removeCustomChannel(String name) {
        FavChannel channel = customChannels.remove(name);
        if (channel != null) {
            saveCustomChannels();
            channel.cust_number = EMPTY_STRING;
            this.updateFavChannel(channel);
        }
    }

    /**
     * Makes one placeholder event per channel, in list order, with fixed id 9999 and a blank name,
     * carrying the channel's name and number. Every path that replaces the channel list calls it.
     */
    final void buildProgramEvents() {
        this.programEvents.clear();
        for (Channel channel : this.channelList) {
            Event event = new Event();
            event.channel = channel.name;
            event.number = channel.number;
            event._id = 9999;
            event.name = "          ";
            this.programEvents.add(event);
        }
    }

    /**
     * Favourites are matched by sortKey, not by object identity.
     */
    private boolean isFavorite(FavChannel channel) {
        return channel != null && favChannelsByKey.containsKey(channel.sortKey);
    }

    private void notifyListeners() {
        if (listeners.size() > 0) {
            for (ChangeListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    /**
     * Takes the list as given and rebuilds all four maps from it. A channel with no number gets
     * its list index: the third channel becomes "2". Custom numbers load last because
     * applyCustomChannels looks channels up in the new maps.
     */
    private void setChannelList(List<Channel> list) {
        this.channelList = list;

        this.tvChannelsByName.clear();
        this.channelsByType.clear();
        this.channelsByName.clear();
        this.channelsByNumber.clear();

        for (int i = 0; i < this.channelList.size(); i++) {
            Channel ch = this.channelList.get(i);
            new StringBuilder("adding ").append(ch.number).append(" ").append(ch.name).append(" type:")
                    .append(ch.type);
            if (TextUtils.isEmpty(ch.number)) {
                ch.number = Integer.toString(i);
            }
            if (ch.type == 1) {
                tvChannelsByName.put(ch.name, ch);
                tvChannelsByName.put(ch.code, ch);
                tvChannelsByName.put(ch.full_name, ch);
                this.channelsByType.put(ch.number, ch);
            } else {
                this.channelsByName.put(ch.name, ch);
                this.channelsByName.put(ch.code, ch);
                this.channelsByName.put(ch.full_name, ch);
            }

            this.channelsByNumber.put(ch.number, ch);

            // Choose a proper channel number for tv channel
            if (channelNumberByName.get(ch.name) == null
                    || (DeviceModelManager.SingletonHolder.getInstance().flagEnabled
                            && ch.type == 1)
                    || (!DeviceModelManager.SingletonHolder.getInstance().flagEnabled
                            && ch.type != 1)) {
                channelNumberByName.put(ch.name, ch.number);
            }
        }

        this.loadCustomChannels();
    }
    
    /**
     * Prefers the custom number. A missing or non-numeric number leaves -1, and nothing is sent.
     * The label falls back to "channel_" plus the plain number. The cast assumes the app's EPG
     * manager is a ChannelManager, and parsing drops leading zeros, so "007" is recorded as
     * switchChannel("7").
     */
    public static void sendChannelIr(Channel channel, String channelInfo) {
        if (channel != null) {
            int channelNum = -1;
            try {
                if (!TextUtils.isEmpty(channel.cust_number)) {
                    channelNum = Integer.parseInt(channel.cust_number);
                } else if (!TextUtils.isEmpty(channel.number)) {
                    channelNum = Integer.parseInt(channel.number);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (channelNum >= 0) {
                new StringBuilder("Send Channel IR, Num:").append(channel.number);
                DeviceModelManager.SingletonHolder.getInstance().sendChannelNumber(channelNum,
                        (channelInfo != null && !channelInfo.isEmpty()) ?
                                channelInfo : ("channel_" + channel.number));
                ((ChannelManager) AppConfig.getEpgManager()).switchChannel(Integer.toString(channelNum));
            }
        }
    }

    /**
     * Connecting sets the device's address as the Wi-Fi remote host; disconnecting resets the
     * provider brand to -1. A null device changes nothing.
     */
    public static void applyStbRemote(RemoteDevice mDevice, boolean connect) {
        if (mDevice != null) {
            if (connect) {
                try {
                    DeviceInfo mTV = (DeviceInfo)mDevice.device;
                    ArrayList<DeviceConfig> deviceConfigs =
                        new ArrayList<DeviceConfig>();
                    DeviceConfig device = new DeviceConfig(InetAddress.getByName(mTV.deviceIp), mDevice.name);
                    deviceConfigs.add(device);
                    RemoteManager.setWifiRemoteHosts(deviceConfigs);
                } catch (Exception e) {
                    Log.e("StbProviderSet", "Set Failed for MiTV:");
                    e.printStackTrace();
                }
            } else {
                RemoteManager.setTvProviderBrand(-1);
            }
        }

    }

    /**
     * The argument is looked up as a key in customChannels. If an entry with a non-empty custom
     * number exists, that number is sent; otherwise the argument itself is. A non-numeric result
     * is caught and nothing is sent or recorded.
     */
    public static void sendCustomChannelIr(String customNumber) {
        AppConfig.getEpgManager();
        String number = ChannelManager.getCustomNumber(customNumber);
        String chNumber;
        if (TextUtils.isEmpty(number)) {
            chNumber = customNumber;
        } else {
            chNumber = number;
        }

        try {
            int channelNum = Integer.parseInt(chNumber);
            new StringBuilder("Send Channel IR, Customized Num:").append(customNumber)
                    .append("Num:").append(chNumber);
            DeviceModelManager.SingletonHolder.getInstance().sendChannelNumber(channelNum,
                    "channel_" + customNumber);
            ((ChannelManager) AppConfig.getEpgManager()).switchChannel(Integer.toString(channelNum));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCustomNumber(String name) {
        FavChannel ch = customChannels.get(name);
        return ch != null ? ch.cust_number : "";
    }

    /**
     * An unknown name gives null. When the map is empty or the name is empty, a constant is
     * returned without any lookup.
     */
    public static String numberForName(String channelName) {
        return channelNumberByName.size() > 0 && !TextUtils.isEmpty(channelName)
                ? channelNumberByName.get(channelName)
                : "";
    }

    /**
     * This is the shared static list itself, not a copy.
     */
    public static List<Config.Category> getProgramGenres() {
        return programGenres;
    }

    /**
     * True only when every character is an ASCII digit; the pattern is compiled on each call.
     */
    private static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Refills the existing list object instead of replacing it, so CHANNEL_ORDER_COMPARATOR sees
     * the new order at once.
     */
    public static void setChannelOrder(List<String> codes) {
        if (CHANNEL_ORDER == null) {
            CHANNEL_ORDER = new ArrayList<>();
        }
        CHANNEL_ORDER.clear();
        for (String code : codes) {
            CHANNEL_ORDER.add(code);
        }
    }

    /**
     * Same one-time setup as in reload; it does nothing once an order exists.
     */
    private static void initChannelOrder() {
        if (CHANNEL_ORDER == null) {
            CHANNEL_ORDER = new ArrayList<>();
            String[] channelOrderList = new String[] {
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING, EMPTY_STRING,
                    EMPTY_STRING
            };
            for (String ch : channelOrderList) {
                CHANNEL_ORDER.add(ch);
            }
        }
    }

    /**
     * First tries the event's channel name through findChannel. Failing that, an all-digit event
     * number is used as is, and any other number is decoded by KookongSDK. The result is null when
     * neither source gives a value. Example: unknown channel and number "12" gives "12".
     */
    public final String getChannelNumber(Event event) {
        String number = null;
        if (event.channel != null) {
            Channel channel = this.findChannel(event.channel);
            if (channel != null) {
                number = channel.number;
            }
        }
        if (number == null && !TextUtils.isEmpty(event.number)) {
            if (Pattern.compile("[0-9]*").matcher(event.number).matches()) {
                number = event.number;
            } else {
                number = KookongSDK.decodeChannelNum(event.number);
            }
        }
        return number;
    }

    /**
     * Despite the parameter name, the lookup runs over the name maps, whose keys are names, codes
     * and full names. The flag only decides which map is tried first.
     */
    public final Channel findChannel(String number) {
        this.ensureChannelsLoaded();
        Channel result = null;

        if (DeviceModelManager.SingletonHolder.getInstance().flagEnabled) {
            result = this.tvChannelsByName.get(number);
            if (result == null) {
                result = this.channelsByName.get(number);
            }
        } else {
            result = this.channelsByName.get(number);
            if (result == null) {
                result = this.tvChannelsByName.get(number);
            }
        }
        return result;
    }

    /**
     * Triggers a channel load if none has happened; an empty number gives null without a lookup.
     */
    public final Channel getChannelByNumber(String number) {
        this.ensureChannelsLoaded();
        return TextUtils.isEmpty(number) ? null : this.channelsByNumber.get(number);
    }

    /**
     * Starts a read of the file cache and a network fetch together. The cache callback applies its
     * data only while nothing is loaded, so once network data is in, the cache result is ignored.
     */
    public final void reloadChannels() {
        new ChannelListCacheTask(this.mContext,
                new ChannelListCallback(this),
                DeviceModelManager.SingletonHolder.getInstance().lineupId).execute(new Void[0]);
        this.getChannelsAsync(this.updateCallback);
    }

    /**
     * Reads the lineup's favourites. If the stored map parses empty or fails, it falls back to the
     * older name set in the file without the lineup suffix. The list view is rebuilt at the end in
     * every case; an empty stored value clears the map.
     */
    public final void loadFavChannels() {
        String lineup = DeviceModelManager.SingletonHolder.getInstance().lineupId;
        SharedPreferences pref =
                mContext.getSharedPreferences(FAV_CHANNELS_PREF + lineup, Context.MODE_PRIVATE);
        String jsonString = pref.getString("values", "");
        if (TextUtils.isEmpty(jsonString)) {
            this.favChannelsByKey.clear();
        } else {
            try {
                this.favChannelsByKey = FavChannel.mapBySortKey(new JSONArray(jsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (this.favChannelsByKey.size() == 0) {
                SharedPreferences pref2 = mContext.getSharedPreferences(
                        FAV_CHANNELS_PREF, Context.MODE_PRIVATE);
                this.favNames = pref2.getStringSet("names", new HashSet<String>());
                if (this.favNames != null && this.favNames.size() != 0) {
                    this.loadFavNames(this.favNames);
                }
            }
        }
        this.rebuildFavChannels();
    }

    /**
     * Keeps only names whose ownerId equals the current lineup and that are valid and not yet
     * present. Before any channels are loaded they are kept as they are. Afterwards they are kept
     * only if a matching channel exists and are refreshed from it: with the flag on, TV channels
     * are tried first and then others; with it off, only non-TV channels are used.
     */
    private void loadFavNames(Set<String> names) {
        boolean temp =
                this.tvChannelsByName.size() <= 0 && this.channelsByName.size() <= 0;
        for (String n : names) {
            FavChannel ch = new FavChannel(n);
            if (TextUtils.isEmpty(ch.ownerId)
                    || !ch.ownerId.equalsIgnoreCase(DeviceModelManager.SingletonHolder.getInstance().lineupId)) {
                continue;
            }
            if (ch.isValid() && !this.favChannelsByKey.containsKey(ch.sortKey)) {
                if (temp) {
                    this.favChannelsByKey.put(ch.sortKey, ch);
                } else {
                    if (DeviceModelManager.SingletonHolder.getInstance().flagEnabled) {
                        if (tvChannelsByName.containsKey(ch.name)) {
                            ch.updateFrom(tvChannelsByName.get(ch.name));
                            this.favChannelsByKey.put(ch.sortKey, ch);
                        } else if (channelsByName.containsKey(ch.name)) {
                            ch.updateFrom(channelsByName.get(ch.name));
                            this.favChannelsByKey.put(ch.sortKey, ch);
                        }
                    } else {
                        if (channelsByName.containsKey(ch.name)) {
                            ch.updateFrom(channelsByName.get(ch.name));
                            this.favChannelsByKey.put(ch.sortKey, ch);
                        }
                    }
                }
            }
        }

    }

    /**
     * Reuses the list object so that references held by callers stay current; the order follows
     * the TreeMap's sort keys.
     */
    public final void rebuildFavChannels() {
        if (this.favChannels == null) {
            this.favChannels = new ArrayList<>();
        }
        this.favChannels.clear();

        for (Map.Entry<String, FavChannel> entry : this.favChannelsByKey.entrySet()) {
            FavChannel ch = entry.getValue();
            this.favChannels.add(ch);
        }
    }

    /**
     * Returns the live list, which setChannelList replaces wholesale.
     */
    public final List<Channel> getChannelList() {
        this.ensureChannelsLoaded();
        return this.channelList;
    }

    /**
     * Each stored name is split at its first underscore, and the rest is used as the channel key:
     * "abc_News" looks up "News". Names without an underscore are skipped.
     */
    private List<Channel> getFavNamedChannels() {
        List<Channel> channels = new ArrayList<>();
        Map<String, Channel> sourceChannels;
        if (DeviceModelManager.SingletonHolder.getInstance().flagEnabled) {
            sourceChannels = tvChannelsByName;
        } else {
            sourceChannels = channelsByName;
        }
        for (String n : this.favNames) {
            String[] parts = n.split("_", 2);
            if (parts.length != 2) {
                continue;
            }

            if (sourceChannels.containsKey(parts[1])) {
                channels.add(sourceChannels.get(parts[1]));
            }
        }

        return channels;
    }

    /**
     * Starts a reload only when nothing is loaded and the network is up. channelsLoaded is set
     * only when data arrives, so calls before then start further reloads.
     */
    public final void ensureChannelsLoaded() {
        if (!this.channelsLoaded && NetworkUtil.isConnected(this.mContext)) {
            this.reloadChannels();
        }
    }

    private void clearFavNames() {
        this.tempListeners.clear();
    }

    public final void switchChannel(String number) {
        // Unknown or empty numbers do nothing; every step below needs a real channel.
        Channel ch = getChannelByNumber(number);
        if (ch != null) {
            ChannelHistoryManager historyManager = ChannelHistoryManager.getInstance();
            // History is re-read from storage before this visit is recorded on top of it.
            historyManager.loadHistory();
            if (historyManager.history == null) {
                historyManager.history = new ChannelHistory();
            }
            // Looked up by channel id, so count keeps growing across visits: the third visit to a
            // channel leaves count at 3.
            ChannelHistory.Item item = historyManager.history.get(ch._id);
            if (item == null) {
                item = new ChannelHistory.Item();
            }
            item._id = ch._id;
            item.name = ch.name;
            item.poster = ch.poster;
            item.number = ch.number;
            item.custNumber = ch.cust_number;
            item.count++;
            item.lastAccessTime = System.currentTimeMillis();
            historyManager.history.record(item);
            if (historyManager.listeners != null) {
                for (ChannelHistoryManager.HistoryListener listener : historyManager.listeners) {
                    listener.onHistoryChanged();
                }
            }
            // A history entry matching the number, by custom number if it is set and otherwise by
            // plain number, is taken out so it can go back in at the front. This keeps one entry
            // per channel.
            FavChannel toWatch = null;
            Iterator<FavChannel> iterator = this.channelHistory.iterator();
            while (iterator.hasNext()) {
                FavChannel fav = iterator.next();
                if ((!TextUtils.isEmpty(fav.cust_number)
                        && fav.cust_number.equalsIgnoreCase(number))
                        || (TextUtils.isEmpty(fav.cust_number) && !TextUtils.isEmpty(fav.number)
                                && fav.number.equalsIgnoreCase(number))) {
                    iterator.remove();
                    toWatch = fav;
                    break;
                }
            }

            // If the history has no match, the entry is taken from customChannels by custom
            // number.
            if (toWatch == null) {
                Iterator<Map.Entry<String, FavChannel>> it = ChannelManager.customChannels.entrySet()
                        .iterator();
                while (it.hasNext()) {
                    Map.Entry<String, FavChannel> entry = it.next();
                    FavChannel fav = entry.getValue();
                    if (fav.cust_number.equalsIgnoreCase(number)) {
                        toWatch = fav;
                        break;
                    }
                }
            }

            // Otherwise the entry is built from the channel itself.
            if (toWatch == null) {
                Channel channel = this.getChannelByNumber(number);
                toWatch = new FavChannel(channel);
            }
            if (toWatch != null) {
                long now = System.currentTimeMillis();
                // The previous channel earns a watch only if it stayed on for more than 30
                // seconds. Example: A at t=0, B at 40 s credits A; C at 50 s does not credit B.
                if (this.currentChannel != null && now - this.currentChannelTime > 30000) {
                    // Restores descending order after the increment by moving left past entries
                    // with fewer watches; the entry is found with indexOf. Example: [A5, B4, C4],
                    // where C reaches 5, stops at A and reinserts C at index 1, giving [A5, C5,
                    // B4]. A channel not yet in the list is appended at the end whatever its
                    // count.
                    int index = this.mostWatched.indexOf(this.currentChannel);

                    this.currentChannel.watchTimes++;
                    if (index >= 0) {
                        index--;
                        while (index >= 0 && this.mostWatched.get(index).watchTimes
                                < this.currentChannel.watchTimes) {
                            index--;
                        }
                        if (index != this.mostWatched.indexOf(this.currentChannel) - 1) {
                            this.mostWatched.remove(this.mostWatched.indexOf(this.currentChannel));
                            this.mostWatched.add(index + 1, this.currentChannel);
                        }
                    } else {
                        this.mostWatched.add(this.currentChannel);
                    }
                }

                this.currentChannel = toWatch;
                this.currentChannelTime = now;
                // Saves most-watched in the same format saveMostWatched uses.
                SharedPreferences.Editor editor = this.mContext
                        .getSharedPreferences(CHANNEL_MOST_WATCH_PREF
                                + DeviceModelManager.SingletonHolder.getInstance().lineupId, Context.MODE_PRIVATE)
                        .edit().clear();
                editor.putString("values", FavChannel.toJsonArray(this.mostWatched).toString())
                        .apply();

                // With 20 entries, index 19 is dropped before the new head goes in, so the history
                // never grows past 20.
                if (this.channelHistory.size() >= MAX_HISTORY_SIZE) {
                    this.channelHistory.remove(MAX_HISTORY_SIZE - 1);
                }
                this.channelHistory.add(0, toWatch);

                this.saveChannelHistory();

                // Now that a current channel exists, the next and previous keys work.
                this.idle = false;
            }
        }
    }

    /**
     * Custom numbers load before the channels arrive, so at first they reach only the favourites;
     * setChannelList applies them again once the channels land.
     */
    public final void reloadAll() {
        this.loadFavChannels();
        this.loadChannelHistory();
        this.loadMostWatched();
        this.loadCustomChannels();
        this.reloadChannels();
    }

    /**
     * Set by the constructors; next, previous and digit keys are fed to it.
     */
    public RemoteKeyListener keyListener;
    private OnDataUpdated updateCallback;
    public int currentTab;
    public int currentIndex;

    /**
     * Sends an HTTPS POST to the host and path, with the API path as the body. Parameters added
     * through addParam come first, then the app version code. The JSON response is returned
     * unchanged, so addParam must be called before the request is built.
     */
    public static final class EpgPostRequest extends RemoteDataManager.BaseRequestTask {
        public static final String EMPTY_ARG_A = "";
        public static final String EMPTY_ARG_B = "";
        private String apiPath;
        private String host;
        private String urlPath;
        private List<NameValuePair> params = new ArrayList<>();

        public EpgPostRequest(Context context, RemoteDataManager.DataCallback callback, String host, String urlPath,
                String apiPath) {
            super(context, callback);
            this.apiPath = apiPath;
            this.urlPath = urlPath;
            this.host = host;
        }

        @Override
        public final HttpRequest buildRequest() {
            HttpRequest request = new HttpRequest.Builder(this.host, this.urlPath)
                    .setSchemeAndPort("https", HTTPS_PORT).setMethod("POST")
                    .setBody(this.apiPath).build();
            request.addParams(this.callBuildRequest());
            request.addParams(EpgPostRequest.getContext());
            return request;
        }

        @Override
        public final JSONObject processResponse(JSONObject response) {
            return response;
        }

        private List<NameValuePair> callBuildRequest() {
            return this.params;
        }

        private static List<NameValuePair> getContext() {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("version", "" + AppConfig.getVersionCode()));
            return params;
        }
        
        public final void addParam(String paramName, String paramValue) {
            this.params.add(new BasicNameValuePair(paramName, paramValue));
        }

        @Override
        public final AuthToken getTokenInfo() {
            return AuthToken.create(EMPTY_ARG_A, EMPTY_ARG_B);
        }
    }

    /**
     * Reads from the file cache only: no request is built, remote loading is off and the result is
     * not written back. Its list type and key, CHANNEL_LIST and the lineup id, match what
     * onChannelsUpdated writes.
     */
    public static final class ChannelListCacheTask extends RemoteDataManager.CachedRequestTask {
        private final String cacheKey;

        public ChannelListCacheTask(Context context, RemoteDataManager.DataCallback callback, String cacheKey) {
            super(context, "FILE_CACHE", callback);
            this.cacheKey = cacheKey;
            listType = "CHANNEL_LIST";
            listKey = this.cacheKey;
            allowRemote = false;
            writeResultCache = false;
        }

        @Override
        public final HttpRequest buildRequest() {
            return null;
        }

        @Override
        public final JSONObject processResponse(JSONObject response) {
            return response;
        }
    }

    /**
     * Ignores the result code and applies cached channels only while nothing is loaded, so fresher
     * network data is not overwritten. The loaded flag is set before setChannelList runs.
     */
    private final class ChannelListCallback implements RemoteDataManager.DataCallback {
        final ChannelManager channelManager;

        ChannelListCallback(final ChannelManager manager) {
            this.channelManager = manager;
        }

        @Override
        public final void onData(HttpResult.ResultCode result, JSONObject response) {
            if (!this.channelManager.channelsLoaded) {
                List<Channel> list = FavChannel.parseChannels(response);
                this.channelManager.channelsLoaded = true;
                this.channelManager.setChannelList(list);
                this.channelManager.buildProgramEvents();
            }
        }

        @Override
        public final void onDataOnly(JSONObject response) {
        }
    }

    /**
     * The download installs the channel list before event numbers are fixed, so getChannelNumber
     * resolves banner and hot-program events against the new maps. Any exception after the
     * download is printed, and the home data is still returned.
     */
    final class HomeRetrieveTask extends RetrieveTask {
        final boolean forceRefresh;
        final String channelKey;

        public HomeRetrieveTask(OnDataUpdated updateListener, String URL, CachePolicy policy,
                String channelKey, boolean forceRefresh) {
            super(updateListener, URL, policy, null);
            this.channelKey = channelKey;
            this.forceRefresh = forceRefresh;
        }

        @Override
        public final Object download() {
            EpgHome epg = ChannelManager.this.mDownloader.dlEpgHome(this.channelKey, this.forceRefresh);
            if (epg != null) {
                try {
                    if (epg.channel != null && epg.channel.size() > 0) {
                        // If decoding throws partway through, later channels keep their undecoded
                        // numbers, and the list is installed anyway.
                        if (ChannelManager.this.mDecodeChannelNumber) {
                            try {
                                for (Channel channel : epg.channel) {
                                    if (!TextUtils.isEmpty(channel.number)) {
                                        channel.number = KookongSDK.decodeChannelNum(
                                                channel.number);
                                    }
                                }
                            } catch (Throwable thr) {

                            }
                        }
                        ChannelManager.this.setChannelList(epg.channel);
                    }

                    if (ChannelManager.this.mDecodeChannelNumber) {
                        if (epg.banner != null) {
                            for (Event event : epg.banner) {
                                event.number = ChannelManager.this.getChannelNumber(event);
                            }
                        }
                        if (epg.hot_program != null) {
                            for (Event event : epg.hot_program) {
                                event.number = ChannelManager.this.getChannelNumber(event);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return epg;
        }

        /**
         * Ends the single-flight guard and marks channels loaded if any exist. It then tells every
         * change listener and each queued update listener once, clearing the queue so a later load
         * does not call them again.
         */
        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);
            ChannelManager.this.loadingInProgress = false;
            if (ChannelManager.this.channelList.size() > 0) {
                ChannelManager.this.channelsLoaded = true;
            }
            if (ChannelManager.this.listeners.size() > 0) {
                for (ChangeListener l : ChannelManager.this.listeners) {
                    l.onChanged();
                }
            }
            if (ChannelManager.this.updateListeners.size() > 0) {
                for (OnDataUpdated listener : ChannelManager.this.updateListeners) {
                    listener.onDataUpdated(result);
                }
                ChannelManager.this.updateListeners.clear();
            }
        }

    }

    /**
     * Remote key events: stepping forward or back through the channel list, and typed digits that
     * are buffered into a channel number.
     */
    public interface RemoteKeyListener {
        void onNext();
        void onPrevious();
        void onDigits(String number);
    }
}
