/*
 * Keeps one play-history record in two forms: fields bound from a server response, and a compact
 * JSON string that toHisString writes and fromHisString reads back. Media details travel as a
 * nested JSON string in videoInfoStr. getVideoInfo parses that string once into a cached
 * VideoInfo, and setVideoInfo rebuilds it from a VideoDetailInfo. The stored source list and
 * current episode depend on VideoUtil.getConnectionType(): 0 chooses the TV values, and any other
 * value chooses the Gitv ones.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.phone.assistant.utils.VideoUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Model(name = "data", path = "status")
public class PlayHistoryInfo {
	/**
	 * These five keys form the stored history format; renaming one makes fromHisString fail on
	 * records written with the old key.
	 */
	private static final String JSON_KEY_CURRENT_EPISODE = "ci";
	private static final String JSON_KEY_MEDIA_INFO = "mediainfo";
	private static final String JSON_KEY_SOURCE = "source";
	private static final String JSON_KEY_WATCH_PERCENT = "percent";
	private static final String JSON_KEY_WATCH_TIME = "date";

	@Binding(key = "mediaid")
	private int id;

	@Binding(key = "medianame")
	private String mediaName;

	@Binding(aliases = "mediainfo", key = "src")
	private String src;

	@Binding(key = "setcount")
	private int setCount;

	@Binding(key = "setnow")
	private int setNow;

	@Binding
	private String date;

	@Binding
	private String source;

	@Binding
	private float percent;

	@Binding
	private int ci;

	@Binding(key = "ts")
	private long timeStamp = 0;

	@Binding(key = "available_sources")
	private int[] availableSource;

	@Binding(key = "mediainfo")
	private String videoInfoStr;

	@Binding(key = "posterurl")
	private String posterUrl;

	private VideoInfo videoInfo;

	/**
	 * Restores a record written by toHisString. Media info, date, episode and source are required:
	 * if any is missing, getString or getInt throws, the rest is skipped and the exception is only
	 * printed. A null argument leaves the object untouched.
	 */
	public void fromHisString(JSONObject json) {
		if (json != null) {
			try {
				videoInfoStr = json.getString(JSON_KEY_MEDIA_INFO);
				date = json.getString(JSON_KEY_WATCH_TIME);
				ci = json.getInt(JSON_KEY_CURRENT_EPISODE);
				source = json.getString(JSON_KEY_SOURCE);
				// toHisString writes percent; a missing value reads back as 0.
				percent = (float) json.optDouble(JSON_KEY_WATCH_PERCENT, 0);

				// The stored string carries only the media JSON, so poster, id, name and sources
				// are taken from the parsed VideoInfo. If one was cached already, that cached one
				// is used. A non-numeric id throws NumberFormatException, which the JSONException
				// handler does not catch.
				getVideoInfo();
				posterUrl = videoInfo.getPoster();
				id = Integer.valueOf(videoInfo.getId());
				mediaName = videoInfo.getName();
				availableSource = videoInfo.getAvailableSource();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int[] getAvailableSource() {
		return availableSource;
	}

	public int getCi() {
		return ci;
	}

	public String getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public String getMediaName() {
		return mediaName;
	}

	public float getPercent() {
		return percent;
	}

	public String getPosterUrl() {
		return posterUrl;
	}

	public String getSource() {
		return source;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Builds the VideoInfo on first call from videoInfoStr, then applies a non-empty
	 * availableSource after parsing, so the bound array wins. Later calls return the cached
	 * object. With no media string the result is an empty VideoInfo, never null.
	 */
	public VideoInfo getVideoInfo() {
		if (videoInfo == null) {
			videoInfo = new VideoInfo();
			if (videoInfoStr != null) {
				videoInfo.fromJson(videoInfoStr);
			}
			if (availableSource != null && availableSource.length > 0) {
				videoInfo.setAvailableSource(availableSource);
			}
		}
		return videoInfo;
	}

	public void setCi(int ci) {
		this.ci = ci;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Fills the record from a detail view, and the detail id must be numeric or Integer.valueOf
	 * throws. The media JSON is rebuilt with category, current episode, id, ratings, name, poster,
	 * year and the chosen source list, then stored in videoInfoStr.
	 */
	public void setVideoInfo(VideoDetailInfo detail) {
		id = Integer.valueOf(detail.getId());
		mediaName = detail.getName();
		posterUrl = detail.getPoster();
		// Connection type 0 picks the TV source list and any other value picks the Gitv list;
		// current_ep below follows the same choice.
		if (VideoUtil.getConnectionType() == 0) {
			availableSource = detail.getTvSource();
		} else {
			availableSource = detail.getGitvSource();
		}

		JSONObject object = new JSONObject();
		try {
			JSONArray category = new JSONArray();
			if (detail.getCategory() != null) {
				for (int i = 0; i < detail.getCategory().length; i++) {
					category.put(detail.getCategory()[i]);
				}
			}
			object.put("category", category);

			if (VideoUtil.getConnectionType() == 0) {
				object.put("current_ep", detail.getCurrentEpisode());
			} else {
				object.put("current_ep", detail.getGitvCurrentEp());
			}
			object.put("id", detail.getId());
			object.put("douban_rating", detail.getDoubanRate());
			object.put("name", detail.getName());
			object.put("posterurl", detail.getPoster());
			object.put("year", detail.getYear());
			object.put("rating", detail.getRating());

			JSONArray avaliableArray = new JSONArray();
			if (availableSource != null) {
				for (int i = 0; i < availableSource.length; i++) {
					avaliableArray.put(availableSource[i]);
				}
			}
			object.put("available_sources", avaliableArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		videoInfoStr = object.toString();
	}

	/**
	 * Serialises the record for storage, and fromHisString is its reader. The media JSON is first
	 * re-parsed so that its available_sources matches the current availableSource (an empty array
	 * when there is none), and videoInfoStr is updated in place.
	 */
	public String toHisString() {
		JSONObject json = new JSONObject();
		try {
			if (videoInfoStr != null) {
				JSONObject mediainfoJson = new JSONObject(videoInfoStr);
				JSONArray avaliableArray = new JSONArray();
				if (availableSource != null && availableSource.length > 0) {
					for (int i = 0; i < availableSource.length; i++) {
						avaliableArray.put(availableSource[i]);
					}
				}
				mediainfoJson.put("available_sources", avaliableArray);
				videoInfoStr = mediainfoJson.toString();
			}

			json.put(JSON_KEY_MEDIA_INFO, videoInfoStr);
			json.put(JSON_KEY_WATCH_TIME, date);
			json.put(JSON_KEY_CURRENT_EPISODE, ci);
			json.put(JSON_KEY_SOURCE, getSource());
			json.put(JSON_KEY_WATCH_PERCENT, getPercent());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json.toString();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PlayHistoryInfo{");
		sb.append("mediaid=").append(id);
		sb.append("mediaName=").append(mediaName);
		sb.append(", date='").append(date).append('\'');
		sb.append(", source='").append(source).append('\'');
		sb.append(", percent=").append(percent);
		sb.append(", availableSource=").append(Arrays.toString(availableSource));
		sb.append(", videoInfoStr=").append(videoInfoStr);
		sb.append(", posterurl=").append(posterUrl);
		sb.append('}');
		return sb.toString();
	}

}
