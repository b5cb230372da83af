/*
 * Keeps an in-memory cache of app overviews keyed by package name and compares newly reported
 * package lists or overview lists against it. Reported packages are turned into overviews, and
 * system packages are dropped unless they are on a static whitelist. applyPackageList posts its
 * work to a Handler: it builds a package map, diffs it against the cache and replaces the whole
 * cache when anything changed. The other helpers mark incoming overviews with status and action
 * codes by comparing version codes with cached entries, or add, delete or update a single cached
 * entry. The cache key and the cache are always cleared together.
 */
package com.xiaomi.mitv.socialtv.common.net.app;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;
import com.xiaomi.mitv.socialtv.common.udt.channel.datamodel.UDTPackageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps local app overviews keyed by package name and compares newly reported package
 * lists against that cache.
 */
public final class AppLocalManager {
	private static final String TAG = "AppLocalManager";
	// System packages that are still treated as local apps
	private static List<String> systemPackageWhitelist = null;
	/**
	 * Set inside the runnable posted by applyPackageList, even when the diff finds no change, and
	 * cleared with the cache by reset and clearCache.
	 */
	private String cacheKey;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this manager, so
	 * applyPackageList's work runs on that thread.
	 */
	private Handler handler;
	private List<LocalAppListener> listeners;

	/**
	 * A ConcurrentHashMap, so the key-set walks below do not throw ConcurrentModificationException
	 * if another thread changes the cache during iteration.
	 */
	private ConcurrentHashMap<String, AppInfo.AppOverview> appCache;

	public enum ChangeType {
		UPDATE, DELETE, ADD;
	}

	public AppLocalManager() {
		this.handler = new Handler();
		this.appCache = new ConcurrentHashMap<String, AppInfo.AppOverview>();
		this.listeners = new ArrayList<AppLocalManager.LocalAppListener>();
		// The whitelist is static and rebuilt on each construction, so every instance shares it.
		// The static builders read it and need at least one instance to have been constructed
		// first.
		initWhitelist();
	}

