/*
 * Fetches EPG data in the background by combining a local object cache with network downloads:
 * lineups, config, channels, events, programs and search results. The constructor builds the cache
 * and the Downloader, loads a cached or default Config, and derives per-API cache policies from
 * its intervals. Each fetch method builds a cache key, usually an API path plus the lineup id read
 * from SharedPreferences and any paging arguments. It then wraps one Downloader call in an
 * anonymous RetrieveTask and starts it on an executor. RetrieveTask uses the policy bits to choose
 * between cached data, a download, or both, and reports to the listener on the UI thread.
 * ContinueRetrievingTask instead stays alive, downloading each keyword pushed into its bounded
 * queue until setEndTask is called.
 */
package com.xiaomi.mitv.epg;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.hzy.tvmao.KookongSDK;
import com.xiaomi.mitv.epg.downloader.Downloader;
import com.xiaomi.mitv.epg.downloader.MiObjectCache;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.epg.model.Config;
import com.xiaomi.mitv.epg.model.Event;
import com.xiaomi.mitv.epg.model.EventList;
import com.xiaomi.mitv.epg.model.ProgramList;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLSocketFactory;

public class EpgManager {

	public static final int VERSION_CODE = 2;

	/**
	 * Preference file and keys for the selected lineup; the old key holds an int and the new key
	 * holds a String, and getLineupId falls back from the new key to the old.
	 */
	static final String LINEUP_PREF = "lineup";
	static final String CURRENT_LINEUP_ID_OLD = "current_lineup_id";
	static final String CURRENT_LINEUP_ID_NEW = "current_lineup_id_new";
	static final String CURRENT_LINEUP_NAME = "current_lineup_name";
	static final String TAG = "EpgManager";

	/**
	 * policy is the OR of one cache flag from the low nibble and one network flag from the high
	 * nibble; interval is the expiry handed to saveCachedObject when a download is stored.
	 */
	public static class CachePolicy {
		public int policy;
		public int interval;

		public CachePolicy(int pol, int inter) {
			policy = pol;
			interval = inter;
		}
	}

	/**
	 * The low four bits (CACHE_MASK) choose which entries RetrieveTask reads: none, only unexpired
	 * entries, or expired ones as well.
	 */
	public static final int NO_CACHE = 0x0;
	public static final int VALID_CACHE = 0x1;
	public static final int ALL_CACHE = 0x2;
	public static final int CACHE_MASK = 15;

	/**
	 * The high four bits (NETWORK_MASK) choose when to download: 0x0 when there is no valid entry,
	 * 0x10 when there is no entry at all, and 0x20 always; for example, FORCE_NETWORK |
	 * VALID_CACHE is 0x21.
	 */
	public static final int NO_NETWORK_IF_VALID_CACHE_HITS = 0x0;

	public static final int NO_NETWORK_IF_ALL_CACHE_HITS = 0x10;
	public static final int FORCE_NETWORK = 0x20;
	public static final int NETWORK_MASK = 0xF0;

	/**
	 * These paths serve both as lookup keys into mCachePolicy and as prefixes of the cache keys
	 * built by the fetch methods.
	 */
	public static final String API_EPG_HOME = "/epg/rcepg/home";
	public static final String API_LINEUP = "/epg/lineup";
	public static final String API_CONFIG = "/epg/config";
	public static final String API_CHANNEL_EVENTS = "/epg/channel/events";
	public static final String API_CHANNELS = "/epg/channels";
	public static final String API_PROGRAM = "/epg/program/detail";
	public static final String API_LINEUP_INFO = "/epg/lineup/info";
	public static final String API_ALL_EVENTS = "/epg/events";
	public static final String API_TOP_EVENTS = "/epg/stat/top";
	public static final String API_CATEGORY_EVENTS = "/epg/category/events";
	public static final String API_PROGRAM_BY_EVENT_ID = "/epg/program/detail-by-event-id";

	/**
	 * Static, but every constructor call replaces the map, so its intervals come from the Config
	 * of the most recently built manager.
	 */
	static HashMap<String, CachePolicy> sDefaultApiCachePolicy;

	/**
	 * A per-instance copy of the defaults, so setApiCachePolicy changes only this manager.
	 */
	protected HashMap<String, CachePolicy> mCachePolicy;

