/*
 * Caches per-account backend data in local SQLite and hands it to callers through callbacks. Most
 * getters post work onto a shared background handler thread. There they deliver any cached JSON
 * first, with a null response, then call the backend, store the fresh JSON tagged "1.6" and
 * deliver again. Lookups for manufacturers, remote controls and providers go to LCNStore, which
 * calls back through lcnStoreUpdated and post. performSync fetches the user's televisions, writes
 * them to the TvInfo table and starts a region sync. The sync imports, through LCNStore, each
 * region not yet listed in the "regions" metadata. Switch events are queued in OfflineStorage and
 * replayed later by setOldSwitches.
 */
package co.ralderia.sensy.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteFullException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import co.ralderia.sensy.Account;
import co.ralderia.sensy.Backend;
import co.ralderia.sensy.FacetUtils;
import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SdkLifecycleManager;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.api.BackendAPI;
import co.ralderia.sensy.api.Callback;
import co.ralderia.sensy.api.CallbackAdapter;
import co.ralderia.sensy.api.RetrofitError;
import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.api.data.EPGACManufacturer;
import co.ralderia.sensy.api.data.EPGChannel;
import co.ralderia.sensy.api.data.EPGChannelGroup;
import co.ralderia.sensy.api.data.EPGDetail;
import co.ralderia.sensy.api.data.EPGOnAirExtendedResult;
import co.ralderia.sensy.api.data.EPGOnAirResult;
import co.ralderia.sensy.api.data.EPGVideoResult;
import co.ralderia.sensy.api.data.OperationResult;
import co.ralderia.sensy.api.data.ProviderInfo;
import co.ralderia.sensy.api.data.RemoteControlData;
import co.ralderia.sensy.api.data.TVManufacturer;
import co.ralderia.sensy.api.data.TvInfo;
import co.ralderia.sensy.data.Channel;
import co.ralderia.sensy.data.TVProviderBrand;
import co.ralderia.sensy.data.TVProviderSuggestions;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import okhttp3.OkHttpClient;

/**
 * Stores user-specific data on the device.
 */
public class OfflineUserData implements Callback<List<TvInfo>>, LCNStore.LCNStoreCallbacks {
	private static Logger LOGGER = new Logger(OfflineUserData.class.getName());
	/**
	 * Used both to serialize and to parse cached JSON, so dates written to the cache read back
	 * with the same pattern.
	 */
	public static String GSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	/**
	 * Metadata keys under which each backend response is cached as JSON; each also gets a
	 * companion version key from getVersionKey.
	 */
	public static final String DATA_CHANNELS = "channels";
	public static final String DATA_VIDEOS = "videos";
	public static final String DATA_FAVCHANNELS = "fav_channels";
	public static final String DATA_DEEPLINKS = "deeplinks";
	public static final String DATA_ON_AIR_ITEMS = "on_air_items";
	public static final String DATA_EXTENDED_ON_AIR_ITEMS = "extended_on_air";

	private Account account;
	private BackendAPI api;
	private OkHttpClient okHttpClient;
	private UserStorage storage;
	private OfflineStorage offlineStorage;
	private LCNStore lcnStore;

	/**
	 * Guarded by this in runRegionSync; at most one reference is kept, and a newer sync interrupts
	 * the previous one.
	 */
	private Thread syncThread;
	private static HandlerThread backgroundThread;
	private static Looper backgroundLooper;
	/**
	 * Static, so all instances share one handler; tasks posted to it run one at a time in post
	 * order on the HandlerThread.
	 */
	private static Handler backgroundHandler;

	/**
	 * Starts a new HandlerThread and points the static looper and handler at it, replacing
	 * whatever thread the fields referred to before.
	 */
	private synchronized static void createBackgroundHandler() {
		backgroundThread = new HandlerThread("Background DB Thread");
		backgroundThread.start();
		backgroundLooper = backgroundThread.getLooper();
		backgroundHandler = new Handler(backgroundLooper);
	}