	private void addListener(LocalAppListener listener) {
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	/**
	 * Walks cache keys only, so new entries with no cached match are left untouched. Matching
	 * overviews are mutated in place: icon is copied from the cache, and versionCode is compared.
	 * Example: remote 5, cached 5 gives status 2, action 12, while remote 6 gives status 3, action 11.
	 */
	private void applyCachedStates(Map<String, AppInfo.AppOverview> newApps) {
		if (newApps != null) {
			Set<String> keyset = this.appCache.keySet();
			for (String key : keyset) {
				if (key != null) {
					AppInfo.AppOverview remoteOverview = newApps.get(key);
					AppInfo.AppOverview localOverview = this.appCache.get(key);
					if ((remoteOverview != null) && (localOverview != null)) {
						remoteOverview.icon = localOverview.icon;
						if (remoteOverview.versionCode <= localOverview.versionCode) {
							remoteOverview.status = 2;
							remoteOverview.action = 12;
						} else if (remoteOverview.versionCode > localOverview.versionCode) {
							remoteOverview.status = 3;
							remoteOverview.action = 11;
						}
					} else if ((localOverview == null) && (remoteOverview != null)) {
						remoteOverview.status = 0;
						remoteOverview.action = 9;
					}
				}
			}
		}
	}

	/**
	 * Returns true for null info and for an empty package name as well, so callers must filter
	 * those themselves. Example: a system package that is not whitelisted gives false, and any
	 * non-system package gives true.
	 */
	private static boolean isVisiblePackage(UDTPackageInfo info) {
		return info == null || TextUtils.isEmpty(info.getPackageName()) || !info.isSystem()
				|| systemPackageWhitelist.contains(info.getPackageName());
	}

	/**
	 * Returns null for a null or empty array. Entries that are null or have a null package name
	 * are skipped, and for a repeated package name the later entry overwrites the earlier one.
	 */
	private static Map<String, AppInfo.AppOverview> arrayToPackageMap(AppInfo.AppOverview[] appOverviews) {
		Map<String, AppInfo.AppOverview> result;
		if ((appOverviews == null) || (appOverviews.length == 0)) {
			new StringBuilder("converAppsToMap param is null,(appOverviews== null):")
					.append(appOverviews == null);
			result = null;
		} else {
			result = new HashMap<String, AppInfo.AppOverview>();
			for (AppInfo.AppOverview appOverview : appOverviews) {
				if ((appOverview == null) || (appOverview.packageName == null)) {
					continue;
				}
				result.put(appOverview.packageName, appOverview);
			}
		}
		return result;
	}

	/**
	 * Returns null only for null input, and an empty list gives an empty map. Null entries, empty
	 * names and non-whitelisted system packages are skipped. For a repeated name the last entry
	 * wins. Every entry gets action 12, the same code applyCachedStates uses for a version that is
	 * not newer.
	 */
	private static Map<String, AppInfo.AppOverview> buildPackageMap(List<UDTPackageInfo> Apps) {
		Map<String, AppInfo.AppOverview> appMap;
		if (Apps != null) {
			appMap = new HashMap<String, AppInfo.AppOverview>();
			for (final UDTPackageInfo info : Apps) {
				if ((info != null) && (!TextUtils.isEmpty(info.getPackageName()))) {
					if (info.isSystem()) {
						if (!systemPackageWhitelist.contains(info.getPackageName())) {
						    continue;
                        }
                    }
					if(appMap.containsKey(info.getPackageName())){
						new StringBuilder("has exist package:").append(info.getPackageName());
					}
					 AppInfo.AppOverview app = new AppInfo.AppOverview();
					  app.versionName = info.getVersionName();
					  app.packageName = info.getPackageName();
					  app.versionCode = info.getVersionCode();
					  // This one package gets a fixed label in place of its reported label.
					  if(info.getPackageName().equals("com.xiaomi.mitv.systemui")){
					     app.name ="\u901a\u77e5\u4e2d\u5fc3";
					  }else{
						app.name = info.getLabel();
					  }
					app.action = 12;
					appMap.put(info.getPackageName(), app);
				}
			}
		} else {
			appMap = null;
		}
		return appMap;

	}

	/**
	 * Unlike buildPackageMap, this keeps duplicates in input order and records the system flag in
	 * flags.
	 */
	private static List<AppInfo.AppOverview> buildAppOverviews(
			List<UDTPackageInfo> packages)
	{
		List<AppInfo.AppOverview> overviews;
		if (packages != null)
		{
			overviews = new ArrayList<AppInfo.AppOverview>();
			for (UDTPackageInfo info : packages)
			{
				if (info != null && isVisiblePackage(info))
				{
					AppInfo.AppOverview overview = new AppInfo.AppOverview();
					overview.versionName = info.getVersionName();
					overview.packageName = info.getPackageName();
					overview.versionCode = info.getVersionCode();
					if ("com.xiaomi.mitv.systemui".equals(info.getPackageName()))
					{
						overview.name = "\u901a\u77e5\u4e2d\u5fc3";
					}
					else
					{
						overview.name = info.getLabel();
					}
					overview.action = 12;
					// Mirrors ApplicationInfo.FLAG_SYSTEM, so consumers can test the system bit
					// with a bitmask.
					overview.flags = info.isSystem() ? ApplicationInfo.FLAG_SYSTEM : 0;
					overviews.add(overview);
				}
			}
		}
		else
		{
			overviews = null;
		}
		return overviews;
	}

	private void reset() {
		this.cacheKey = null;
		this.appCache.clear();
	}

	private static void initWhitelist() {
		List<String> whitelist = new ArrayList<String>();
		whitelist.add("com.evlerio.cloudalbum");
		whitelist.add("com.xiaomi.mitv.settings");
		whitelist.add("com.xiaomi.mitv.handbook.zh.cn");
		whitelist.add("com.xiaomi.mimusic");
		whitelist.add("com.xiaomi.tv.gallery");
		whitelist.add("com.xiaomi.mitv.wfd");
		whitelist.add("com.xiaomi.mitv.systemui");
		whitelist.add("com.xiaomi.mitv.mediaexplorer");
		whitelist.add("com.cmcm.cleanmaster.tv");
		systemPackageWhitelist = whitelist;
	}

	/**
	 * Groups overviews under their package name in input order. Example: [a v1, b v1, a v2] gives
	 * a→[v1, v2] and b→[v1]. Null or empty input returns null, and entries with a null package
	 * name are skipped.
	 */
	private static Map<String, List<AppInfo.AppOverview>> groupAppsByPackage(List<AppInfo.AppOverview> appOverviews) {
		Map<String, List<AppInfo.AppOverview>> result;
		if ((appOverviews == null) || (appOverviews.size() == 0)) {
			new StringBuilder("converAppsToMap param is null,(appOverviews== null):")
					.append(appOverviews == null);
			result = null;
		} else {
			result = new HashMap<String, List<AppInfo.AppOverview>>();
			for (AppInfo.AppOverview appOverview : appOverviews) {
				if ((appOverview == null) || (appOverview.packageName == null)) {
					continue;
				}
				List<AppInfo.AppOverview> mergedList = new ArrayList<AppInfo.AppOverview>();
				List<AppInfo.AppOverview> existing = result.get(appOverview.packageName);
				if (existing != null) {
					mergedList.addAll(existing);
				}
				mergedList.add(appOverview);
				result.put(appOverview.packageName, mergedList);
			}
		}
		return result;
	}

	/**
	 * Same rules as arrayToPackageMap but for a list: null for null or empty input, and the last
	 * duplicate wins.
	 */
	private static Map<String, AppInfo.AppOverview> listToPackageMap(List<AppInfo.AppOverview> newApps) {
		Map<String, AppInfo.AppOverview> result;
		if ((newApps == null) || (newApps.size() == 0)) {
			new StringBuilder("converAppsToMap param is null,(appOverviews== null):")
					.append(newApps == null);
			result = null;
		} else {
			result = new HashMap<String, AppInfo.AppOverview>();
			for (AppInfo.AppOverview app : newApps) {
				if ((app == null) || (app.packageName == null)) {
					continue;
				}
				result.put(app.packageName, app);
			}
		}
		return result;
	}

	private void clearCache() {
		this.cacheKey = null;
		this.appCache.clear();
	}

	private boolean isCacheNotEmpty() {
		return !this.appCache.isEmpty();
	}

	private String getCacheKey() {
		return this.cacheKey;
	}

	/**
	 * The map values are the array's own elements, so the status and action changes made by
	 * applyCachedStates land in the returned array. Nothing is marked while the cache is empty.
	 */
	private AppInfo.AppOverview[] updateStatesFromArray(AppInfo.AppOverview[] appOverviews) {
		if ((this.appCache.size() > 0) && (appOverviews != null) && (appOverviews.length > 0)) {
			Map<String, AppInfo.AppOverview> packageMap = arrayToPackageMap(appOverviews);
			applyCachedStates(packageMap);
		}
		return appOverviews;
	}

	/**
	 * Because listToPackageMap keeps only the last overview per package, earlier duplicates in the
	 * list are left unmarked.
	 */
	private List<AppInfo.AppOverview> updateStatesFromList(List<AppInfo.AppOverview> appOverviews) {
		if ((this.appCache.size() > 0) && (appOverviews != null) && (appOverviews.size() > 0)) {
			Map<String, AppInfo.AppOverview> packageMap = listToPackageMap(appOverviews);
			applyCachedStates(packageMap);
		}
		return appOverviews;
	}

	private void removeListener(LocalAppListener listener) {
		if (listener != null) {
			this.listeners.remove(listener);
		}
	}

	private void iterateCacheKeys() {
		Iterator<String> iterator = this.appCache.keySet().iterator();
		while (iterator.hasNext()) {
			iterator.next();
		}
	}

	/**
	 * The cache keys are copied into a list before walking. Changes are ordered with UPDATE and
	 * DELETE for cached keys first, then ADD for new keys. Example: cache {a:1, b:1} and new {a:2,
	 * c:1} give UPDATE a (new overview), DELETE b (cached overview) and ADD c. Equal version codes
	 * yield nothing, and null input yields an empty list.
	 */
	private List<AppChange> diffAgainstCache(Map<String, AppInfo.AppOverview> newApps) {
		List<AppChange> changes = new ArrayList<AppChange>();
		if (newApps != null) {
			List<String> localKeys = new ArrayList<String>(appCache.keySet());
			for (int i = 0; i < localKeys.size(); i++) {
				String key = localKeys.get(i);
				if (newApps.containsKey(key)) {
					AppInfo.AppOverview remote = newApps.get(key);
					AppInfo.AppOverview local = appCache.get(key);
					if (remote.versionCode != local.versionCode) {
						changes.add(new AppChange(remote, ChangeType.UPDATE));
					}
				} else {
					changes.add(new AppChange(appCache.get(key), ChangeType.DELETE));
				}
			}
			for (String key : newApps.keySet()) {
				// Empty keys are skipped only when looking for additions.
				if ((TextUtils.isEmpty(key)) || (appCache.containsKey(key))) {
					continue;
				}
				changes.add(new AppChange(newApps.get(key), ChangeType.ADD));
			}
		}
		return changes;
	}

	private void notifyListeners() {
		new StringBuilder("notifyLocalAppChanged :").append(this.listeners.size());
		Iterator<LocalAppListener> iterator = this.listeners.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			LocalAppListener listener = iterator.next();
			
		}
	}