	protected MiObjectCache mObjectCache;
	public Downloader mDownloader;
	protected Config mConfig;
	public Context mContext;
	/**
	 * When true, the download bodies rewrite channel numbers through KookongSDK.decodeChannelNum
	 * before the result is returned and cached.
	 */
	public boolean mDecodeChannelNumber;

	@Deprecated
	public EpgManager(Context context, boolean useTestServer,
			boolean useSecurityServer, boolean decodeChannelNumber) {
		this(context, useTestServer, useSecurityServer, decodeChannelNumber,
				null);
	}

	/**
	 * Only the application context is kept, so a long-lived manager does not hold an Activity. The
	 * Config must be loaded before the policy map is built, because the intervals are read from
	 * it.
	 */
	public EpgManager(Context context, boolean useTestServer,
			boolean useSecurityServer, boolean decodeChannelNumber,
			SSLSocketFactory socketFactory) {
		mContext = context.getApplicationContext();
		mObjectCache = new MiObjectCache(mContext);
		mDownloader = new Downloader(mContext, useTestServer,
				useSecurityServer, socketFactory);

		// 优先从缓存里读取config.
		mConfig = (Config) mObjectCache.getCachedObject(API_CONFIG);
		// Falls back to the built-in defaults when no config has been cached yet.
		if (mConfig == null) {
			mConfig = Config.getDefaultConfig();
		}
		// These intervals stay fixed for the life of this instance; a newer Config from
		// getConfigAsync does not rebuild the map.
		sDefaultApiCachePolicy = new HashMap<String, EpgManager.CachePolicy>();
		sDefaultApiCachePolicy.put(API_CONFIG, new CachePolicy(FORCE_NETWORK
				| VALID_CACHE, 2 * 60));
		sDefaultApiCachePolicy.put(API_LINEUP, new CachePolicy(ALL_CACHE,
				mConfig.lineup_interval));
		sDefaultApiCachePolicy.put(API_CHANNEL_EVENTS, new CachePolicy(
				ALL_CACHE, mConfig.epg_interval));
		sDefaultApiCachePolicy.put(API_CATEGORY_EVENTS, new CachePolicy(
				ALL_CACHE, mConfig.epg_interval));
		sDefaultApiCachePolicy.put(API_CHANNELS, new CachePolicy(ALL_CACHE,
				mConfig.channel_interval));
		sDefaultApiCachePolicy.put(API_PROGRAM, new CachePolicy(VALID_CACHE,
				mConfig.epg_interval));
		sDefaultApiCachePolicy.put(API_ALL_EVENTS, new CachePolicy(VALID_CACHE,
				mConfig.all_events_interval));
		sDefaultApiCachePolicy.put(API_TOP_EVENTS, new CachePolicy(VALID_CACHE,
				mConfig.all_events_interval));
		sDefaultApiCachePolicy.put(API_LINEUP_INFO, new CachePolicy(NO_CACHE,
				0));

		mCachePolicy = new HashMap<String, CachePolicy>(sDefaultApiCachePolicy);
		mDecodeChannelNumber = decodeChannelNumber;
	}

	public void save() {
	}

	public void clearCache() {
		mObjectCache.clearAll();
	}

	public void clearCache(String objName) {
		mObjectCache.clearCachedObject(objName);
	}

	/**
	 * An API that is not in the map gets a fresh NO_CACHE policy with interval 0. The search
	 * methods ask for such keys, for example "/epg/search/programs", unless a caller has
	 * registered them.
	 */
	public CachePolicy getApiCachePolicy(String api) {
		CachePolicy policy = mCachePolicy.get(api);
		return (policy != null) ? policy : new CachePolicy(NO_CACHE, 0);
	}

	/**
	 * Tasks copy the policy when they are constructed, so a change affects only tasks created
	 * afterwards.
	 */
	public void setApiCachePolicy(String api, CachePolicy policy) {
		mCachePolicy.put(api, policy);
	}

