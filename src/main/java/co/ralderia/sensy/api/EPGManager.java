/*
 * A lazily created singleton that caches on-air listings and recommended channels from Backend,
 * keeps them fresh with three timers, and tells the app about changes through broadcasts. Fetched
 * data enters through setOnAirItems and setRecommendedChannels, either from async Backend
 * callbacks, from blocking sync calls in the getters, or from the remote timer task. onAirItems is
 * always a trimmed view rebuilt from the full onAirItemsExtended list by getActiveOnAirItems, and
 * the one-minute timer rebuilds it once too many shown episodes have expired. One ResultStatus is
 * shared by the two async updates started together, so they send a single EPG-changed broadcast.
 * Setting the current channel fetches that channel's episode details in the background and
 * broadcasts afterwards.
 */
package co.ralderia.sensy.api;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.SparseArray;

import co.ralderia.sensy.AppUtils;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGEpisodeDetails;
import co.ralderia.sensy.api.data.EPGOnAirExtendedResult;
import co.ralderia.sensy.api.data.EPGOnAirItem;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.Episode;
import co.ralderia.sensy.data.EpisodeDetails;
import co.ralderia.sensy.data.OnAirItem;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EPGManager {
    private static final Logger LOGGER = new Logger(EPGManager.class.getName());

    private static final int MS_SECOND = 1000;
    private static final int MS_MINUTE = 60 * MS_SECOND;
    // The remote update is evaluated every 23 minutes
    private static final int EVAL_REMOTE_UPDATE_PERIOD = 23 * MS_MINUTE;
    // but the backend is only hit once 160 minutes have passed since the previous on-air update
    private static final int FORCE_REMOTE_UPDATE_PERIOD = 160 * MS_MINUTE;
    // The local cache is evaluated every minute.
    private static final int EVAL_CACHE_PERIOD = 1 * MS_MINUTE;
    // Updating is rate-limited - Directly calling update won't execute again within the rate limit period
    private static final int UPDATE_RATE_LIMIT_CHANNELS = 5 * MS_MINUTE;
    /**
     * Checked in updateOnAir only when a trimmed view already exists, so a first load is never
     * rate limited.
     */
    private static final int UPDATE_RATE_LIMIT_ON_AIR = 1 * MS_MINUTE;
    /**
     * The channel-groups task runs every 5 minutes and skips a run if the previous one was less
     * than 2 minutes earlier; only that task records the time.
     */
    private static final int CHANNEL_GROUPS_REFRESH_PERIOD = 5 * MS_MINUTE;
    private static final int CHANNEL_GROUPS_REFRESH_LIMIT = 2 * MS_MINUTE;

    /**
     * getActiveOnAirItems keeps at most this many of each row's episodes, taken from the start of
     * the time-sorted list.
     */
    private static final int MAX_EPISODES_PER_ROW = 8;
    /**
     * evaluateCachedEPG rebuilds the view once more than this many shown episodes are no longer
     * playing or upcoming; 2 expired episodes are tolerated, 3 trigger a rebuild.
     */
    private static final int MAX_EXPIRED_EPISODES = 2;

    private static final String BROADCAST_DETAILS_CHANGED = "co.ralderia.tv.mitv.broadcast.DETAILS_CHANGED";
    public static final String BROADCAST_EPG_CHANGED = "co.ralderia.tv.mitv.broadcast.EPG_CHANGED";

    /**
     * Milliseconds after a ResultStatus is created after which canSendBroadcast allows the
     * broadcast even if only one of the two results has arrived.
     */
    private static final int RESULT_FETCH_LIMIT = 3000;

    /**
     * Static and shared across the process; null means no channel is selected, and every
     * channel-dependent method then returns early or returns null.
     */
    private static Integer currentChannelID = null;
    private static EPGManager instance = null;

    private Timer localUpdateTimer;
    private Timer remoteUpdateTimer;
    private Timer channelGroupsUpdateTimer;

    /**
     * Null until the first successful on-air fetch, and set back to null by resetAndUpdateAll;
     * several methods use null as "no data yet".
     */
    private ArrayList<OnAirItem> onAirItems = null;
    private ArrayList<OnAirItem> onAirItemsExtended = null;
    private ArrayList<Channel> recommendedChannels = null;

    /**
     * Retry counters shared by every in-flight request of that kind, not kept per call.
     */
    private int onAirRetries = 0;
    private int channelsRetries = 0;

    /**
     * Far enough below zero that the first uptime comparison always passes: -100000000000 plus 160
     * minutes is still negative, which is less than any uptime.
     */
    private long LONG_TIME_AGO = -100000000000L;
    private long lastUpdatedOnAir = LONG_TIME_AGO;
    private long lastUpdatedChannels = LONG_TIME_AGO;
    private long lastUpdatedChannelGroups = LONG_TIME_AGO;

    /**
     * Keyed by channel id and never pruned; a stale entry is recognised by its episode no longer
     * playing.
     */
    private SparseArray<EpisodeDetails> episodeDetailsCache = new SparseArray<>();

    /**
     * Set by updateAll, so initialize triggers a full update at most once unless updateAll has
     * already run.
     */
    private boolean isInitialized = false;

    private EPGManager() {
    }

    private TimerTask localUpdateTask = new TimerTask() {
        @Override
        public void run() {
            evaluateCachedEPG();
        }
    };

    private TimerTask remoteUpdateTask = new TimerTask() {
        @Override
        public void run() {
            // The timer fires every 23 minutes but fetches only once 160 minutes have passed since
            // lastUpdatedOnAir, which any setOnAirItems call resets. With the last update at
            // uptime 0, ticks at 10 s plus 23n minutes skip up to n=6 (138 min) and fetch at n=7
            // (161 min 10 s).
            if (SystemClock.uptimeMillis() < lastUpdatedOnAir + FORCE_REMOTE_UPDATE_PERIOD) {
                LOGGER.info("FetchRemoteOnAirTask - To soon");
                return;
            }
            LOGGER.info("FetchRemoteOnAirTask - Trigger");
            new FetchRemoteOnAirTask().execute();
        }
    };

    private TimerTask channelGroupsUpdateTask = new TimerTask() {
        @Override
        public void run() {
            // Without an earlier run the timestamp is LONG_TIME_AGO, so the first run always
            // updates.
            if (SystemClock.uptimeMillis() < lastUpdatedChannelGroups + CHANNEL_GROUPS_REFRESH_LIMIT) {
                LOGGER.info("ChannelGroups Update");
                return;
            }
            Backend.updateChannelGroups();
            lastUpdatedChannelGroups = SystemClock.uptimeMillis();
        }
    };

    /**
     * Synchronized like setOnAirItems, so a rebuild never interleaves with a replacement of the
     * lists. Only the trimmed view is counted; when it is rebuilt, the full extended list is
     * trimmed again.
     */
    private synchronized void evaluateCachedEPG() {
        LOGGER.info("Evaluating caches");
        if (onAirItems != null) {
            int numExpired = getNumExpiredEpisodes(onAirItems);
            LOGGER.info("Expired episodes: " + numExpired);
            if (numExpired > MAX_EXPIRED_EPISODES) {
                onAirItems = getActiveOnAirItems(onAirItemsExtended);
            }
        }
    }

    /**
     * Blocking Backend call, so it runs from the FetchEpisodeDetails background task. The cache
     * lookup uses currentChannelID, but the result is stored under the channel id carried in the
     * returned details. A cached entry whose episode is still playing ends the call without a
     * request.
     */
    private void fetchEpisodeDetails() {
        if (currentChannelID == null) {
            LOGGER.info("EDX No channel. Return.");
            return;
        }
        if (episodeDetailsCache.get(currentChannelID) != null && episodeDetailsCache.get(currentChannelID).episode.isPlaying()) {
            LOGGER.info("EDX Details ALREADY available for " + episodeDetailsCache.get(currentChannelID).episode.getDisplayTitle() + ". Return.");
            return;
        }
        try {
            EPGEpisodeDetails episodeDetails = Backend.getChannelEpisodeDetailsSync(currentChannelID).body();
            if (episodeDetails == null) {
                LOGGER.info("EDX Details NULL");
            } else {
                EpisodeDetails details = EpisodeDetails.fromEPG(episodeDetails);
                episodeDetailsCache.put(details.episode.channel.id, details);
                LOGGER.info("EDX New Details available for " + details.episode.getDisplayTitle() + "(d=" + details.deeplinks.size() + ")");
            }
        } catch (IOException e) {
            LOGGER.info("EDX " + e.getMessage());
        }
    }

    /**
     * The first call creates the instance and starts its timers; later calls return the same
     * object.
     */
    public static EPGManager get() {
        if (instance != null)
            return instance;
        instance = new EPGManager();
        instance.startTasks();
        return instance;
    }

    /**
     * Builds a new list with one row per extended row, copying displayable and keeping the first
     * min(n, 8) episodes after sorting by time: a row of 12 episodes keeps 8, a row of 3 keeps all
     * 3. The expired and total counts are only logged. A null argument throws NullPointerException
     * in the for-each loop.
     */
    private ArrayList<OnAirItem> getActiveOnAirItems(ArrayList<OnAirItem> extended) {
        ArrayList<OnAirItem> onAirItems = new ArrayList<>();
        int numTotalEpisodes = 0;
        int numActiveEpisodes = 0;
        int numExpiredEpisodes = 0;
        int numExpiredActiveEpisodes = 0;
        for (OnAirItem item : extended) {
            OnAirItem newItem = new OnAirItem();
            newItem.displayable = item.displayable;
            int numEp = item.episodes.size();
            int numEpActive = Math.min(numEp, MAX_EPISODES_PER_ROW);
            List<Episode> sorted = AppUtils.sortEpisodesByTime(item.episodes);
            // Copied into a new ArrayList so the row no longer depends on the sorted list that
            // subList views.
            newItem.episodes = new ArrayList<>(sorted.subList(0, numEpActive));
            onAirItems.add(newItem);

            numTotalEpisodes += numEp;
            numActiveEpisodes += numEpActive;
            int numExpiredEp = 0;
            for (Episode episode : item.episodes) {
                if (!episode.isPlayingOrInFuture())
                    numExpiredEp += 1;
            }
            int numExpiredActiveEp = 0;
            for (Episode episode : newItem.episodes) {
                if (!episode.isPlayingOrInFuture())
                    numExpiredActiveEp += 1;
            }
            numExpiredEpisodes += numExpiredEp;
            numExpiredActiveEpisodes += numExpiredActiveEp;
        }
        LOGGER.info("ep:" + numTotalEpisodes + ", exp-ep:" + numExpiredEpisodes + ", shown.ep:" + numActiveEpisodes + ", exp-shown.ep" + numExpiredActiveEpisodes);
        return onAirItems;
    }

    /**
     * Counts, across all rows, the episodes that are neither playing nor in the future.
     */
    private int getNumExpiredEpisodes(List<OnAirItem> items) {
        int numExpired = 0;
        for (OnAirItem item : items) {
            for (Episode episode : item.episodes) {
                if (!episode.isPlayingOrInFuture())
                    numExpired += 1;
            }
        }
        return numExpired;
    }

    /**
     * The intent carries only an action and no extras, so receivers have to query the manager
     * again.
     */
    private synchronized void sendDetailsChangedBroadcast() {
        LOGGER.info("EDX Sending Deeplinks change broadcast");
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DETAILS_CHANGED);
        SensySDK.getContext().sendBroadcast(intent);
    }

    private synchronized void sendEPGChangedBroadcast() {
        LOGGER.info("Sending EPG broadcast");
        Intent intent = new Intent();
        intent.setAction(BROADCAST_EPG_CHANGED);
        SensySDK.getContext().sendBroadcast(intent);
    }

    /**
     * The extended list is cleared and refilled in place, so anyone holding the old reference sees
     * the new contents. The callback receives the full extended list, while the cached getters
     * hand out the trimmed view. A null result list throws NullPointerException in the loop.
     */
    private synchronized void setOnAirItems(EPGOnAirExtendedResult extendedOnAir, Callback<ArrayList<OnAirItem>> callback) {
        LOGGER.info("Setting On Air Items");
        if (onAirItemsExtended == null)
            onAirItemsExtended = new ArrayList<>();
        else
            onAirItemsExtended.clear();
        for (EPGOnAirItem item : extendedOnAir.result)
            onAirItemsExtended.add(OnAirItem.fromEPGOnAirItem(item));
        lastUpdatedOnAir = SystemClock.uptimeMillis();
        onAirItems = getActiveOnAirItems(onAirItemsExtended);
        if (callback != null)
            callback.success(onAirItemsExtended, null);
    }

    /**
     * The cached list object is cleared and refilled in place, and the callback receives that same
     * object.
     */
    private synchronized void setRecommendedChannels(ArrayList<EPGChannel> rawChannels, Callback<ArrayList<Channel>> callback) {
        LOGGER.info("Setting Recommended Channels");
        if (recommendedChannels == null)
            recommendedChannels = new ArrayList<>();
        else
            recommendedChannels.clear();
        for (EPGChannel ch : rawChannels) {
            recommendedChannels.add(new Channel(ch));
        }
        if (callback != null)
            callback.success(recommendedChannels, null);
    }

    /**
     * Each timer is created only if its field is null, so repeated calls add no duplicates. Cache
     * evaluation starts at once and repeats every minute, the remote check starts after 10 s and
     * repeats every 23 minutes, and channel groups start at once and repeat every 5 minutes.
     */
    private void startTasks() {
        if (localUpdateTimer == null) {
            localUpdateTimer = new Timer();
            localUpdateTimer.schedule(localUpdateTask, 0, EVAL_CACHE_PERIOD);
        }

        if (remoteUpdateTimer == null) {
            remoteUpdateTimer = new Timer();
            remoteUpdateTimer.schedule(remoteUpdateTask, 10 * MS_SECOND, EVAL_REMOTE_UPDATE_PERIOD);
        }

        if (channelGroupsUpdateTimer == null) {
            channelGroupsUpdateTimer = new Timer();
            channelGroupsUpdateTimer.schedule(channelGroupsUpdateTask, 0, CHANNEL_GROUPS_REFRESH_PERIOD);
        }
    }

    /**
     * There are three outcomes. A recent update with a view present returns without touching the
     * callback or resultStatus. Without force, an existing extended list is re-trimmed locally
     * with no network call. Otherwise an async fetch runs, and force is passed on to Backend.
     * resultStatus must be non-null on both paths that report a result.
     */
    private void updateOnAir(boolean force, final Callback<ArrayList<OnAirItem>> callback, final ResultStatus resultStatus) {
        LOGGER.info("Updating On Air");
        if (onAirItems != null && SystemClock.uptimeMillis() < lastUpdatedOnAir + UPDATE_RATE_LIMIT_ON_AIR) {
            LOGGER.info("Updating On Air - Rate limited. Exiting");
            return;
        }

        if (onAirItemsExtended != null && !force) {
            LOGGER.info("Updating On Air - Extended On Air already available. Returning");
            onAirItems = getActiveOnAirItems(onAirItemsExtended);
            resultStatus.isOnAirAvailable = true;
            if (resultStatus.canSendBroadcast()) {
                sendEPGChangedBroadcast();
                resultStatus.markAsSent();
            }
            return;
        }
        LOGGER.info("OAX Backend.getExtendedOnAirItems 1");
        // A retry runs again through the rate-limit check above, so it is skipped if a view exists
        // and was updated less than a minute ago.
        Backend.getExtendedOnAirItems(new Callback<EPGOnAirExtendedResult>() {
            @Override
            public void failure(RetrofitError error) {
                // Retries happen immediately, up to three times. The counter is reset by a success
                // with a non-null response, or when the retries are used up.
                if (SensySDK.isOffline)
                    LOGGER.info("OA Offline. Giving up.");
                else if (onAirRetries < 3) {
                    onAirRetries += 1;
                    LOGGER.info("OA Failure. Will retry. " + error.getMessage());
                    updateOnAir(true, callback, resultStatus);
                } else
                    onAirRetries = 0;
            }

            @Override
            public void success(EPGOnAirExtendedResult result, Response apiResponse) {
                // A success with a null response is counted as a failed attempt, but no retry is
                // started.
                if (apiResponse != null) {
                    onAirRetries = 0;
                    try {
                        setOnAirItems(result, callback);
                        resultStatus.isOnAirAvailable = true;
                        if (resultStatus.canSendBroadcast()) {
                            sendEPGChangedBroadcast();
                            resultStatus.markAsSent();
                        }
                    } catch (IllegalStateException e) {
                    }
                } else {
                    onAirRetries += 1;
                }
            }
        }, force);
    }

    /**
     * Unlike on-air, the timestamp is set before the request, so the 5-minute window starts when
     * the request is made. A retry after a failure then proceeds only while recommendedChannels is
     * still null.
     */
    private void updateRecommendedChannels(boolean force, final Callback<ArrayList<Channel>> callback, final ResultStatus resultStatus) {
        LOGGER.info("Updating Recommended Channels");
        if (recommendedChannels != null && SystemClock.uptimeMillis() < lastUpdatedChannels + UPDATE_RATE_LIMIT_CHANNELS) {
            LOGGER.info("Updating Recommended Channels - Rate limited. Exiting");
            return;
        }
        // Because this runs before the request, a failed request still counts towards the rate
        // limit.
        lastUpdatedChannels = SystemClock.uptimeMillis();

        LOGGER.info("OAX Backend.getRecommendedChannels 1");
        Backend.getRecommendedChannels(new Callback<ArrayList<EPGChannel>>() {
            @Override
            public void failure(RetrofitError error) {
                if (SensySDK.isOffline)
                    LOGGER.info("RC Offline. Giving up.");
                else if (channelsRetries < 3) {
                    channelsRetries += 1;
                    LOGGER.info("RC Failure. Will retry. " + error.getMessage());
                    updateRecommendedChannels(true, callback, resultStatus);
                } else
                    channelsRetries = 0;
            }

            @Override
            public void success(ArrayList<EPGChannel> rawChannels, Response apiResponse) {
                if (apiResponse != null) {
                    channelsRetries = 0;
                    try {
                        setRecommendedChannels(rawChannels, callback);
                        resultStatus.isChannelsAvailable = true;
                        if (resultStatus.canSendBroadcast()) {
                            sendEPGChangedBroadcast();
                            resultStatus.markAsSent();
                        }
                    } catch (IllegalStateException e) {
                    }
                } else {
                    channelsRetries += 1;
                }
            }
        }, force);
    }

    /**
     * Resolves the channel through Backend's current episode rather than the details cache, so it
     * can return a channel even when no details are cached.
     */
    Channel getCurrentChannel() {
        if (currentChannelID == null)
            return null;
        Episode currentEpisode = Backend.getCurrentEpisode(currentChannelID);
        if (currentEpisode == null)
            return null;
        return currentEpisode.channel;
    }

    /**
     * Returns cached details only while their episode is still playing, so callers never see
     * details for a finished episode.
     */
    EpisodeDetails getCurrentEpisodeDetails() {
        if (currentChannelID == null)
            return null;
        EpisodeDetails details = episodeDetailsCache.get(currentChannelID);
        if (details == null || !details.episode.isPlaying())
            return null;
        return details;
    }

    /**
     * If a trimmed view exists it is returned directly. If only the extended list exists it is
     * re-trimmed. With neither, a blocking fetch runs and its result is stored. An I/O error
     * returns null, and a null body returns onAirItems as it stands.
     */
    List<OnAirItem> getOnAirItems() {
        if (onAirItems != null) {
            LOGGER.info("Get.OnAirItems (Cache/Sync) size:" + onAirItems.size());
            return onAirItems;
        }
        if (onAirItemsExtended == null) {
            LOGGER.info("Get.OnAirItems No data available. Going sync.");
            EPGOnAirExtendedResult extendedOnAir;
            try {
                LOGGER.info("OAX Backend.getExtendedOnAirItemsSync 2");
                Response response = Backend.getExtendedOnAirItemsSync();
                extendedOnAir = (EPGOnAirExtendedResult) response.body();
            } catch (IOException e) {
                LOGGER.info("Got an I/O Exception getting episodes");
                return null;
            }
            if (extendedOnAir == null) {
                LOGGER.info("Get.OnAirItems.sync response:NULL");
                return onAirItems;
            }
            setOnAirItems(extendedOnAir, null);
        } else
            onAirItems = getActiveOnAirItems(onAirItemsExtended);
        LOGGER.info("Get.OnAirItems.sync size:" + onAirItems.size());
        return onAirItems;
    }

    /**
     * When the cache is present, the callback is posted with the trimmed view and resultStatus is
     * unused. Otherwise a forced async update runs, which needs resultStatus to be non-null. The
     * callback must be non-null on the cached path.
     */
    public void getOnAirItems(final Callback<ArrayList<OnAirItem>> callback, ResultStatus resultStatus) {
        if (onAirItems != null) {
            LOGGER.info("Get.OnAirItems (Cache/Async) size:" + onAirItems.size());
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(onAirItems, null);
                }
            });
        } else {
            LOGGER.info("Get.OnAirItems N/A");
            updateOnAir(true, callback, resultStatus);
        }
    }

    /**
     * Same pattern as the sync on-air getter: cached list first, otherwise a blocking fetch. An
     * I/O error returns null.
     */
    List<Channel> getRecommendedChannels() {
        if (recommendedChannels != null) {
            LOGGER.info("Get.RecommendedChannels (Cache/Sync) size:" + recommendedChannels.size());
            return recommendedChannels;
        }
        LOGGER.info("Get.RecommendedChannels No data available. Going sync.");
        ArrayList<EPGChannel> channelList;
        try {
            LOGGER.info("OAX Backend.getRecommendedChannels 1");
            Response response = Backend.getRecommendedChannelsSync();
            channelList = (ArrayList<EPGChannel>) response.body();
        } catch (IOException e) {
            LOGGER.info("Got an I/O Exception getting channels");
            return null;
        }
        if (channelList == null) {
            LOGGER.info("Get.RecommendedChannels.sync response:NULL");
            return recommendedChannels;
        }
        setRecommendedChannels(channelList, null);
        LOGGER.info("Get.RecommendedChannels.sync size:" + recommendedChannels.size());
        return recommendedChannels;
    }

    public void getRecommendedChannels(final Callback<ArrayList<Channel>> callback, ResultStatus resultStatus) {
        if (recommendedChannels != null) {
            LOGGER.info("Get.RecommendedChannels (Cache/Async) size:" + recommendedChannels.size());
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    callback.success(recommendedChannels, null);
                }
            });
        } else {
            LOGGER.info("Get.RecommendedChannels N/A");
            updateRecommendedChannels(true, callback, resultStatus);
        }
    }

    void initialize() {
        if (!isInitialized)
            updateAll();
    }

    /**
     * Clearing the caches first also lifts both rate limits, since those only apply while the
     * cached lists are non-null.
     */
    public void resetAndUpdateAll() {
        onAirItems = null;
        onAirItemsExtended = null;
        recommendedChannels = null;
        updateAll();
    }

    /**
     * A static field set through the instance. The background task sends both broadcasts even when
     * no details were fetched.
     */
    void setCurrentChannelID(Integer channelID) {
        LOGGER.info("EDX New Channel ID " + channelID);
        EPGManager.currentChannelID = channelID;
        new FetchEpisodeDetails().execute();
    }

    void stopTasks() {
        if (localUpdateTimer != null) {
            localUpdateTimer.cancel();
            localUpdateTimer = null;
        }
        if (remoteUpdateTimer != null) {
            remoteUpdateTimer.cancel();
            remoteUpdateTimer = null;
        }
        if (channelGroupsUpdateTimer != null) {
            channelGroupsUpdateTimer.cancel();
            channelGroupsUpdateTimer = null;
        }
    }

    /**
     * Both updates share one ResultStatus, so the one EPG-changed broadcast covers both results,
     * or whichever arrived once 3 s have passed.
     */
    void updateAll() {
        isInitialized = true;
        final ResultStatus resultStatus = new ResultStatus();
        updateOnAir(true, null, resultStatus);
        updateRecommendedChannels(true, null, resultStatus);
        Backend.updateChannelGroups();
        Backend.favoritesManager.updateFavorites();
    }

    public static class ResultStatus {
        boolean isOnAirAvailable = false;
        boolean isChannelsAvailable = false;
        boolean isBroadcastSent = false;
        long initialized = SystemClock.uptimeMillis();

        /**
         * It is evaluated only when a result arrives, and no timer calls it. For example, with
         * on-air at 1 s and channels at 2 s, the first call returns false and the second true. If
         * channels fail and on-air arrives at 3.5 s, it returns true because 3500 > 3000.
         */
        boolean canSendBroadcast() {
            if (isBroadcastSent)
                return false;

            if (isOnAirAvailable && isChannelsAvailable) {
                return true;
            }
            if (SystemClock.uptimeMillis() - initialized > RESULT_FETCH_LIMIT) {
                return true;
            }
            return false;
        }

        void markAsSent() {
            isBroadcastSent = true;
        }
    }

    /**
     * It runs the blocking details fetch off the calling thread and then sends the details-changed
     * and EPG-changed broadcasts.
     */
    private class FetchEpisodeDetails extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            fetchEpisodeDetails();
            sendDetailsChangedBroadcast();
            sendEPGChangedBroadcast();
            return null;
        }
    }

    /**
     * It refreshes the on-air lists and resets lastUpdatedOnAir, but it sends no broadcast and
     * calls no callback.
     */
    private class FetchRemoteOnAirTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            LOGGER.info("FetchRemoteOnAirTask Start");
            EPGOnAirExtendedResult extendedOnAir;
            try {
                LOGGER.info("OAX Backend.getExtendedOnAirItemsSync 1");
                Response response = Backend.getExtendedOnAirItemsSync();
                extendedOnAir = (EPGOnAirExtendedResult) response.body();
            } catch (IOException e) {
                LOGGER.info("FetchRemoteOnAirTask Got an I/O Exception getting episodes");
                return null;
            }
            if (extendedOnAir == null) {
                LOGGER.info("FetchRemoteOnAirTask Get.OnAirItems.sync response:NULL");
            } else {
                LOGGER.info("FetchRemoteOnAirTask Success");
                setOnAirItems(extendedOnAir, null);
            }
            return null;
        }
    }
}