	/**
	 * A null app does nothing and notifies no listener. Otherwise a single-entry change list is
	 * built for that app.
	 */
	private void recordAppChange(AppInfo.AppOverview app,
			ChangeType changeType) {
		List<AppChange> appChanges = null;
		if (app != null) {
			appChanges = new ArrayList<AppChange>();
			AppChange change = new AppChange(app, changeType);
			appChanges.add(change);
			notifyListeners();
			new StringBuilder("updateChangeApps  app :(").append(app.name)
					.append(",").append(changeType.name()).append(")");
		}
	}

	/**
	 * The parameters are final so the posted runnable can capture them. If every package is
	 * filtered out, the map is empty rather than null, so every cached key diffs as DELETE and the
	 * cache ends up empty. A list identical in names and versions leaves the cache untouched.
	 */
	private void applyPackageList(final String cacheKey,
			final List<UDTPackageInfo> packages) {

		this.handler.post(new Runnable() {
			@Override
			public final void run() {
				if (packages != null) {
					AppLocalManager.this.cacheKey = cacheKey;
					Map<String, AppInfo.AppOverview> packageMap = buildPackageMap(packages);
					List<AppChange> list = diffAgainstCache(packageMap);
					if ((packageMap != null) && (list.size() > 0)) {
						// Clearing before putAll drops packages that are absent from the new list,
						// instead of merging the two.
						appCache.clear();
						appCache.putAll(packageMap);
						notifyListeners();
						new StringBuilder("putCache success,notify changed:").append(list.size());
					}
				}

			}
		});
	}