	/**
	 * Prefers the String key; when that is empty or missing, a non-negative legacy int is
	 * converted, so 42 becomes "42", and -1 yields null. Callers concatenate the result into cache
	 * keys, where null appears as "null".
	 */
	public String getLineupId() {
		SharedPreferences lineupPref;
		lineupPref = mContext.getSharedPreferences(LINEUP_PREF,
				Context.MODE_PRIVATE);
		String lineupId = lineupPref.getString(CURRENT_LINEUP_ID_NEW, null);
		if (TextUtils.isEmpty(lineupId)) {
			int oldLineup = lineupPref.getInt(CURRENT_LINEUP_ID_OLD, -1);
			if (oldLineup >= 0)
				lineupId = String.valueOf(oldLineup);
			else
				lineupId = null;
		}
		return lineupId;
	}

	/**
	 * Writes only the new key; the legacy int is left in place but is shadowed once a non-empty id
	 * is stored. apply() updates memory at once and writes to disk later.
	 */
	public void setLineupId(String lineupId) {
		SharedPreferences lineupPref;
		lineupPref = mContext.getSharedPreferences(LINEUP_PREF,
				Context.MODE_PRIVATE);
		lineupPref.edit().putString(CURRENT_LINEUP_ID_NEW, lineupId).apply();
	}

	/**
	 * Returns "" rather than null when no name has been saved.
	 */
	public String getLineupName() {
		SharedPreferences lineupPref;
		lineupPref = mContext.getSharedPreferences(LINEUP_PREF,
				Context.MODE_PRIVATE);
		String lineupName = lineupPref.getString(CURRENT_LINEUP_NAME, "");
		return lineupName;
	}

	public void setLineupName(String lineupName) {
		SharedPreferences lineupPref;
		lineupPref = mContext.getSharedPreferences(LINEUP_PREF,
				Context.MODE_PRIVATE);
		lineupPref.edit().putString(CURRENT_LINEUP_NAME, lineupName).apply();
	}

	public void setupTestServer(String ip_port, boolean useStaging) {
		if(mDownloader != null)
			mDownloader.setupTestServer(ip_port, useStaging);
	}

	public void useTestServer(boolean useTestServer) {
		mDownloader.useTestServer(useTestServer);
	}

