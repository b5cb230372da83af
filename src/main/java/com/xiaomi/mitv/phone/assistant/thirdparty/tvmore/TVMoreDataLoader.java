/*
 * Fetches video lists over HTTP and keeps each JSON response as a file under the app cache
 * directory for up to six hours. fetchSubject and fetchPrograms follow the same path: build a URL
 * from a format string, try readCache and parse the result. If the cache is missing, stale, not
 * valid JSON or parses to an empty list, they fetch through HttpsUtils.getJson wrapped by
 * ServerConfig.host, parse again, and save only a non-empty result. Cache files are named by
 * HttpsUtils.digestHex of the full URL, so each distinct code, page and type gets its own file.
 * Both fetch methods block on disk and network; the activity here calls fetchSubject from an
 * AsyncTask background method.
 */
package com.xiaomi.mitv.phone.assistant.thirdparty.tvmore;

import android.content.Context;

import com.evlerio.network.HttpsUtils;
import com.xiaomi.mitv.phone.remotecontroller.ServerConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TVMoreDataLoader {

  /**
   * 6 * 60 * 60 * 1000 = 21,600,000 ms. readCache deletes any file older than this.
   */
  private static final long CACHE_EXPIRE_MS = 6 * 60 * 60 * 1000L;
  private static final String TAG = "TVMoreRequest";

  private static final String SUBJECT_URL = "http://vod.tvmore.com.cn/Service/V2/Subject?code=%s";
  /**
   * Placeholders fill in order: content type, code, page index (an int for %d) and type. The page
   * size is fixed at 30.
   */
  private static final String PROGRAMS_URL =
      "http://vod.tvmore.com.cn/Service/V2/queryPrograms?contentType=%s&code=%s&pageSize=30&pageIndex=%d&type=%s";
  /**
   * Used in place of PROGRAMS_URL for codes containing "1_tv_area". It has no type parameter, so
   * the type argument is dropped for those codes.
   */
  private static final String CONTAINER_URL =
      "http://vod.tvmore.com.cn/Service/V2/container?contentType=%s&code=%s&pageSize=30&pageIndex=%d";

  /**
   * The leading slash lets this be appended directly to the cache directory path.
   */
  private static final String CACHE_DIR_NAME = "/tvmcache";

  /**
   * Returns the cache subdirectory, creating it if absent. Callers test exists() again before
   * using it.
   */
  private static File ensureCacheDir(Context context) {
    StringBuilder sb = new StringBuilder();
    sb.append(context.getCacheDir().getAbsolutePath());
    sb.append(CACHE_DIR_NAME);

    File dir = new File(sb.toString());
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Returns null when the network response is null. It can return an empty list when the network
   * JSON lacks the expected structure, because parseSubject then returns its list as created.
   */
  public static ArrayList<TVMoreVideoInfo> fetchSubject(Context context, String code) {

    String url = String.format(SUBJECT_URL, code);
    ArrayList<TVMoreVideoInfo> videos = null;
    JSONObject json = null;

    // load
    json = readCache(context, url);
    if (json != null) {
      videos = parseSubject(json);
    }

    // Reload
    if (videos == null || videos.size() == 0) {
      // Reached on a cache miss, an expired file or an empty parse. An empty network result is
      // returned but not saved, so the next call tries the network again.
      json = HttpsUtils.getJson(ServerConfig.host(url));
      videos = parseSubject(json);
      if (videos != null && videos.size() > 0) {
        saveCache(context, json, url);
      }
    }

    return videos;
  }

  /**
   * Example: code "movie_hot" on page 1 gives
   * ...contentType=movie&code=movie_hot&pageSize=30&pageIndex=1&type=3.
   */
  public static ArrayList<TVMoreVideoInfo> fetchMovies(Context context, String code, int page) {
    return fetchPrograms(context, "movie", code, page, "3");
  }

  public static ArrayList<TVMoreVideoInfo> fetchPrograms(
      Context context, String contentType, String code, int page, String type) {

    String url = String.format(PROGRAMS_URL, contentType, code, page, type);
    // code must be non-null here. Example: fetchTvSeries with "1_tv_area_hanguo" on page 2 yields
    // container?contentType=tv&code=1_tv_area_hanguo&pageSize=30&pageIndex=2.
    if (code.contains("1_tv_area")) {
      url = String.format(CONTAINER_URL, contentType, code, page);
    }

    ArrayList<TVMoreVideoInfo> videos = null;
    JSONObject json = null;

    // load
    json = readCache(context, url);
    if (json != null) {
      videos = parsePrograms(json);
    }

    // Reload
    if (videos == null || videos.size() == 0) {
      json = HttpsUtils.getJson(ServerConfig.host(url));
      videos = parsePrograms(json);
      if (videos != null && videos.size() > 0) {
        saveCache(context, json, url);
      }
    }

    return videos;
  }

  public static ArrayList<TVMoreVideoInfo> fetchTvSeries(Context context, String code, int page) {
    return fetchPrograms(context, "tv", code, page, "1"); // type : 1 电视剧 |3 电影
  }

  /**
   * Reads only the first entry of subject.subjectItems and maps its items with parseTypedItem. A
   * missing key or wrong type is caught, and the list built so far is returned rather than null.
   */
  private static ArrayList<TVMoreVideoInfo> parseSubject(JSONObject json) {
    ArrayList<TVMoreVideoInfo> videoInfoList = null;

    if (json == null) {
      return null;
    }

    try {
      videoInfoList = new ArrayList<TVMoreVideoInfo>();

      JSONObject subject = json.getJSONObject("subject");
      JSONArray subjectItems = subject.getJSONArray("subjectItems");
      JSONObject item1 = (JSONObject) subjectItems.get(0);
      JSONArray items = item1.getJSONArray("items");

      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        TVMoreVideoInfo info = TVMoreVideoInfo.parseTypedItem(item);
        videoInfoList.add(info);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return videoInfoList;
  }

  /**
   * Unlike parseSubject, this returns null on any parse exception, so a malformed cached file
   * falls through to the network. An empty items array yields an empty list, which the callers
   * treat as a miss.
   */
  private static ArrayList<TVMoreVideoInfo> parsePrograms(JSONObject json) {
    ArrayList<TVMoreVideoInfo> videoInfoList = null;

    if (json == null) {
      return null;
    }

    try {
      videoInfoList = new ArrayList<TVMoreVideoInfo>();

      JSONObject data1 = json.getJSONArray("data").getJSONObject(0);
      String title = data1.optString("title");
      int pageCount = data1.optInt("pageCount");
      JSONArray items = data1.getJSONArray("items");

      if (items == null || items.length() <= 0) {
        return videoInfoList;
      }

      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.getJSONObject(i);
        TVMoreVideoInfo info = TVMoreVideoInfo.parseLinkItem(item);
        videoInfoList.add(info);
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return videoInfoList;
  }

  /**
   * Returns the cached JSON, or null when the file is absent, expired (it is then deleted) or not
   * valid JSON. Lines are joined without separators; saveCache writes JSONObject.toString(), so
   * this loses nothing. If a read fails midway, the partial text fails to parse and null is
   * returned.
   */
  private static JSONObject readCache(Context context, final String url) {
    File dir = ensureCacheDir(context);
    if (dir.exists()) {
      StringBuffer json = null;
      JSONObject result = null;
      String path = dir.getAbsolutePath() + "/" + HttpsUtils.digestHex(url);
      File file = new File(path);
      if (file.exists()) {
        // The age comes from the file's modification time. Example: a file written seven hours ago
        // is 25,200,000 ms old, which exceeds 21,600,000, so it is deleted and the caller
        // refetches.
        long time = System.currentTimeMillis() - file.lastModified();
        new StringBuilder("et = ").append(time / 60000L).append("min; time = 360min");
        if (time > CACHE_EXPIRE_MS) {
          file.delete();
          return null;
        }
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
          fis = new FileInputStream(file);
          br = new BufferedReader(new InputStreamReader(fis));
          json = new StringBuffer();
          String line;
          while ((line = br.readLine()) != null) {
            json.append(line);
          }
        } catch (IOException e) {
          e.printStackTrace();
        } finally {
          if (br != null) {
            try {
              br.close();
            } catch (IOException e) {
            }
          }
        }
        if (json != null) {
          try {
            result = new JSONObject(json.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return result;
    }
    return null;
  }

  /**
   * Replaces any earlier file for this URL. Errors are only printed, so callers never learn
   * whether the write succeeded. getBytes and readCache's InputStreamReader both use the platform
   * default charset, so the two sides match.
   */
  private static void saveCache(Context context, JSONObject json, String url) {
    File dir = ensureCacheDir(context);
    if (dir.exists()) {
      String path = dir.getAbsolutePath() + "/" + HttpsUtils.digestHex(url);
      File file = new File(path);
      if (file.exists()) {
        file.delete();
      }
      FileOutputStream fos = null;
      try {
        file.createNewFile();
        fos = new FileOutputStream(file);
        byte[] bytes = json.toString().getBytes();
        fos.write(bytes);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fos != null) {
          try {
            fos.close();
          } catch (IOException e) {
          }
        }
      }
    }
  }
}