	/**
	 * SensySDK must already hold a context, because the storages and the LCN database paths are
	 * resolved from it here.
	 */
	public OfflineUserData(OkHttpClient okHttpClient, BackendAPI backendAPI, Account account) {
		Context context = SensySDK.getContext();

		createBackgroundHandler();

		this.okHttpClient = okHttpClient;
		this.api = backendAPI;
		this.account = account;
		storage = new UserStorage(context, account, null);
		offlineStorage = new OfflineStorage(context, null);

		// LCNStore gets two per-account database files, numbered 1 and 2, and this object as its
		// callbacks.
		File lcn1 = context.getDatabasePath(UserStorage.getLCNDB(account, 1));
		File lcn2 = context.getDatabasePath(UserStorage.getLCNDB(account, 2));
		this.lcnStore = new LCNStore(okHttpClient, backendAPI, lcn1, lcn2, this);
	}

	/**
	 * Only the LCN store is released here; the background thread and the user storages are left as
	 * they are.
	 */
	public void close() {
		lcnStore.close();
	}

	/**
	 * Writes the value, then its version marker, so readVersionedMetaData accepts it only while
	 * the marker equals "1.6".
	 */
	public void storeVersionedMetaData(String key, String value) {
		storeMetaData(key, value);
		storeMetaData(getVersionKey(key), "1.6");
	}

	/**
	 * For example, key "videos" gives "_videos_VERSION".
	 */
	private String getVersionKey(String key) {
		return String.format("_%s_VERSION", key);
	}

	/**
	 * Returns the cached value only when its version marker is exactly "1.6". A missing or
	 * different marker deletes both entries and returns null, so old cache formats are dropped
	 * rather than parsed.
	 */
	private String readVersionedMetaData(String key) {
		String version = readMetaData(getVersionKey(key));
		String data = null;
		if ("1.6".equals(version)) {
			data = readMetaData(key);
		} else {
			deleteMetaData(getVersionKey(key));
			deleteMetaData(key);
		}
		return data;
	}