	/**
	 * An existing entry with the same package name is replaced, and the change is still recorded
	 * as ADD.
	 */
	private void addLocalApp(AppInfo.AppOverview app) {
		if (app != null && !TextUtils.isEmpty(app.packageName)) {
			this.appCache.put(app.packageName, app);
			recordAppChange(app, ChangeType.ADD);
			new StringBuilder("local app add valid").append(app);
		} else {
			new StringBuilder("local app add invalid").append(app);
		}
	}

	/**
	 * Only an app whose package is already cached is removed and recorded as DELETE. Anything else
	 * takes the invalid branch.
	 */
	private void deleteLocalApp(AppInfo.AppOverview app) {
		if ((app == null) || (TextUtils.isEmpty(app.packageName))
				|| (!this.appCache.containsKey(app.packageName))) {
			new StringBuilder("local app delete invalid").append(app);
			iterateCacheKeys();
		} else {
			this.appCache.remove(app.packageName);
			recordAppChange(app, ChangeType.DELETE);
			new StringBuilder("local app delete valid").append(app);
		}
	}

	/**
	 * Only versionCode is copied onto the cached entry, and the other fields of the incoming app
	 * are ignored. The recorded UPDATE carries the incoming object, and an uncached package
	 * records nothing.
	 */
	private void updateLocalApp(AppInfo.AppOverview app) {
		if ((app == null) || (TextUtils.isEmpty(app.packageName))) {
			new StringBuilder("local app update invalid").append(app);
		} else {
			AppInfo.AppOverview cachedApp =  this.appCache.get(app.packageName);
			if (cachedApp != null) {
				cachedApp.versionCode = app.versionCode;
				recordAppChange(app, ChangeType.UPDATE);
				new StringBuilder("local app update valid").append(app);
			} else {
				new StringBuilder("local app update invalid").append(app);
			}
		}
	}

