/*
 * Parses a JSON response whose "data" array holds named groups of media into HotSearchItem
 * objects, each with a name and a list of MediaInfo entries. fromJson walks the array and hands
 * each element to HotSearchItem.fromJson, which in turn hands each "medias" element to
 * MediaInfo.fromJson. Elements that come back null are dropped rather than kept as gaps. getItem
 * gives bounds-checked access, returning null outside the range, and getMediaNames flattens one
 * group into display names.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotSearchMediaInfos {
	
	private static final String TAG = "HotSearchMediaInfos";
	
	private static final String KEY_DATA = "data";
	
	private final List<HotSearchItem> mItems = new ArrayList<HotSearchItem>();
	
	public static HotSearchMediaInfos fromJson(JSONObject jsonObject) {
		HotSearchMediaInfos infos = null;
		if (jsonObject == null) {
			Log.w(TAG, "jsonobject is null");
		} else {
			try {
				infos = new HotSearchMediaInfos();
				// getJSONArray throws when "data" is missing or not an array; the catch then makes
				// the whole result null rather than an empty holder.
				JSONArray arr = jsonObject.getJSONArray(KEY_DATA);
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						// An element that is not a JSON object throws and aborts the whole parse.
						// An object that HotSearchItem.fromJson rejects is only skipped, so later
						// indexes shift: e.g. 3 entries with the middle one bad give size 2.
						HotSearchItem item = HotSearchItem.fromJson(arr.getJSONObject(i));
						if (item != null) {
							infos.addItem(item);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.w(TAG, "JSONException occurs");
				infos = null;
			}
		}
		return infos;
	}
	
	private void addItem(HotSearchItem item) {
		mItems.add(item);
	}
	
	private int getSize() {
		return mItems.size();
	}
	
	public final HotSearchItem getItem(int index) {
		return (index < 0 || index >= mItems.size())? null:mItems.get(index);
	}
	
	/**
	 * Returns an empty list, never null, for an out-of-range index, and skips null MediaInfo
	 * entries.
	 */
	private List<String> getMediaNames(int index) {
		List<String> mediaNames = new ArrayList<String>();
		HotSearchItem item = getItem(index);
		if (item != null) {
			for (MediaInfo mediaInfo : item.getMedias()) {
				if (mediaInfo != null) {
					mediaNames.add(mediaInfo.getDisplayName());
				}
			}
		}
		return mediaNames;
	}
	
	public static final class HotSearchItem {
		
		private static final String KEY_NAME = "name";
		private static final String KEY_MEDIAS = "medias";
		
		public final String mName;
		/**
		 * This list is public and not final, so callers can read or reassign it directly, besides
		 * using the private mutators below.
		 */
		public List<MediaInfo> mMedias = new ArrayList<MediaInfo>();
		
		public static HotSearchItem fromJson(JSONObject jsonObject) {
			HotSearchItem item = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					// "name" is required, and a missing name turns the item into null. A missing
					// or JSON-null "medias" just leaves the item with an empty list.
					String name = jsonObject.getString(KEY_NAME);
					item = new HotSearchItem(name);
					if (!jsonObject.isNull(KEY_MEDIAS)) {
						JSONArray arr = jsonObject.getJSONArray(KEY_MEDIAS);
						if (arr != null) {
							for (int i = 0; i < arr.length(); i++) {
								MediaInfo mi = MediaInfo.fromJson(arr.getJSONObject(i));
								if (mi != null) {
									item.addMedia(mi);
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.w(TAG, "fail to parse jsonobject");
					item = null;
				}
			}
			return item;
		}
		
		private HotSearchItem(String name) {
			mName = name;
		}
		
		private int getMediaCount() {
			return mMedias.size();
		}
		
		private MediaInfo getMedia(int index) {
			return (index < 0 || index >= mMedias.size())? null:mMedias.get(index);
		}
		
		private String getName() {
			return mName;
		}
		
		private List<MediaInfo> getMedias() {
			return mMedias;
		}
		
		private void addMedia(MediaInfo mediaInfo) {
			mMedias.add(mediaInfo);
		}
		
		/**
		 * Replaces the contents in place rather than swapping the list object, so a list already
		 * handed out by getMedias sees the new entries. A null or empty argument just empties it.
		 */
		private void setMediaList(List<MediaInfo> medias) {
			mMedias.clear();
			if (medias != null && medias.size() > 0) {
				mMedias.addAll(medias);
			}
		}
		
		private void setMediaArray(MediaInfo[] medias) {
			// Arrays.asList throws NullPointerException for a null array, so unlike setMediaList
			// this needs a non-null argument; an empty array empties the list.
			List<MediaInfo> mediaList = Arrays.asList(medias);
			mMedias.clear();
			if (mediaList != null && mediaList.size() > 0) {
				mMedias.addAll(mediaList);
			}
		}
	}
}