	/**
	 * Runs on the background thread. If a valid cache exists, success fires twice, once from the
	 * cache with a null response and once from the network. A later network failure can still
	 * follow a cached success.
	 */
	public void getChannelGroups(final Callback<ArrayList<EPGChannelGroup>> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String json = readVersionedMetaData(DATA_FAVCHANNELS);
				if (json != null) {
				    Type epgGroupType = new TypeToken<ArrayList<EPGChannelGroup>>(){}.getType();
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final ArrayList<EPGChannelGroup> groups = gsonBuilder.create().fromJson(json, epgGroupType);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(groups, null);
						}
					});
				}

				// The fresh result is written to the cache before the caller is notified, so the
				// next call starts from this data.
				api.getChannelGroups().enqueue(new CallbackAdapter<>(new Callback<ArrayList<EPGChannelGroup>>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final ArrayList<EPGChannelGroup> epgChannelGroups, final Response response) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(epgChannelGroups);
						storeVersionedMetaData(DATA_FAVCHANNELS, json);
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(epgChannelGroups, response);
							}
						});
					}
				}));
			}
		});

	}

	/**
	 * Follows the same cache-then-network pattern as getChannelGroups, with a single EPGDetail
	 * cached under DATA_DEEPLINKS.
	 */
	public void getDeeplinks(final Callback<EPGDetail> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String json = readVersionedMetaData(DATA_DEEPLINKS);
				if (json != null) {
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final EPGDetail detail = gsonBuilder.create().fromJson(json, EPGDetail.class);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(detail, null);
						}
					});
				}

				api.getDeeplinks().enqueue(new CallbackAdapter<>(new Callback<EPGDetail>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final EPGDetail detail, final Response response) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(detail);
						storeVersionedMetaData(DATA_DEEPLINKS, json);
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(detail, response);
							}
						});
					}
				}));
			}
		});
	}

	/**
	 * Only moves the LCNStore lookup onto the background thread; LCNStore decides how and where
	 * the callback is answered. The other LCNStore getters below work the same way.
	 */
	public void getACManufacturer(final String manufacturerId, final Callback<EPGACManufacturer> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getACManufacturer(manufacturerId, callback);
			}
		});
	}

	public void getACManufacturers(final Callback<HashMap<String, Integer>> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getACManufacturers(callback);
			}
		});
	}

	public void getACRemoteControlData(final String location, final Callback<ACRemoteControlData> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getACRemoteControlData(location, callback);
			}
		});
	}

	/**
	 * Synchronous, on the caller's thread; yields null when no LCN store exists.
	 */
	public TVProviderBrand getBrand(Integer id) {
		return lcnStore != null ? lcnStore.getBrand(id) : null;
	}

	/**
	 * The request carries the current account's engaged flag, HD preference and sorted languages.
	 * The cache key does not include them, so the cached result shown first may come from a
	 * request with other settings.
	 */
	public void getExtendedOnAirItems(final Callback<EPGOnAirExtendedResult> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String json = readVersionedMetaData(DATA_EXTENDED_ON_AIR_ITEMS);
				if (json != null) {
					Type tokenType = new TypeToken<EPGOnAirExtendedResult>(){}.getType();
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final EPGOnAirExtendedResult list = gsonBuilder.create().fromJson(json, tokenType);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(list, null);
						}
					});
				}

				Account account = Account.get();
				api.getExtendedOnAirItems(account.isEngagedUser(),
						SensySDK.isPreferHD(), account.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(new Callback<EPGOnAirExtendedResult>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final EPGOnAirExtendedResult list, final Response response) {
						// Unlike the channel and video getters, the caller is notified before the
						// cache write.
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(list, response);
							}
						});
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(list);
						storeVersionedMetaData(DATA_EXTENDED_ON_AIR_ITEMS, json);
					}
				}));
			}
		});
	}

	/**
	 * Same flow as getExtendedOnAirItems, using the plain on-air endpoint and the
	 * DATA_ON_AIR_ITEMS key.
	 */
	public void getOnAirItems(final Callback<EPGOnAirResult> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String json = readVersionedMetaData(DATA_ON_AIR_ITEMS);
				if (json != null) {
					Type tokenType = new TypeToken<EPGOnAirResult>(){}.getType();
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final EPGOnAirResult list = gsonBuilder.create().fromJson(json, tokenType);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(list, null);
						}
					});
				}

				Account account = Account.get();
				api.getOnAirItems(account.isEngagedUser(),
						SensySDK.isPreferHD(), account.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(new Callback<EPGOnAirResult>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final EPGOnAirResult list, final Response response) {
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(list, response);
							}
						});
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(list);
						storeVersionedMetaData(DATA_ON_AIR_ITEMS, json);
					}
				}));
			}
		});
	}

	/**
	 * Cache-then-network pattern for recommended channels, built from the account's current
	 * engaged flag, HD preference and languages.
	 */
	public void getRecommendedChannels(final Callback<ArrayList<EPGChannel>> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				String json = readVersionedMetaData(DATA_CHANNELS);
				if (json != null) {
				    Type epgChanType = new TypeToken<ArrayList<EPGChannel>>(){}.getType();
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final ArrayList<EPGChannel> list = gsonBuilder.create().fromJson(json, epgChanType);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(list, null);
						}
					});
				}

				Account account = Account.get();
				api.getRecommendedChannels(account.isEngagedUser(),
						SensySDK.isPreferHD(), account.getLanguagesAsSortedString()).enqueue(new CallbackAdapter<>(new Callback<ArrayList<EPGChannel>>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final ArrayList<EPGChannel> list, final Response response) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(list);
						storeVersionedMetaData(DATA_CHANNELS, json);
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(list, response);
							}
						});
					}
				}));
			}
		});
	}

	public void getRemoteControlData(final String[] manufacturerIDs, final Callback<RemoteControlData[]> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getRemoteControlData(manufacturerIDs, callback);
			}
		});
	}

	public void getTVManufacturer(final int manufacturerID, final Callback<TVManufacturer> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getTVManufacturerInfo(manufacturerID, callback);
			}
		});
	}

	public void getTVManufacturers(final Callback<HashMap<String, Integer>> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getTVManufacturers(callback);
			}
		});
	}

	/**
	 * Runs on the calling thread, which during a region sync is the sync thread. It uses a
	 * DISTINCT query, so each provider value appears once, and a NULL provider column adds a null
	 * entry.
	 */
	protected HashSet<String> getTVProviders() {
		HashSet<String> providers = new HashSet<String>();
		SQLiteDatabase db = storage.getReadableDatabase();
		Cursor cursor = db.query(true, "TvInfo", new String[]{"provider"}, null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String provider = cursor.getString(0);
			providers.add(provider);
		}
		cursor.close();
		return providers;
	}

	public void getTvProviderInfo(final String providerSlug, final Callback<ProviderInfo> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getTvProviderInfo(providerSlug, callback);
			}
		});
	}

	public void getTvProviders(final int channel, final boolean noGeoLookup, final double latitude, final double longitude, final int accuracy,
			final Callback<TVProviderSuggestions> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getTvProviders(channel, noGeoLookup, latitude, longitude, accuracy, callback);
			}
		});
	}

	public void getTvProviders(final int channel, final boolean noGeoLookup, final Callback<TVProviderSuggestions> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				lcnStore.getTvProviders(channel, noGeoLookup, callback);
			}
		});
	}

	/**
	 * Goes straight to the network on the caller's thread, with no cache and no background
	 * handler.
	 */
	public void getTvProviders(final String postCode, final Callback<TVProviderSuggestions> callback) {
		api.getTvProviders(postCode).enqueue(new CallbackAdapter<>(callback));
	}

	/**
	 * Same as passing a null featuredSlug, which selects the plain videos endpoint.
	 */
	public void getVideos(Callback<EPGVideoResult> callback) {
		getVideos(null, callback);
	}

	public void getVideos(final String featuredSlug, final Callback<EPGVideoResult> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				final String json = readVersionedMetaData(DATA_VIDEOS);
				if (json != null) {
					GsonBuilder gsonBuilder = new GsonBuilder();
					gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
					final EPGVideoResult result = gsonBuilder.create().fromJson(json, EPGVideoResult.class);
					SensySDK.post(new Runnable() {
						// cached data is delivered without a network response
						@Override
						public void run() {
							callback.success(result, null);
						}
					});
				}

				((featuredSlug != null) ? api.getVideosWithFeatured(featuredSlug) : api.getVideos()).enqueue(new CallbackAdapter<>(new Callback<EPGVideoResult>() {
					@Override
					public void failure(final RetrofitError error) {
						callback.failure(error);
					}

					@Override
					public void success(final EPGVideoResult result, final Response response) {
						GsonBuilder gsonBuilder = new GsonBuilder();
						gsonBuilder.setDateFormat(GSON_DATE_FORMAT);
						String json = gsonBuilder.create().toJson(result);
						storeVersionedMetaData(DATA_VIDEOS, json);
						SensySDK.post(new Runnable() {
							@Override
							public void run() {
								callback.success(result, response);
							}
						});
					}
				}));
			}
		});
	}

	/**
	 * Returns the first matching row's value, or null when the key has no row.
	 */
	protected String readMetaData(String key) {
		SQLiteDatabase db = storage.getWritableDatabase();
		Cursor cursor = db.query("Metadata", new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
		String value = null;
		if(cursor.moveToNext()) value = cursor.getString(0);
		cursor.close();
		return value;
	}

	/**
	 * CONFLICT_REPLACE overwrites a conflicting row, so storing an existing key replaces its
	 * value.
	 */
	protected void storeMetaData(String key, String value) {
		try {
			SQLiteDatabase db = storage.getWritableDatabase();
			db.beginTransaction();

			ContentValues contentValues = new ContentValues();
			contentValues.put("key", key);
			contentValues.put("value", value);
			try {
				db.insertWithOnConflict("Metadata", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			} catch (SQLiteFullException e) {
				db.endTransaction();
				throw e;
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (SQLiteFullException e) {

		}
	}

	protected void deleteMetaData(String key) {
		SQLiteDatabase db = storage.getWritableDatabase();
		db.beginTransaction();
		db.delete("Metadata", "key = ?", new String[] { key });
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Clearing "regions" makes the next region sync treat every resolved region as not yet
	 * imported, so all of them are imported again.
	 */
	@Override
	public void lcnStoreUpdated() {
		deleteMetaData("regions");
		runRegionSync();
	}

	/**
	 * Starts an LCN data sync, then requests the user's televisions; the answer arrives in this
	 * class's success or failure.
	 */
	public void performSync() {
		lcnStore.syncOfflineLCNData();
		api.getTelevisions().enqueue(new CallbackAdapter<>(this));
	}

	/**
	 * Interrupting only sets a flag. The old thread notices it at its next Thread.interrupted
	 * check and returns before storing "regions", so only the newest sync writes the result.
	 */
	private void runRegionSync() {
		synchronized (this) {
			if (syncThread != null && syncThread.isAlive()) {
				syncThread.interrupt();
			}

			syncThread = new Thread(new Runnable() {
				@Override
				public void run() {
					performRegionSync();
				}
			});
			syncThread.start();
		}
	}

	/**
	 * Lets LCNStore run its work on the same serial background thread as this class.
	 */
	@Override
	public void post(Runnable runnable) {
		backgroundHandler.post(runnable);
	}

	/**
	 * Runs on the sync thread. Thread.interrupted both tests and clears the flag, so each check
	 * ends the run as soon as runRegionSync has started a newer sync.
	 */
	protected void performRegionSync() {
		if (Thread.interrupted()) return;

		final HashSet<Integer> targetRegions = new HashSet<>();
		// The metadata read is done on the background thread, and this thread blocks on get until
		// it finishes; an interrupt while waiting ends the sync.
		FutureTask<String> regionsDbFuture = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return readMetaData("regions");
			}
		});
		backgroundHandler.post(regionsDbFuture);
		String regionsString = null;
		try {
			regionsString = regionsDbFuture.get();
		} catch (InterruptedException e) {
			return;
		} catch (ExecutionException e) {
			regionsString = null;
		}
		// For example, a stored value of "3,7" yields target regions {3, 7}; empty pieces are
		// skipped.
		if (regionsString != null) {
			for (String r : regionsString.split(",")) {
				if (!r.trim().isEmpty()) {
					targetRegions.add(Integer.parseInt(r));
				}
			}
		}
		if (Thread.interrupted()) return;

		HashSet<String> providers = getTVProviders();
		if (Thread.interrupted()) return;

		HashSet<Integer> resolved = lcnStore.resolveToRegions(providers);
		if (Thread.interrupted()) return;

		// Only regions not already recorded are imported. For example, resolved {3, 5, 7} minus
		// stored {3, 7} imports only 5.
		resolved.removeAll(targetRegions);

		final HashSet<Integer> success = new HashSet<>();
		// A region whose import fails is left out of success, so it stays unrecorded and is tried
		// again on the next sync.
		for (int r : resolved) {
			boolean result = lcnStore.importRegion(r);
			if (result) {
				success.add(r);
			}
			if (Thread.interrupted()) return;
		}

		if (Thread.interrupted()) return;

		// Continuing the example, if region 5 imports, the union {3, 5, 7} is joined with commas
		// in set order and stored. The SDK is then told that offline data changed.
		success.addAll(targetRegions);
		final String regions = TextUtils.join(",", success);
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				storeMetaData("regions", regions);
				SensySDK.post(new Runnable() {
					@Override
					public void run() {
						SdkLifecycleManager.get().offlineDataWasUpdated();
					}
				});
			}
		});
	}
	
	/**
	 * Answer to getTelevisions from performSync; the database work is moved onto the background
	 * thread.
	 */
	@Override
	public void success(final List<TvInfo> tvInfo, Response response) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					db = storage.getWritableDatabase();
				} catch (SQLiteDatabaseLockedException e) {
					// A locked database reposts this same runnable 5 seconds later; it keeps
					// retrying until the database opens.
					backgroundHandler.postDelayed(this, 5000);
					return;
				}
				try {
					db.beginTransaction();
					ContentValues contentValues = new ContentValues();
					for (TvInfo info : tvInfo) {
						// The ContentValues object is reused, so it is cleared for each TV, and a
						// field left out for one TV is not carried over from the previous one.
						contentValues.clear();
						contentValues.put("id", info.id);
						
						// Latitude, longitude and accuracy are written only when a location is
						// present; network is written only when non-empty.
						if (info.location != null) {
							contentValues.put("latitude", info.location.latitude);
							contentValues.put("longitude", info.location.longitude);
						
							contentValues.put("accuracy", info.accuracy);
						}
						
						if (info.network != null && !info.network.isEmpty()) {
							contentValues.put("network", info.network);
						}
						
						contentValues.put("provider", info.provider);
						db.insertWithOnConflict("TvInfo", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
					}
					db.setTransactionSuccessful();
					db.endTransaction();
					
					// The timestamp and the region sync come only after the TvInfo rows are
					// committed, so the sync reads the new providers.
					String time = Long.toString((System.currentTimeMillis()));
					storeMetaData("dataTimestamp", time);
					
					runRegionSync();
				} catch (SQLiteFullException e) {
					if (db.inTransaction()) db.endTransaction();
					
				}
			}
		});		
	}

	@Override
	public void failure(RetrofitError error) {
		// A 404 still records the data timestamp, as a successful fetch would; other errors leave
		// it unchanged.
		if (error.getResponse() != null) {
			if (error.getResponse().raw().code() == 404) {
				storeMetaData("dataTimestamp", Long.toString((System.currentTimeMillis())));
			}
		}
	}
	
	/**
	 * Synchronous. It ranks LCN channels in favourite languages ahead of the rest, each group
	 * ordered by weight, and cuts the list to numChannels.
	 */
	public ArrayList<Channel> getOfflineDataChannels(int numChannels) {
		// The comparators below read Channel.weights, so the weights must be populated before
		// sorting.
		Channel.populateWeights();

		ArrayList<Channel> channels = lcnStore.getChannels(2000);

		ArrayList<String> favLanguages = Account.get().getFavoriteLanguages();
		ArrayList<String> nonFavLanguages = new ArrayList<String>();

		// With no favourite languages, English and Hindi are used as favourites.
		if (favLanguages.size() == 0) {
			favLanguages.add("english");
			favLanguages.add("hindi");
		}

		for (String language : FacetUtils.language_names) {
			if (!favLanguages.contains(language.toLowerCase())) {
				nonFavLanguages.add(language);
			}
		}

		ArrayList<Channel> favChannels = new ArrayList<Channel>();
		ArrayList<Channel> nonFavChannels = new ArrayList<Channel>();

		for (Channel channel : channels) {
			// Languages are compared in lower case, and a channel without a language always goes
			// to the non-favourite group.
			if (channel.language != null && favLanguages.contains(channel.language.toLowerCase())) {
				favChannels.add(channel);
			} else {
				nonFavChannels.add(channel);
			}
		}

		// Orders by descending weight, with a missing weight counting as 0. For example, if lhs
		// weighs 5 and rhs 9, compare(9, 5) is positive, so rhs sorts first.
		Collections.sort(favChannels, new Comparator<Channel>() {
			@Override
			public int compare(Channel lhs, Channel rhs) {
				Integer lweight = Channel.weights.get(rhs.id);
				if (lweight == null) lweight = 0;
				Integer rweight = Channel.weights.get(lhs.id);
				if (rweight == null) rweight = 0;
				return Integer.compare(lweight, rweight);
			}
		});

		Collections.sort(nonFavChannels, new Comparator<Channel>() {
			@Override
			public int compare(Channel lhs, Channel rhs) {
				Integer lweight = Channel.weights.get(rhs.id);
				if (lweight == null) lweight = 0;
				Integer rweight = Channel.weights.get(lhs.id);
				if (rweight == null) rweight = 0;
				return Integer.compare(lweight, rweight);
			}
		});

		favChannels.addAll(nonFavChannels);

		// For example, with 5 favourite and 10 other channels and numChannels 8, the result is all
		// 5 favourites followed by the 3 heaviest others.
		if (favChannels.size() <= numChannels) {
			return favChannels;
		} else {
			// Copies the subList into a new ArrayList, so the result does not depend on the full
			// list.
			return new ArrayList<Channel>(favChannels.subList(0, numChannels));
		}
	}

	/**
	 * Queues a switch event in OfflineStorage for setOldSwitches to replay. The time_switched
	 * column gets the current device time in yyyy-MM-dd HH:mm:ss with the default locale.
	 */
	public void setSwitch(final int episode_id, final String output_path, final double latitude, final double longitude, final int accuracy, final int id, final String time_switched, final Callback<OperationResult> callback) {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				SQLiteDatabase db = null;
				try {
					db = offlineStorage.getWritableDatabase();
				} catch (SQLiteDatabaseLockedException e) {
					// A locked database retries this runnable every 5 seconds, as in success.
					backgroundHandler.postDelayed(this, 5000);
					return;
				}
				try {
					db.beginTransaction();
					
					// Add the entry

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String currentTime = df.format(new Date());

					ContentValues contentValues = new ContentValues();
					contentValues.put("episode_id", episode_id);
					contentValues.put("output_path", output_path);
					contentValues.put("latitude", latitude);
					contentValues.put("longitude", longitude);
					contentValues.put("accuracy", accuracy);
					contentValues.put("time_switched", currentTime);
					

					try {
						db.insertWithOnConflict("Switches", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
					
				} catch (SQLiteFullException e) {
					
				}
			}
		});		
	}
	
	
	/**
	 * Replays every queued switch to the backend. A row is deleted only after a successful reply,
	 * so rows whose requests fail stay queued for a later call.
	 */
	public void setOldSwitches() {
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				// Kept final because the success callbacks use the same database handle to delete
				// rows.
				final SQLiteDatabase db;
				try {
					db = offlineStorage.getReadableDatabase();
				} catch (SQLiteDatabaseLockedException e) {
					backgroundHandler.postDelayed(this, 5000);
					return;
				}
				try {
					Cursor cur = db.query("Switches",new String[]{"id","episode_id","output_path","latitude","longitude","accuracy","time_switched"},
							null,null,null,null,null);
					if (cur.moveToFirst()) {
						do {
							
							// Each column is read as text and parsed back into the number types
							// Backend.setSwitch expects, with the row id passed as the switch id.
							Backend.setSwitch(Integer.parseInt(cur.getString(1)), cur.getString(2), Double.parseDouble(cur.getString(3)), Double.parseDouble(cur.getString(4)), Integer.parseInt(cur.getString(5)), 
									Integer.parseInt(cur.getString(0)), cur.getString(6), new Callback<OperationResult>() {

										@Override
										public void failure(RetrofitError error) {
											
										}

										@Override
										public void success(OperationResult result, Response response) {
											// The row deleted is the one whose id equals the
											// number parsed from result.state.
											int id = Integer.parseInt(result.state);
											db.delete("Switches", "id="+id, null);
										}
							});
						} while(cur.moveToNext());
					}
					cur.close();
					
				} catch (Exception e) {
					
				}
			}
		});		
	}

	/**
	 * Delegates to LCNStore.
	 */
	public int getDataVersion() {
		return lcnStore.getDataVersion();
	}
}