	/**
	 * Works like applyCachedStates but marks every overview in a package's list, matching the
	 * output of groupAppsByPackage. Example: a→[v4, v6] against cached v5 gives v4 status 2 action
	 * 12 and v6 status 3 action 11. Packages not in the cache stay unmarked.
	 */
	private void compareWithLocal(Map<String, List<AppInfo.AppOverview>> newApps) {
		System.out.println("wxf compareAppWithLocal");
		if (newApps != null) {
			Set<String> keyset = this.appCache.keySet();
			for (String key : keyset) {
				if (key != null) {
					List<AppInfo.AppOverview> remoteList = newApps.get(key);

					if (remoteList != null) {
						AppInfo.AppOverview local = this.appCache.get(key);
						for (AppInfo.AppOverview remote : remoteList) {
							if ((remote != null) && (local != null)) {
								remote.icon = local.icon;
								if (remote.versionCode <= local.versionCode) {
									remote.status = 2;
									remote.action = 12;
								} else if (remote.versionCode > local.versionCode) {
									remote.status = 3;
									remote.action = 11;
								}
							} else if ((local == null) && (remote != null)) {
								remote.status = 0;
								remote.action = 9;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns a new list but the same overview objects that are in the cache, so changing them
	 * changes cached entries. Returns null, not an empty list, when the cache is empty.
	 */
	private List<AppInfo.AppOverview> getCachedApps() {
		List<AppInfo.AppOverview> result;
		if (!this.appCache.isEmpty()) {
			List<AppInfo.AppOverview> apps = new ArrayList<AppInfo.AppOverview>(
					this.appCache.values());

			result = apps;
		} else {
			result = null;
		}
		return result;
	}

	private boolean hasLocalApp(AppInfo.AppOverview app) {
		boolean hasApp = false;
		if ((app != null) && (!TextUtils.isEmpty(app.packageName))
				&& (this.appCache.containsKey(app.packageName))) {
			hasApp = true;
		}
		return hasApp;
	}

	/**
	 * The callback carries no data, so a listener must read the state it needs from elsewhere.
	 */
	public static abstract interface LocalAppListener {
		public abstract void onAppsChanged();
	}

	/**
	 * A non-static inner class, so each instance holds a reference to its manager. From
	 * diffAgainstCache, ADD and UPDATE hold the new overview and DELETE holds the cached one.
	 */
	public final class AppChange {
		ChangeType changeType;
		AppInfo.AppOverview overview;

		public AppChange(AppInfo.AppOverview overview, ChangeType changeType) {
			this.overview = overview;
			this.changeType = changeType;
		}

		@Override
		public final String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append(""
					+ this.overview + ","
					+ "type:" + this.changeType.name());
			return builder.toString();

		}

		private ChangeType getChangeType() {
			return this.changeType;
		}

		private AppInfo.AppOverview getOverview() {
			return this.overview;
		}
	}
}
