/*
 * Parses a media detail response from JSON into nested value objects. These are the main MediaInfo
 * with its actors, directors, poster and description, the entries under "mediaciinfo", recommended
 * media, and play URLs grouped by quality. fromJson reads "data.mediainfo",
 * "data.mediaciinfo.videos", "recommend.data" and "url", passing each element to the nested type's
 * own fromJson. Each nested parser here returns null on its own missing keys, so a bad element
 * becomes a null slot in its array. toJson writes the fields into one flat object, which backs
 * toString. Only fromJson creates instances, since the constructor and setters are private.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MediaDetailInfo {
	
	public static final String TAG = "MediaDetailInfo";

    public static final String KEY_STATUS = "status";
    public static final String KEY_ENCODING = "encoding";
    public static final String KEY_LANGUAGE = "language";

    public static final String KEY_DATA = "data";
    public static final String KEY_RECOMMEND = "recommend";
    public static final String KEY_URL = "url";
    public static final String KEY_EXPIRE = "expire";

    public static final String KEY_MEDIA_SERIES = "mediaseries";
    public static final String KEY_MEDIA_INFO = "mediainfo";
    public static final String KEY_DIRECTOR_LIST = "directorlist";
    public static final String KEY_ACTOR_LIST = "actorlist";
    public static final String KEY_SMALL_POSTER_URL = "smallposterurl";
    public static final String KEY_SMALL_POSTER_MD5 = "smallpostermd5";
    public static final String KEY_DESC = "desc";
    public static final String KEY_MEDIA_CI_INFO = "mediaciinfo";
    public static final String KEY_STYLE = "style";

    public static final String KEY_VIDEOS = "videos";
	
	/**
	 * Set only when the top-level "url" object exists; it stays null otherwise, and toJson then
	 * leaves it out.
	 */
	private MediaUrlInfo urlInfo;
	
	private MediaInfo mediaInfo;
	
	/**
	 * These start as empty strings, so a response without these keys still yields non-null values;
	 * a present, non-null JSON value overwrites them.
	 */
	private String smallPosterUrl = "";
	private String smallPosterMd5 = "";
	private String desc = "";
	
	/**
	 * Stays null when "directorlist" is absent. When present, it holds a null slot for each
	 * element PersonInfo.fromJson rejected, and the same holds for actors.
	 */
	private PersonInfo[] directors;
	
	private PersonInfo[] actors;
	
	/**
	 * Read from "data.mediaciinfo.videos"; stays null when either level is absent.
	 */
	private MediaCiInfo[] ciInfos;
	
	/**
	 * Read from "recommend.data"; a slot is null when that element lacked a required key.
	 */
	private RecommendedMedia[] recommendations;
	
	/**
	 * Returns null for a null input, or when a JSONException escapes, e.g. "data" present but not
	 * an object. Missing or JSON-null keys are skipped, so an empty object yields an instance with
	 * every field at its default.
	 */
	private static MediaDetailInfo fromJson(JSONObject jsonObject) {
		MediaDetailInfo inf = null;
		if (jsonObject == null) {
			Log.w(TAG, "jsonobject is null");
		} else {
			try {
				inf = new MediaDetailInfo();
				if (!jsonObject.isNull(KEY_DATA)) {
					JSONObject data = jsonObject.getJSONObject(KEY_DATA);
					if (!data.isNull(KEY_MEDIA_INFO)) {
						JSONObject mi = data.getJSONObject(KEY_MEDIA_INFO);
						// MediaInfo.fromJson receives the same object that the actor, director,
						// poster and description keys are read from below.
						inf.setMediaInfo(MediaInfo.fromJson(mi));
						if (!mi.isNull(KEY_ACTOR_LIST)) {
							JSONArray alArr = mi.getJSONArray(KEY_ACTOR_LIST);
							// The array is sized from the JSON length and filled by index, so a
							// rejected person stays a null at its slot: e.g. 3 actors with the
							// second lacking "id" give [a, null, c]. An element that is not a JSON
							// object instead throws and nulls the whole result.
							PersonInfo[] actors = new PersonInfo[alArr.length()];
							for (int j = 0; j < actors.length; j++) {
								actors[j] = PersonInfo.fromJson(alArr.getJSONObject(j));
							}
							inf.setActors(actors);
						}
						if (!mi.isNull(KEY_DIRECTOR_LIST)) {
							JSONArray dlArr = mi.getJSONArray(KEY_DIRECTOR_LIST);
							PersonInfo[] directors = new PersonInfo[dlArr.length()];
							for (int j = 0; j < directors.length; j++) {
								directors[j] = PersonInfo.fromJson(dlArr.getJSONObject(j));
							}
							inf.setDirectors(directors);
						}
						if (!mi.isNull(KEY_SMALL_POSTER_URL)) {
							inf.setSmallPosterUrl(mi.getString(KEY_SMALL_POSTER_URL));
						}
						if (!mi.isNull(KEY_SMALL_POSTER_MD5)) {
							inf.setSmallPosterMd5(mi.getString(KEY_SMALL_POSTER_MD5));
						}
						if (!mi.isNull(KEY_DESC)) {
							inf.setDesc(mi.getString(KEY_DESC));
						}
					}
					if (!data.isNull(KEY_MEDIA_CI_INFO)) {
						JSONObject mci = data.getJSONObject(KEY_MEDIA_CI_INFO);
						if (!mci.isNull(KEY_VIDEOS)) {
							JSONArray mciArr = mci.getJSONArray(KEY_VIDEOS);
							MediaCiInfo[] ciInfos = new MediaCiInfo[mciArr.length()];
							for (int j = 0; j < ciInfos.length; j++) {
								ciInfos[j] = MediaCiInfo.fromJson(mciArr.getJSONObject(j));
							}
							inf.setCiInfos(ciInfos);
						}
					}
				}
				// "recommend" sits beside "data" at the top level, not inside it, so it is parsed
				// even when "data" is absent.
				if (!jsonObject.isNull(KEY_RECOMMEND)) {
					JSONObject recommendation = jsonObject.getJSONObject(KEY_RECOMMEND);
					if (!recommendation.isNull(KEY_DATA)) {
						JSONArray data = recommendation.getJSONArray(KEY_DATA);
						RecommendedMedia[] infos = new RecommendedMedia[data.length()];
						for (int j = 0; j < infos.length; j++) {
							JSONObject jItem = data.getJSONObject(j);
							RecommendedMedia item = RecommendedMedia.fromJson(jItem);
							infos[j] = item;
						}
						inf.setRecommendations(infos);
					}
				}
				// "url" is also read from the top level and passed whole to MediaUrlInfo.fromJson.
				if (!jsonObject.isNull(KEY_URL)) {
					JSONObject url = jsonObject.getJSONObject(KEY_URL);
					inf.setUrlInfo(MediaUrlInfo.fromJson(url));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				inf = null;
			}
		}
		return inf;
	}
	
	private MediaDetailInfo() {
//		Trick to prevent new.
	}
	
	private void setMediaInfo(MediaInfo info) {
		mediaInfo = info;
	}
	
	private void setUrlInfo(MediaUrlInfo inf) {
		urlInfo = inf;
	}
	
	private void setDirectors(PersonInfo[] directors) {
		this.directors = directors;
	}
	
	private void setActors(PersonInfo[] actors) {
		this.actors = actors;
	}
	
	private void setCiInfos(MediaCiInfo[] infos) {
		ciInfos = infos;
	}
	
	private void setRecommendations(RecommendedMedia[] infos) {
		recommendations = infos;
	}
	
	private void setSmallPosterUrl(String smallPosterUrl) {
		this.smallPosterUrl = smallPosterUrl;
	}
	
	private void setSmallPosterMd5(String smallPosterMd5) {
		this.smallPosterMd5 = smallPosterMd5;
	}
	
	private void setDesc(String desc) {
		this.desc = desc;
	}
	
	private MediaInfo getMediaInfo() {
		return mediaInfo;
	}
	
	private PersonInfo[] getDirectors() {
		return directors;
	}
	
	/**
	 * safeLength is -1 for a null array, so every index fails the bound check and null comes back
	 * instead of an exception; the other indexed getters follow the same rule.
	 */
	private PersonInfo getDirector(int index) {
		return (index < 0 || index >= MediaUtils.safeLength(directors))? null:directors[index];
	}
	
	private PersonInfo[] getActors() {
		return actors;
	}
	
	private PersonInfo getActor(int index) {
		return (index < 0 || index >= MediaUtils.safeLength(actors))? null:actors[index];
	}
	
	/**
	 * nullToEmpty makes sure callers always get a string, even if the field holds null.
	 */
	private String getSmallPosterUrl() {
		return MediaUtils.nullToEmpty(smallPosterUrl);
	}
	
	private String getSmallPosterMd5() {
		return MediaUtils.nullToEmpty(smallPosterMd5);
	}
	
	private String getDesc() {
		return MediaUtils.nullToEmpty(desc);
	}
	
	private MediaCiInfo[] getCiInfos() {
		return ciInfos;
	}
	
	private MediaCiInfo getCiInfo(int index) {
		return (index < 0 || index >= MediaUtils.safeLength(ciInfos))? null:ciInfos[index];
	}
	
	private RecommendedMedia[] getRecommendations() {
		return recommendations;
	}
	
	private RecommendedMedia getRecommendation(int index) {
		return (index < 0 || index >= MediaUtils.safeLength(recommendations))? null:recommendations[index];
	}
	
	private MediaUrlInfo getUrlInfo() {
		return urlInfo;
	}
	
	/**
	 * Writes the three strings every time, with null turned into "", and adds media and URL info
	 * only when they are set. A JSONException from put is caught and printed, so a partly filled
	 * object can still be returned.
	 */
	private JSONObject toJson() {
		JSONObject data = new JSONObject();
		try {
			data.put(KEY_SMALL_POSTER_URL, MediaUtils.nullToEmpty(smallPosterUrl));
			data.put(KEY_SMALL_POSTER_MD5, MediaUtils.nullToEmpty(smallPosterMd5));
			data.put(KEY_DESC, MediaUtils.nullToEmpty(desc));
			if (mediaInfo != null) {
				data.put(KEY_MEDIA_INFO, mediaInfo.toJson());
			}
			if (urlInfo != null) {
				data.put(KEY_URL, urlInfo.toJson());
			}
			// A null array (safeLength -1) skips this block, while an empty one still writes an
			// empty JSON array. Null slots are left out, so 3 slots with one null give 2 elements.
			if (MediaUtils.safeLength(recommendations) >= 0) {
				JSONArray recoms = new JSONArray();
				for (RecommendedMedia rec : recommendations) {
					if (rec != null) {
						recoms.put(rec.toJson());
					}
				}
				data.put(KEY_RECOMMEND, recoms);
			}
			// Same rule for the ci infos, written under "mediaciinfo" as a bare array.
			if (MediaUtils.safeLength(ciInfos) >= 0) {
				JSONArray cis = new JSONArray();
				for (MediaCiInfo ci : ciInfos) {
					if (ci != null) {
						cis.put(ci.toJson());
					}
				}
				data.put(KEY_MEDIA_CI_INFO, cis);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}
	
	@Override
	public final String toString() {
		// Serializes the current fields again on every call.
		return toJson().toString();
	}
	
	/**
	 * 播放源信息
	 */
	public static final class UrlInfo {
		
		public static final String TAG = "UrlInfo";
		
		public static final String KEY_SOURCE = "source";
		public static final String KEY_PLAY_URL = "playurl";
        public static final String KEY_START_TIME = "sT";
        public static final String KEY_END_TIME = "eT";
		
		/**
		 * source and playUrl are required by fromJson; the start and end times are optional and
		 * stay 0 when absent.
		 */
		private final int source;
		private final String playUrl;

        private int startTime;

        private int endTime;
		/**
		 * Returns null for a null input, or when "source" is missing or not convertible to int, or
		 * "playurl" is missing. A present "sT" or "eT" that getInt cannot convert also nulls the
		 * result, since it throws inside the same try.
		 */
		public static UrlInfo fromJson(JSONObject jsonObject) {
            UrlInfo inf = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					int source = jsonObject.getInt(KEY_SOURCE);
					String playUrl = jsonObject.getString(KEY_PLAY_URL);
					inf = new UrlInfo(source, playUrl);
                    if (!jsonObject.isNull(KEY_START_TIME)) {
                        inf.setStartTime(jsonObject.getInt(KEY_START_TIME));
                    }
                    if (!jsonObject.isNull(KEY_END_TIME)) {
                        inf.setEndTime(jsonObject.getInt(KEY_END_TIME));
                    }
				} catch (JSONException e) {
					e.printStackTrace();
					inf = null;
				}
			}
            return inf;
		}
		
		private UrlInfo(int source, String playUrl) {
			this.source = source;
			this.playUrl = playUrl;
		}
		
		private void setStartTime(int startTime) {
            this.startTime = startTime;
        }

		private void setEndTime(int endTime) {
            this.endTime = endTime;
        }
		private int getSource() {
			return source;
		}
		
		private String getPlayUrl() {
			return playUrl;
		}

		private int getStartTime() {
            return startTime;
        }

		private int getEndTime() {
            return endTime;
        }
		
		public final JSONObject toJson() {
			JSONObject us = new JSONObject();
			try {
				us.put(KEY_SOURCE, source);
				us.put(KEY_PLAY_URL, playUrl);
				// These literal keys equal KEY_START_TIME and KEY_END_TIME, and both are always
				// written, as 0 when never set.
				us.put("sT", startTime);
                us.put("eT", endTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return us;
		}
		
		@Override
		public final String toString() {
			return toJson().toString();
		}
		
	}
	
	/**
	 * 播放url
	 */
	public static final class MediaUrlInfo {
		
		public static final String TAG = "MediaUrlInfo";
		
		public static final String KEY_VIDEO_NAME = "videoname";
		public static final String KEY_NORMAL = "normal";
		public static final String KEY_HIGH = "high";
		public static final String KEY_SUPER = "super";
		
		/**
		 * Each of the three quality arrays stays null when its key is absent, and holds a null
		 * slot for each entry UrlInfo.fromJson rejected.
		 */
		private final String videoName;
		private UrlInfo[] normalUrls;
		private UrlInfo[] highUrls;
		private UrlInfo[] superUrls;
		
		public static MediaUrlInfo fromJson(JSONObject jsonObject) {
            MediaUrlInfo inf = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					// "videoname" is required; without it the whole object is null even when URL
					// lists are present.
					String videoName = jsonObject.getString(KEY_VIDEO_NAME);
					inf = new MediaUrlInfo(videoName);
					// The normal, high and super blocks follow one pattern. An element that is not
					// a JSON object throws and discards the whole MediaUrlInfo.
					if (!jsonObject.isNull(KEY_NORMAL)) {
						JSONArray nArr = jsonObject.getJSONArray(KEY_NORMAL);
						UrlInfo[] urlInfos = new UrlInfo[nArr.length()];
						for (int i = 0; i < urlInfos.length; i++) {
							urlInfos[i] = UrlInfo.fromJson(nArr.getJSONObject(i));
						}
						inf.setNormalUrls(urlInfos);
					}
					if (!jsonObject.isNull(KEY_HIGH)) {
						JSONArray hArr = jsonObject.getJSONArray(KEY_HIGH);
						UrlInfo[] urlInfos = new UrlInfo[hArr.length()];
						for (int i = 0; i < urlInfos.length; i++) {
							urlInfos[i] = UrlInfo.fromJson(hArr.getJSONObject(i));
						}
						inf.setHighUrls(urlInfos);
					}
					if (!jsonObject.isNull(KEY_SUPER)) {
						JSONArray sArr = jsonObject.getJSONArray(KEY_SUPER);
						UrlInfo[] urlInfos = new UrlInfo[sArr.length()];
						for (int i = 0; i < urlInfos.length; i++) {
							urlInfos[i] = UrlInfo.fromJson(sArr.getJSONObject(i));
						}
						inf.setSuperUrls(urlInfos);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					inf = null;
				}
			}
            return inf;
		}
		
		private MediaUrlInfo(String videoName) {
			this.videoName = videoName;
		}

		private void setNormalUrls(UrlInfo[] urlInfos) {
            normalUrls = urlInfos;
        }

		private void setHighUrls(UrlInfo[] urlInfos) {
            highUrls = urlInfos;
        }

		private void setSuperUrls(UrlInfo[] urlInfos) {
            superUrls = urlInfos;
        }
		
		private String getVideoName() {
			return videoName;
		}
		
		private UrlInfo[] getNormalUrls() {
			return normalUrls;
		}
		
		private UrlInfo[] getHighUrls() {
			return highUrls;
		}
		
		private UrlInfo[] getSuperUrls() {
			return superUrls;
		}
		
		public final JSONObject toJson() {
			JSONObject us = new JSONObject();
			try {
				us.put(KEY_VIDEO_NAME, videoName);
				// A null array (safeLength -1) skips its key entirely, an empty one writes [], and
				// null slots are dropped from the output.
				if (MediaUtils.safeLength(normalUrls) >= 0) {
					JSONArray n = new JSONArray();
					for (UrlInfo ui : normalUrls) {
						if (ui != null) {
							n.put(ui.toJson());
						}
					}
					us.put(KEY_NORMAL, n);
				}
				if (MediaUtils.safeLength(highUrls) >= 0) {
					JSONArray h = new JSONArray();
					for (UrlInfo ui : highUrls) {
						if (ui != null) {
							h.put(ui.toJson());
						}
					}
					us.put(KEY_HIGH, h);
				}
				if (MediaUtils.safeLength(superUrls) >= 0) {
					JSONArray s = new JSONArray();
					for (UrlInfo ui : superUrls) {
						if (ui != null) {
							s.put(ui.toJson());
						}
					}
					us.put(KEY_SUPER, s);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return us;
		}
		
		@Override
		public final String toString() {
			return toJson().toString();
		}
	}
	
	public static final class MediaCiInfo {
		
		public static final String TAG = "MediaCiInfo";
		
		public static final String KEY_CI_INDEX = "ciidx";
		public static final String KEY_CI = "ci";
		public static final String KEY_VIDEO_NAME = "videoname";
		public static final String KEY_DATE = "date";
		
		/**
		 * ci and videoName are required; date stays null and ciIdx stays 0 when their keys are
		 * absent.
		 */
		private final int ci;
		private final String videoName;
		private String date;
		private int ciIdx;
		
		public static MediaCiInfo fromJson(JSONObject jsonObject) {
			MediaCiInfo info = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					int ci = jsonObject.getInt(KEY_CI);
					String videoName = jsonObject.getString(KEY_VIDEO_NAME);
					info = new MediaCiInfo(ci, videoName);
					if (!jsonObject.isNull(KEY_DATE)) {
						info.setDate(jsonObject.getString(KEY_DATE));
					}
					if (!jsonObject.isNull(KEY_CI_INDEX)) {
						info.setCiIdx(jsonObject.getInt(KEY_CI_INDEX));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					info = null;
				}
			}
			return info;
		}
		
		private MediaCiInfo(int ci, String videoName) {
			this.ci = ci;
			this.videoName = videoName;
		}
		
		private void setDate(String date) {
			this.date = date;
		}
		
		private void setCiIdx(int ciIdx) {
			this.ciIdx = ciIdx;
		}
		
		private int getCi() {
			return ci;
		}
		
		private String getVideoName() {
			return videoName;
		}
		
		private String getDate() {
			return date;
		}
		
		private int getCiIdx() {
			return ciIdx;
		}
		
		public final JSONObject toJson() {
			JSONObject ret = new JSONObject();
			try {
				ret.put(KEY_CI_INDEX, ciIdx);
				ret.put(KEY_CI, ci);
				ret.put(KEY_VIDEO_NAME, videoName);
				// In org.json, putting a null value removes the key, so an unset date is left out
				// of the output rather than written as null.
				ret.put(KEY_DATE, date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		public final String toString() {
			return toJson().toString();
		}
	}
	
	public static final class RecommendedMedia {
		
		public static final String TAG = "MediaCiInfo";
		
		public static final String KEY_MEDIA_ID = "mediaid";
		public static final String KEY_MEDIA_NAME = "medianame";
		public static final String KEY_POSTER_URL = "posterurl";
		public static final String KEY_MD5 = "md5";
		public static final String KEY_MID_TYPE = "midtype";
		
		/**
		 * All four final fields are required by fromJson; midType is optional and stays 0.
		 */
		private final long mediaId;
		private final String mediaName;
		private final String posterUrl;
		private final String md5;
		private int midType;
		
		/**
		 * A missing mediaid, medianame, posterurl or md5 makes this return null, which leaves a
		 * null slot in the recommendations array.
		 */
		public static RecommendedMedia fromJson(JSONObject jsonObject) {
			RecommendedMedia info = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					long mediaId = jsonObject.getLong(KEY_MEDIA_ID);
					String mediaName = jsonObject.getString(KEY_MEDIA_NAME);
					String posterUrl = jsonObject.getString(KEY_POSTER_URL);
					String md5 = jsonObject.getString(KEY_MD5);
					info = new RecommendedMedia(mediaId, mediaName, posterUrl, md5);
					if (!jsonObject.isNull(KEY_MID_TYPE)) {
						info.setMidType(jsonObject.getInt(KEY_MID_TYPE));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					info = null;
				}
			}
			return info;
		}
		
		private RecommendedMedia(long mediaId, String mediaName, String posterUrl, String md5) {
			this.mediaId = mediaId;
			this.mediaName = mediaName;
			this.posterUrl = posterUrl;
			this.md5 = md5;
		}
		
		private void setMidType(int midType) {
			this.midType = midType;
		}
		
		private long getMediaId() {
			return mediaId;
		}
		
		private String getMediaName() {
			return mediaName;
		}
		
		private String getPosterUrl() {
			return posterUrl;
		}
		
		private String getMd5() {
			return md5;
		}
		
		private int getMidType() {
			return midType;
		}
		
		public final JSONObject toJson() {
			JSONObject ret = new JSONObject();
			try {
				ret.put(KEY_MEDIA_ID, mediaId);
				ret.put(KEY_MEDIA_NAME, mediaName);
				ret.put(KEY_POSTER_URL, posterUrl);
				ret.put(KEY_MD5, md5);
				// midType is always written, so an absent value and 0 look the same in the output.
				ret.put(KEY_MID_TYPE, midType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		
		@Override
		public final String toString() {
			return toJson().toString();
		}
	}
	
	public static final class PersonInfo {
		
		public static final String TAG = "PersonInfo";
			
		public static final String KEY_ID = "id";
		public static final String KEY_NAME = "name";
		
		private final long id;
		private final String name;
		
		/**
		 * The catch does not reset info, but info is still null after any exception, because the
		 * constructor runs only after both reads succeed.
		 */
		public static PersonInfo fromJson(JSONObject jsonObject) {
			PersonInfo info = null;
			if (jsonObject == null) {
				Log.w(TAG, "jsonobject is null");
			} else {
				try {
					long id = jsonObject.getLong(KEY_ID);
					String name = jsonObject.getString(KEY_NAME);
					info = new PersonInfo(id, name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return info;
		}
		
		private PersonInfo(long id, String name) {
			this.id = id;
			this.name = name;
		}
		
		private long getId() {
			return id;
		}
		
		private String getName() {
			return name;
		}
		
		private JSONObject toJson() {
			JSONObject ret = new JSONObject();
			try {
				ret.put(KEY_ID, id);
				ret.put(KEY_NAME, name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ret;
		}
		@Override
		public final String toString() {
			return toJson().toString();
		}
	}
}