	/**
	 * Pool sizing: with 4 CPUs the core size is max(2, min(3, 4)) = 3 and the maximum is 9; with 1
	 * CPU the core size is 2 and the maximum is 3.
	 */
	private static final int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	private static final int CORE_POOL_SIZE = Math.max(2,
			Math.min(CPU_COUNT - 1, 4));
	private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
	private static final int KEEP_ALIVE = 15;

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public final Thread newThread(Runnable r) {
			return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
		}
	};

	/**
	 * The pool grows past its core size only once these 128 slots are full. When it is saturated,
	 * DiscardOldestPolicy drops the oldest queued task, and that task's listener is never called.
	 */
	private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
			128);
	public static final Executor mEpgTaskExecutor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
			sPoolWorkQueue, sThreadFactory,
			new ThreadPoolExecutor.DiscardOldestPolicy());

	/**
	 * May be called twice for one request: first with a cached copy and then with the downloaded
	 * result.
	 */
	public interface OnDataUpdated {
		public void onDataUpdated(Object data);
	}

	/**
	 * An inner class so it can reach this manager's cache. The listener is held weakly, so a
	 * pending task does not keep it alive; if it has been collected, the callbacks are silently
	 * skipped.
	 */
	public abstract class RetrieveTask extends AsyncTask<Void, Object, Object> {
		final int mExpireInterval;
		final String mCacheKey;
		final WeakReference<OnDataUpdated> mListenerRef;
		final Type mCollectionType;
		final int mCacheMode;

		public RetrieveTask(OnDataUpdated listener, String key,
				CachePolicy policy, Type collectionType) {
			mListenerRef = new WeakReference<OnDataUpdated>(listener);
			mCacheKey = key;
			mExpireInterval = policy.interval;
			mCollectionType = collectionType;
			mCacheMode = policy.policy;
		}

		@Override
		protected Object doInBackground(Void... unused) {

			Object cachedObject = null;
			Object downloadedData = null;

			StringBuilder sb = new StringBuilder(256);
			sb.append("RetrieveTask running for api ");
			sb.append(mCacheKey);
			sb.append(", cache mode=0x");
			sb.append(String.format("%x", mCacheMode));

			// Splits the mode into its two nibbles; for example, 0x21 gives cacheFlags 0x1 and
			// networkFlags 0x20.
			int cacheFlags = mCacheMode & CACHE_MASK;
			int networkFlags = mCacheMode & NETWORK_MASK;
			// status 0: valid cache entry, 1: expired cache entry
			int cacheStatus = mObjectCache.getCachedObjectStatus(mCacheKey);

			// Reads the cache only when the entry's status is allowed by the cache flag; any
			// status other than 0 or 1 counts as a miss.
			if (cacheFlags == VALID_CACHE) {
				if (cacheStatus == 0) {
					cachedObject = mObjectCache.getCachedObject(mCacheKey,
							mCollectionType, false);
				}
			} else if (cacheFlags == ALL_CACHE) {
				if (cacheStatus == 0
						|| cacheStatus == 1) {
					cachedObject = mObjectCache.getCachedObject(mCacheKey,
							mCollectionType, false);
				}
			} else if (cacheFlags != NO_CACHE) {
				Log.e(TAG, "invalid cache flag!");
			}

			// For example, with ALL_CACHE and network flag 0, an expired entry (status 1) is read
			// and also triggers a download, while under 0x10 the same entry means no download at
			// all.
			boolean refreshFromNetwork = false;
			if (networkFlags == NO_NETWORK_IF_VALID_CACHE_HITS) {
				refreshFromNetwork = (cacheStatus != 0);
			} else if (networkFlags == 16) {
				refreshFromNetwork = !((cacheStatus == 0) || (cacheStatus == 1));
			} else {
				refreshFromNetwork = true;
			}

			if (refreshFromNetwork) {
				// Publishes the stale copy first so the listener can show something while the
				// download runs.
				if (cachedObject != null) {
					publishProgress(cachedObject);
				}
				downloadedData = download();
				// A null download is not stored, so the previous entry survives for later calls.
				if (downloadedData != null) {
					mObjectCache.saveCachedObject(mCacheKey, downloadedData,
							mExpireInterval);
				}
				// The downloaded value is returned even when it is null; it does not fall back to
				// cachedObject, so the listener can receive the cached copy followed by null.
				return downloadedData;
			}

			// When no download is needed, this is null if the cache flag excluded the entry.
			return cachedObject;
		}

		/**
		 * Runs on the worker thread; its return value is what gets cached and delivered.
		 */
		abstract public Object download();

		@Override
		public void onPostExecute(Object result) {
			OnDataUpdated listener = mListenerRef.get();
			if (listener != null) {
				Log.e(TAG, "onPostExecute onDataUpdated");
				listener.onDataUpdated(result);
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// Only single-value publishes are forwarded, matching the single-argument
			// publishProgress calls above.
			if (values != null && values.length == 1) {
				Object value = values[0];
				OnDataUpdated listener = mListenerRef.get();
				if (listener != null) {
					Log.e(TAG, "onProgressUpdate onDataUpdated");
					listener.onDataUpdated(value);
				}
			}
		}
	}

	public static interface ContinuousRetrievingCallback {
		public void onDataUpdated(Object data);

		public void onTaskEnd();
	}

	/**
	 * Unlike RetrieveTask, it holds its callback strongly and occupies one executor thread until
	 * setEndTask is called.
	 */
	public abstract class ContinueRetrievingTask extends
			AsyncTask<Void, Object, Object> {
		final ContinuousRetrievingCallback mListener;
		final String mCacheKey;
		final int mExpireInterval;
		final Type mCollectionType;
		final int mCacheMode;
		LinkedBlockingQueue<Object> mQueue;
		boolean mEndTask;
		int index;

		public ContinueRetrievingTask(ContinuousRetrievingCallback listener,
				String key, CachePolicy policy, Type collectionType,
				int queueCapabilty) {
			mListener = listener;
			mCacheKey = key;
			mExpireInterval = policy.interval;
			mCollectionType = collectionType;
			mCacheMode = policy.policy;
			// The capacity is clamped to at least 1, because LinkedBlockingQueue rejects a
			// non-positive capacity.
			if (queueCapabilty <= 0)
				queueCapabilty = 1;
			mQueue = new LinkedBlockingQueue<Object>(queueCapabilty);
			mEndTask = false;
		}

		/**
		 * When the queue is full, the oldest pending job is dropped to make room; with capacity 1
		 * this means the newest keyword replaces the one still waiting. The result of the second
		 * offer is ignored.
		 */
		public void addJob(Object info) {
			if (!mQueue.offer(info)) {
				try {
					mQueue.poll(1, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
				}
				mQueue.offer(info);
			}
		}

		/**
		 * Polls every 10 ms so it notices mEndTask soon after it is set. Every download result is
		 * published, including null, and an interrupt only restarts the loop.
		 */
		@Override
		protected Object doInBackground(Void... params) {
			while (!mEndTask) {
				try {
					Object info = mQueue.poll(10, TimeUnit.MILLISECONDS);
					if (info != null && !mEndTask) {
						publishProgress(download(info));
					}
				} catch (InterruptedException e) {
					continue;
				}
			}
			return null;
		}

		abstract protected Object download(Object info);

		/**
		 * Runs after the loop ends, so onTaskEnd follows setEndTask plus any download still in
		 * progress.
		 */
		@Override
		protected void onPostExecute(Object result) {
			if (mListener != null) {
				mListener.onTaskEnd();
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (values != null && values.length == 1) {
				Object value = values[0];
				if (mListener != null) {
					mListener.onDataUpdated(value);
				}
			}
		}

		/**
		 * Does not interrupt a download in progress; the loop exits after its current poll or
		 * download.
		 */
		public void setEndTask() {
			mEndTask = true;
		}
	}

	/**
	 * Returns an unstarted task whose download() delegates to the given downloader; the caller has
	 * to execute it.
	 */
	public RetrieveTask createRetrieveTask(OnDataUpdated listener,
			String key, CachePolicy policy, Type type,
			final Downloader dloader) {
		return new RetrieveTask(listener, key, policy, type) {

			@Override
			public Object download() {
				return dloader.download();
			}
		};
	}

	/**
	 * Uses the fixed key API_LINEUP, so one cached entry serves every lineup id. It runs on
	 * AsyncTask.THREAD_POOL_EXECUTOR rather than mEpgTaskExecutor.
	 */
	public void getLineupAsync(OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		new RetrieveTask(l, API_LINEUP, getApiCachePolicy(API_LINEUP), null) {// this
																				// one
																				// returns
																				// a
																				// object
			@Override
			public Object download() {
				return mDownloader.dlLineup();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * With the default 0x21 policy, a valid cached config is delivered first and a download always
	 * follows.
	 */
	public void getConfigAsync(OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		new RetrieveTask(l, API_CONFIG, getApiCachePolicy(API_CONFIG), null) {// this
																				// one
																				// returns
																				// a
																				// object
			@Override
			public Object download() {
				Config config = mDownloader.dlConfig();
				// A successful download replaces mConfig, but the policy intervals built in the
				// constructor are not recomputed.
				if (config != null) {
					mConfig = config;
				}
				return config;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void getEventsByCategoryAsync(final Config.Category category,
			final int pagenum, final int pagesize, OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		// The key includes the category's string form together with the page arguments, so each
		// page is cached separately.
		final String key = API_CATEGORY_EVENTS + "_" + lineup + "_" + category + "_" + pagenum + "_" + pagesize;
		RetrieveTask task = new RetrieveTask(l, key,
				getApiCachePolicy(API_CATEGORY_EVENTS), null) { // CategoryEvents is a objec
			@Override
			public Object download() {
				EventList.CategoryEvents events = mDownloader.dlEventsByCategory(lineup, category, pagenum,
						pagesize);
				// Throwable is caught around the whole loop, so a failure partway through,
				// including a null result, leaves the remaining numbers undecoded and the result
				// is still returned.
				if (mDecodeChannelNumber) {
					try {
						for (Event e : events.data) {
							if (!TextUtils.isEmpty(e.number))
								e.number = KookongSDK
										.decodeChannelNum(e.number);
						}
					} catch (Throwable t) {

					}
				}
				return events;
			}
		};
		task.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getEventsByChannelAsync(final Channel channel,
			OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = API_CHANNEL_EVENTS + "_" + lineup + "_" + channel._id;
		// The generic list type is passed to the cache read so the stored entry can be rebuilt as
		// List<OneDayEvents>.
		Type eventType = new TypeToken<List<EventList.OneDayEvents>>() {
		}.getType();
		RetrieveTask task = new RetrieveTask(l, key,
				getApiCachePolicy(API_CHANNEL_EVENTS), eventType) {// List<OneDayEvents> is a objec
			@Override
			public Object download() {
				List<EventList.OneDayEvents> epgEvents = mDownloader
						.dlEventsByChannel(lineup, channel);
				if (mDecodeChannelNumber) {
					try {
						for (EventList.OneDayEvents epg : epgEvents) {
							for (Event e : epg.data) {
								if (!TextUtils.isEmpty(e.number))
									e.number = KookongSDK
											.decodeChannelNum(e.number);
							}
						}
					} catch (Throwable t) {

					}
				}
				return epgEvents;
			}
		};
		task.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getChannelsAsync(OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = API_CHANNELS + "_" + lineup;
		// The cache read is given ArrayList<Channel> so the stored list keeps its element type.
		Type type = new TypeToken<ArrayList<Channel>>() {
		}.getType();
		RetrieveTask task = new RetrieveTask(l, key,
				getApiCachePolicy(API_CHANNELS), type) {// return a arraylist
			@Override
			public Object download() {
				List<Channel> Channels = mDownloader.dlChannels(lineup);
				if (mDecodeChannelNumber) {
					try {
						for (Channel channel : Channels) {
							if (!TextUtils.isEmpty(channel.number))
								channel.number = KookongSDK
										.decodeChannelNum(channel.number);
						}
					} catch (Throwable t) {

					}
				}
				if (null == Channels || Channels.size() <= 0) {
					mObjectCache.clearCachedObject(key);
				}

				return Channels;
			}
		};
		task.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getProgramAsync(final String programId, OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		// Unlike the other keys, this one omits the lineup id, although the download uses it.
		final String key = API_PROGRAM + "_" + programId;
		new RetrieveTask(l, key, getApiCachePolicy(API_PROGRAM), null) {// this
																		// one
																		// returns
																		// a
																		// object
			@Override
			public Object download() {
				return mDownloader.dlProgramById(lineup, programId);
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getProgramAsync(final String programId, final int pagenum,
			final int pagesize, OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		// The parts are joined without separators; for example, programId "p1" with page 1 and
		// size 20 gives "/epg/program/detail_p1120".
		final String key = API_PROGRAM + "_" + programId + pagenum + pagesize;
		new RetrieveTask(l, key, getApiCachePolicy(API_PROGRAM), null) {// this
																		// one
																		// returns
																		// a
																		// object
			@Override
			public Object download() {
				return mDownloader.dlProgramById(lineup, programId, pagenum,
						pagesize);
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getProgramByEventIdAsync(final String channelId,
			final String eventId, final int pagenum,
			final int pagesize, OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = API_PROGRAM_BY_EVENT_ID + "_" + channelId + eventId + pagenum
				+ pagesize;
		// Looks up its policy under API_PROGRAM, because API_PROGRAM_BY_EVENT_ID has no entry in
		// the defaults.
		new RetrieveTask(l, key, getApiCachePolicy(API_PROGRAM), null) {// this
																		// one
																		// returns
																		// a
																		// object
			@Override
			public Object download() {
				return mDownloader.dlProgramByEventId(lineup, channelId, eventId,
						pagenum, pagesize);
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getHotChannelsAsync(final int pagenum, final int pagesize,
			OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = "/epg/search/hot_channels_" + lineup + "_" + pagenum
				+ "_" + pagesize;
		// The policy key "/epg/search/channels" is not in the defaults, so without
		// setApiCachePolicy this runs under NO_CACHE with interval 0.
		new RetrieveTask(l, key,
				getApiCachePolicy("/epg/search/channels"), null) {
			@Override
			public Object download() {
				return mDownloader.dlHotChannelsByKeyword(lineup, pagenum,
						pagesize);
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getHotProgramsAsync(final int pagenum, final int pagesize,
			OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = "/epg/search/hot_programs_" + lineup + "_" + pagenum
				+ "_" + pagesize;
		new RetrieveTask(l, key,
				getApiCachePolicy("/epg/search/programs"), null) {
			@Override
			public Object download() {
				return mDownloader.dlHotProgramsByKeyword(lineup, pagenum,
						pagesize);
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getProgramsByKeywordAsync(final String keyword,
			final int pagenum, final int pagesize, OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = "/epg/search/programs_" + lineup + "_" + keyword
				+ "_" + pagenum + "_" + pagesize;
		new RetrieveTask(l, key,
				getApiCachePolicy("/epg/search/programs"), null) {
			@Override
			public Object download() {
				ProgramList.KeywordProgram programs = mDownloader
						.dlProgramsByKeyword(lineup, keyword, pagenum, pagesize);
				// The query is copied onto the result so the listener can match results to
				// keywords.
				if (programs != null) {
					programs.keyword = keyword;
				}
				return programs;
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	/**
	 * The first keyword is queued before the task starts, and later keywords go to addJob on the
	 * returned task, reusing the same lineup, page and size. The caller must call setEndTask to
	 * free the executor thread.
	 */
	public ContinueRetrievingTask getTipProgramByKeywordAsync(
			final String keyword, final int pagenum, final int pagesize,
			ContinuousRetrievingCallback callback, int queueCapability) {
		final String lineup = getLineupId();
		final String key = "/epg/search/tip_programs_" + lineup + "_" + keyword
				+ "_" + pagenum + "_" + pagesize;
		ContinueRetrievingTask mContinueTask = new ContinueRetrievingTask(
				callback, key, getApiCachePolicy("/epg/search/programs"), null,
				queueCapability) {
			@Override
			protected Object download(Object info) {
				ProgramList.KeywordProgram programs = mDownloader
						.dlTipProgramsByKeyword(lineup, (String) info, pagenum,
								pagesize);
				if (programs != null) {
					programs.keyword = (String) info;
				}
				return programs;
			}

		};

		mContinueTask.addJob(keyword);
		mContinueTask.executeOnExecutor(EpgManager.mEpgTaskExecutor);
		return mContinueTask;
	}

	/**
	 * With force set, the entry is removed first, so its status becomes a miss and every network
	 * flag leads to a download.
	 */
	public void getAllEventsAsync(OnDataUpdated listener, boolean force) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		final String key = API_ALL_EVENTS + "_" + lineup;
		if (force) {
			mObjectCache.clearCachedObject(key);
		}

		RetrieveTask task = new RetrieveTask(l, key,
				getApiCachePolicy(API_ALL_EVENTS), null) {// object
			@Override
			public Object download() {
				EventList.AllEvents epgEvents = mDownloader
						.dlAllEvents(lineup);
				if (mDecodeChannelNumber) {
					try {
						for (EventList.ChannelEvents events : epgEvents.channel) {
							// For a channel whose number is not empty, the decoded number and the
							// channel name are copied onto each of its events; channels with an
							// empty number, and their events, are left unchanged.
							if (!TextUtils.isEmpty(events.number)) {
								events.number = KookongSDK
										.decodeChannelNum(events.number);
								for (Event e : events.events) {
									e.number = events.number;
									e.channel = events.name;
								}
							}
						}
					} catch (Throwable t) {

					}
				}
				return epgEvents;
			}
		};
		task.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getTopEvents(OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		final String lineup = getLineupId();
		Type eventType = new TypeToken<List<Event>>() {
		}.getType();
		// The key is the API path plus the lineup id, so each lineup caches its own top list.
		new RetrieveTask(l, API_TOP_EVENTS + "_" + lineup,
				getApiCachePolicy(API_TOP_EVENTS), eventType) {
			@Override
			public Object download() {
				List<Event> events = mDownloader.dlTopEvents(lineup);
				if (mDecodeChannelNumber) {
					try {
						for (Event e : events) {
							if (!TextUtils.isEmpty(e.number))
								e.number = KookongSDK.decodeChannelNum(e.number);
						}
					} catch (Throwable t) {

					}
				}
				return events;
			}
		}.executeOnExecutor(EpgManager.mEpgTaskExecutor);
	}

	public void getLineupInfoByVendor(final String stype, final String id,
			OnDataUpdated listener) {
		final OnDataUpdated l = listener;
		// The fixed key ignores stype and id, and the default policy is NO_CACHE with interval 0.
		// It runs on AsyncTask.THREAD_POOL_EXECUTOR.
		RetrieveTask task = new RetrieveTask(l, API_LINEUP_INFO,
				getApiCachePolicy(API_LINEUP_INFO), null) {
			@Override
			public Object download() {
				return mDownloader.dlLineupInfo(stype, id);
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

    public Downloader getDownloader(){
        return this.mDownloader;
    }
}
