/*
 * Turns JSON text from app-store and video services into model objects for the TV client: app
 * categories, home-screen layouts, banners, app detail pages, charts, search pages and hot-search
 * lists. Public methods that take a String convert it with string2JSONArray or string2JSONObject,
 * so malformed text arrives at the parsing code as null. Small private readers build one
 * AppCategory, StringPair or AppOverview from one object, and return null when a required key is
 * missing or of the wrong type. Most list builders call these readers for each element and drop
 * the entries that fail. Most methods print a JSONException and return what they collected so far,
 * and no state is shared between calls.
 */
package com.xiaomi.mitv.socialtv.common.utils;

import com.xiaomi.mitv.socialtv.common.net.app.model.AppDetail;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppGroup;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppInfo;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppList;
import com.xiaomi.mitv.socialtv.common.net.app.model.AppListPage;
import com.xiaomi.mitv.socialtv.common.net.media.HotSearchMediaInfos;
import com.xiaomi.mitv.socialtv.common.net.media.MediaInfo;
import com.xiaomi.mitv.socialtv.common.net.item.AppItemInfo;
import com.xiaomi.mitv.socialtv.common.net.item.DataItemInfo;
import com.xiaomi.mitv.socialtv.common.net.item.ItemInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataParse {

    private static final String TAG = "dataparse";


    /**
     * Parses text as a JSON array. On a JSONException it prints the trace and returns null, which
     * the array-taking methods treat as no data and answer with an empty list or null.
     */
    private static JSONArray string2JSONArray(String data) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Object counterpart of string2JSONArray: malformed text yields null rather than an exception,
     * so callers such as getAppDetails and getAppHotSearchs must cope with a null argument.
     */
    private static JSONObject string2JSONObject(String data){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads "id" and "name" as a category. If either is missing or not convertible, the half-built
     * object is discarded and null is returned, so callers never see a category with only one
     * field set.
     */
    private static AppInfo.AppCategory getAppCategory(JSONObject jsonObject) {
        AppInfo.AppCategory category = null;

        if (jsonObject != null) {
            try {
                AppInfo.AppCategory parsed = new AppInfo.AppCategory();
                parsed.id = jsonObject.getInt("id");
                parsed.name = jsonObject.getString("name");
                category = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return category;
    }

    /**
     * Keeps the source order but skips elements that are not objects or that lack id or name, so
     * the result can be shorter than the array. A null array gives an empty list, never null.
     */
    public static List<AppInfo.AppCategory> getAppCategories(JSONArray jsonArray) {
        List<AppInfo.AppCategory> list = new ArrayList<AppInfo.AppCategory>();

        if (jsonArray != null) {
            for (int w = 0; w < jsonArray.length(); w++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(w);
                    if (jsonObject != null) {
                        AppInfo.AppCategory category = getAppCategory(jsonObject);
                        if (category != null) {
                            list.add(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    public static List<AppInfo.AppCategory> getAppCategories(String data) {
        return getAppCategories(string2JSONArray(data));
    }

    /**
     * Same as getAppCategory except that the id comes from "category_id", the key used by layout
     * cells.
     */
    private static AppInfo.AppCategory getLayoutAppCategory(JSONObject jsonObject) {
        AppInfo.AppCategory category = null;

        if (jsonObject != null) {
            try {
                AppInfo.AppCategory parsed = new AppInfo.AppCategory();
                parsed.id = jsonObject.getInt("category_id");
                parsed.name = jsonObject.getString("name");
                category = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return category;
    }


    /**
     * Maps a poster object to a pair whose key is the "cdn" value and whose value is the "md5"
     * value. Both must be present or null is returned.
     */
    private static AppInfo.StringPair getLayoutAppPoster(JSONObject jsonObject) {
        AppInfo.StringPair pair = null;

        if (jsonObject != null) {
            try {
                AppInfo.StringPair parsed = new AppInfo.StringPair();
                parsed.key = jsonObject.getString("cdn");
                parsed.value = jsonObject.getString("md5");
                pair = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return pair;
    }

    // Only the first poster that parses is kept.
    private static List<AppInfo.StringPair> getLayoutAppPosters(JSONArray jsonArray) {
        // An array whose first elements fail to parse still yields the first valid poster further
        // on. An empty or null array gives an empty list.
        List<AppInfo.StringPair> appPosters = new ArrayList<AppInfo.StringPair>();

        if (jsonArray != null) {
            for (int j = 0; j < jsonArray.length(); j++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    if (jsonObject != null) {
                        AppInfo.StringPair pair = getLayoutAppPoster(jsonObject);
                        if (pair != null) {
                            appPosters.add(pair);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return appPosters;
    }

    /**
     * Layout cells name their app with "appid" and "appname", unlike the "id" and "name" read by
     * getAppOverview, and only those two fields are filled here.
     */
    private static AppInfo.AppOverview getLayoutAppOverview(JSONObject jsonObject) {
        AppInfo.AppOverview appOverview = null;

        if (jsonObject != null) {
            try {
                AppInfo.AppOverview parsed = new AppInfo.AppOverview();
                parsed.id = jsonObject.getLong("appid");
                parsed.name = jsonObject.getString("appname");
                appOverview = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appOverview;
    }

    /**
     * Builds one AppList per layout cell, each holding exactly one app and at most one poster.
     * Example: the cell {category_id: 3, name: "Games", appid: 10, appname: "X", back: [{cdn: "a",
     * md5: "b"}], cell_pos: 2} gives title "Games", apps [10 "X"], items [a/b] and count 2.
     */
    public static List<AppList> getAppLayouts(JSONArray jsonArray) {
        List<AppList> appLayouts = new ArrayList<AppList>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        AppInfo.AppCategory category = getLayoutAppCategory(jsonObject);
                        // Cells whose category id is 56 are left out, as are cells without a
                        // readable category.
                        if (category != null && category.id != 56) {
                            AppInfo.AppOverview appOverview = getLayoutAppOverview(jsonObject);
                            if (appOverview == null) {
                                // A cell without appid or appname is skipped quietly, before
                                // "back" is read.
                                continue;
                            }

                            // A missing "back" array, or further down a missing "cell_pos", throws
                            // into the catch below. The whole cell is then dropped and the loop
                            // moves on to the next one.
                            List<AppInfo.StringPair> poster = getLayoutAppPosters(jsonObject.getJSONArray("back"));
                            AppList appLayout = new AppList();
                            appLayout.category = category;
                            if (appLayout.category != null) {
                                appLayout.title = appLayout.category.name;
                            }
                            if(appOverview!=null){
                                appLayout.apps.add(appOverview);
                            }
                            appLayout.setItems(poster);
                            // The count field here carries the cell position, not a number of
                            // apps.
                            appLayout.count = jsonObject.getInt("cell_pos");

                            appLayouts.add(appLayout);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return appLayouts;
    }

    public static List<AppList> getAppLayouts(String data) {
        return getAppLayouts(string2JSONArray(data));
    }


    /**
     * Only "id" and "name" are required. Each other key is read only when present and not JSON
     * null, so absent fields keep the AppOverview defaults. A present value of the wrong type
     * throws JSONException, and the whole overview becomes null.
     */
    private static AppInfo.AppOverview getAppOverview(JSONObject jsonObject) {
        AppInfo.AppOverview appOverview = null;

        if (jsonObject != null) {
            try {
                AppInfo.AppOverview parsed = new AppInfo.AppOverview();
                parsed.id = jsonObject.getLong("id");
                parsed.name = jsonObject.getString("name");

                if (!jsonObject.isNull("package")) {
                    parsed.packageName = jsonObject.getString("package");
                }
                if (!jsonObject.isNull("icon")) {
                    parsed.iconUrl = jsonObject.getString("icon");
                }
                if (!jsonObject.isNull("vendor")) {
                    parsed.vendor = jsonObject.getString("vendor");
                }
                if (!jsonObject.isNull("ver_code")) {
                    // ver_code is read as a string and then parsed. A non-numeric value therefore
                    // raises NumberFormatException, which is not a JSONException, so it leaves
                    // this method and reaches the caller.
                    parsed.versionCode = Integer.parseInt(jsonObject.getString("ver_code"));
                }
                if (!jsonObject.isNull("score")) {
                    parsed.rating = jsonObject.getInt("score");
                }
                if (!jsonObject.isNull("ver_name")) {
                    parsed.versionName = jsonObject.getString("ver_name");
                }
                if (!jsonObject.isNull("size")) {
                    parsed.size = jsonObject.getInt("size");
                }
                if (!jsonObject.isNull("space")) {
                    parsed.space = jsonObject.getInt("space");
                }
                if (!jsonObject.isNull("download_count")) {
                    parsed.downloadCount = jsonObject.getInt("download_count");
                }
                if (!jsonObject.isNull("updatetime")) {
                    parsed.updatedTime = jsonObject.getLong("updatetime");
                }
                appOverview = parsed;

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return appOverview;
    }

    /**
     * Wraps the overview of one app object in an AppGroup, and returns null when the overview
     * cannot be built. An optional "category" array fills the group's categories.
     */
    public static AppGroup getAppDetail(JSONObject jsonObject) {
        AppGroup appDetail = null;

        if (jsonObject != null) {
            try {
                AppInfo.AppOverview appOverview = getAppOverview(jsonObject);

                if (appOverview != null) {
                    AppGroup group = new AppGroup();
                    group.overview = appOverview;
                    // isNull is true for a missing key as well as for a JSON null, so apps without
                    // categories keep whatever AppGroup starts with.
                    if(!jsonObject.isNull("category")){
                        group.setCategories(getAppCategories(jsonObject.getJSONArray("category")));
                    }
                    appDetail = group;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appDetail;
    }

    /**
     * Each banner needs "title", "content", a "poster" array and "type", and is skipped if any of
     * these is missing. The group or category is read from the banner object itself, so the banner
     * must also carry the app or category keys; otherwise that field is left null.
     */
    public static List<AppDetail> getAppBanners(JSONArray jsonArray) {
        List<AppDetail> appBanners = new ArrayList<AppDetail>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject != null) {
                        AppDetail appBanner = new AppDetail();
                        appBanner.title = jsonObject.getString("title");
                        appBanner.subtitle = jsonObject.getString("content");
                        appBanner.setItems(getLayoutAppPosters(jsonObject.getJSONArray("poster")));
                        // type 0 is an app group, any other type a category
                        if (jsonObject.getInt("type") == 0) {
                            appBanner.group = getAppDetail(jsonObject);
                        } else {
                            appBanner.category = getAppCategory(jsonObject);
                        }
                        appBanners.add(appBanner);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return appBanners;
    }

    public static List<AppDetail> getAppBanners(String data) {
        return getAppBanners(string2JSONArray(data));
    }

    /**
     * Reads the "apps" array of the response object. One try spans the whole loop, so the first
     * element that is not an object stops it: apps before that element are returned and the rest
     * are lost. A missing "apps" key gives an empty list.
     */
    public static List<AppGroup> getAppDetails(JSONObject jsonObject) {
        List<AppGroup> appDetails = new ArrayList<AppGroup>();

        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("apps");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    if (jsonObject1 != null) {
                        // Elements whose overview fails to parse are skipped without ending the
                        // loop, unlike a failing "category" read.
                        AppInfo.AppOverview appOverview = getAppOverview(jsonObject1);
                        if (appOverview != null) {
                            AppGroup appDetail = new AppGroup();
                            appDetail.overview = appOverview;
                            if(!jsonObject1.isNull("category")){
                                appDetail.setCategories(getAppCategories(jsonObject1.getJSONArray("category")));
                            }

                            appDetails.add(appDetail);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return appDetails;
    }

    public static List<AppGroup> getAppDetails(String data) {
        return getAppDetails(string2JSONObject(data));
    }

    /**
     * Returns one inner list per element of the top-level array, built from each element's "apps".
     * Any JSONException ends parsing: groups already finished are kept, the group being built is
     * dropped, and later groups are not read.
     */
    public static List<List<AppInfo.AppOverview>> getHomeInfo(String str) {
        JSONArray responseNodes = string2JSONArray(str);
        List<List<AppInfo.AppOverview>> homeInfoList = new ArrayList<List<AppInfo.AppOverview>>();

        if (responseNodes != null) {
            try {
                int n = responseNodes.length();

                for (int k = 0; k < n; k++) {
                    List<AppInfo.AppOverview> appOverviewList = new ArrayList<AppInfo.AppOverview>();
                    JSONObject tmpJSONObject1 = responseNodes.getJSONObject(k);
                    JSONArray tmpJSONArray1 = tmpJSONObject1.getJSONArray("apps");
                    int m = tmpJSONArray1.length();

                    for (int index = 0; index < m; index++) {
                        // getAppOverview returns null for an app missing id or name, and that null
                        // is added as is. Inner lists can therefore hold null entries, each at the
                        // same index as its source element.
                        AppInfo.AppOverview app = getAppOverview(tmpJSONArray1.getJSONObject(index));
                        appOverviewList.add(app);
                    }
                    homeInfoList.add(appOverviewList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return homeInfoList;
    }

    /**
     * Reads the "data" array of the response and converts each element with MediaInfo.fromJson,
     * dropping elements for which it gives null. A missing "data" key or a non-object element ends
     * the loop, keeping the items already added.
     */
    public static List<MediaInfo> getVideoBookmarks(JSONObject data) {
        List<MediaInfo> videoBookmarks = new ArrayList<MediaInfo>();

        if (data != null) {
            try {
                JSONArray array = data.getJSONArray("data");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        MediaInfo media = MediaInfo.fromJson(array.getJSONObject(i));

                        if (media != null) {
                            videoBookmarks.add(media);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoBookmarks;
    }

    /**
     * Only the first group of the hot-search result is used; each non-null media in it becomes a
     * DataItemInfo labelled with that group's name. When fromJson yields null or there is no first
     * group, the list is empty.
     */
    public static List<ItemInfo> getVideoHotSearchs(JSONObject data) {
        List<ItemInfo> videoHotSearchs = new ArrayList<ItemInfo>();

        HotSearchMediaInfos info = HotSearchMediaInfos.fromJson(data);

        if (info != null && info.getItem(0) != null) {
            for (MediaInfo media : info.getItem(0).mMedias) {
                if (media != null) {
                    DataItemInfo item = new DataItemInfo(media, info.getItem(0).mName);
                    videoHotSearchs.add(item);
                }
            }
        }

        return videoHotSearchs;
    }

    /**
     * The "apps" lookup has its own try, so a missing array just leaves the list empty. Elements
     * are then read one by one, and a non-object element is skipped on its own.
     */
    public static List<ItemInfo> getAppHotSearchs(JSONObject data) {
        List<ItemInfo> hot = new ArrayList<ItemInfo>();
        JSONArray jsonArray = null;
        if (data != null) {
            try {
                jsonArray = data.getJSONArray("apps");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    try {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            // The overview and the category are read from the same object with the
                            // same "id" and "name" keys. Either may be null, and the item is added
                            // regardless.
                            AppItemInfo item = new AppItemInfo(getAppOverview(jsonObject),
                                    getAppCategory(jsonObject));
                            hot.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return hot;
    }

    public static List<ItemInfo> getAppHotSearchs(String data) {
        return getAppHotSearchs(string2JSONObject(data));
    }

    /**
     * Fills an AppInfo for the detail page from one app object: overview, categories, description,
     * screenshots and recommendations. Unlike the other readers, it throws JSONException for a
     * malformed category, screenshot or recommend entry instead of returning partial data. Only
     * null input returns null.
     */
    public static AppInfo getAppDetailInfoFromJson(JSONObject jObject) throws JSONException {
        if (jObject == null)
            return null;
        AppInfo info = new AppInfo();

        try {
            // Catching Exception here also catches NumberFormatException from ver_code. That
            // leaves overview null while the rest of the page is still read.
            AppInfo.AppOverview overview = getAppOverview(jObject);
            info.overview = overview;
        } catch (Exception e) {
            //error to get overview
        }

        // has() is true even for a JSON null, in which case getJSONArray throws. The categories
        // array keeps the source length, and a category missing id or name throws out of the
        // method.
        if (jObject.has("category")) {
            JSONArray temp_array = jObject.getJSONArray("category");
            if (temp_array != null) {
                info.categories = new AppInfo.AppCategory[temp_array.length()];
                for (int i = 0; i < temp_array.length(); i++) {
                    JSONObject temp = temp_array.getJSONObject(i);
                    if (temp != null) {
                        AppInfo.AppCategory category = new AppInfo.AppCategory();

                        category.id = temp.getInt("id");
                        category.name = temp.getString("name");
                        info.categories[i] = category;
                    }
                }
            }
        }

        if (jObject.has("desc")) {
            // The "desc" text is stored in title.
            info.title = jObject.getString("desc");
        }

        if (jObject.has("screenshots")) {
            JSONArray temp_array = jObject.getJSONArray("screenshots");
            if (temp_array != null) {
                // Both arrays are sized to the number of screenshots, so an empty screenshots
                // array gives two empty arrays rather than null.
                info.tags = new String[temp_array.length()];
                info.images = new String[temp_array.length()];

                for (int i = 0; i < temp_array.length(); i++) {
                    JSONObject temp = temp_array.getJSONObject(i);
                    if (temp != null) {
                        // Each screenshot needs both a "thumbnail" and a "pic" object with a
                        // "url", otherwise the method throws. So tags[i] (thumbnails) and images[i]
                        // always come from the same screenshot.
                        JSONObject temp_o = temp.getJSONObject("thumbnail");
                        if (temp_o != null) {
                            info.tags[i] = temp_o.getString("url");
                        }
                        JSONObject temp_o2 = temp.getJSONObject("pic");
                        if (temp_o2 != null) {
                            info.images[i] = temp_o2.getString("url");
                        }
                    }
                }
            }
        }


        if (jObject.has("recommend")) {
            JSONArray temp_array = jObject.getJSONArray("recommend");
            if (temp_array != null) {
                // overviews keeps the source length. A recommendation whose overview fails leaves
                // a null slot at its index instead of shifting later ones.
                info.overviews = new AppInfo.AppOverview[temp_array.length()];

                for (int i = 0; i < temp_array.length(); i++) {
                    JSONObject temp = temp_array.getJSONObject(i);
                    if (temp != null) {
                        AppInfo.AppOverview overview = getAppOverview(temp);
                        if (overview != null) {
                            info.overviews[i] = overview;
                        }
                    }
                }
            }
        }

        return info;
    }

    /**
     * Returns null when the text is malformed or when the object-level parse throws; the
     * JSONException is only printed.
     */
    public static AppInfo getAppDetailInfoFromJson(String raw) {
        AppInfo info = null;
        try {
            info = getAppDetailInfoFromJson(string2JSONObject(raw));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * A null array gives null, not an empty list. Each element is tried separately, and catching
     * Exception covers both non-object elements and a bad ver_code, so failing apps are just left
     * out.
     */
    public static List<AppInfo.AppOverview> getAppOverviewInfoFromJson(JSONArray ary) {
        if (ary == null)
            return null;
        List<AppInfo.AppOverview> desList = new ArrayList<AppInfo.AppOverview>();
        for (int i = 0; i < ary.length(); ++i) {
            try {
                JSONObject jobj = ary.getJSONObject(i);

                AppInfo.AppOverview appoverview = getAppOverview(jobj);

                if (appoverview != null) {
                    desList.add(appoverview);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return desList;
    }

    public static List<AppInfo.AppOverview> getAppOverviewInfoFromJson(String data) {
        return getAppOverviewInfoFromJson(string2JSONArray(data));
    }


    /**
     * Each element's "apps" array becomes one list via getAppOverviewInfoFromJson. An element
     * without "apps" is skipped, so the outer list can be shorter than the input and its indices
     * need not match.
     */
    public static List<List<AppInfo.AppOverview>> getTopChartInfoFromJson(JSONArray ary) {
        if (ary == null)
            return null;
        List<List<AppInfo.AppOverview>> topchart = new ArrayList<List<AppInfo.AppOverview>>();
        for (int i = 0; i < ary.length(); ++i) {
            List<AppInfo.AppOverview> list = new ArrayList<AppInfo.AppOverview>();
            try {
                JSONObject jobj = ary.getJSONObject(i);
                JSONArray apps = jobj.getJSONArray("apps");
                list = getAppOverviewInfoFromJson(apps);
                topchart.add(list);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return topchart;
    }

    /**
     * Reads only the first element of the array, expecting its "apps" list and a "total" count. An
     * empty array or a missing "apps" or "total" key gives null. Otherwise the page holds the
     * parsed apps and the total; for example, {apps: [three apps], total: 42} gives three apps
     * with a total count of 42.
     */
    public static AppListPage getAppSearchInfoFromJson(JSONArray ary) {
        if (ary == null) {
            return null;
        }

        AppListPage page = null;
        try {
            if (ary.length() > 0) {
                JSONObject obj = ary.getJSONObject(0);

                JSONArray apps = obj.getJSONArray("apps");
                List<AppInfo.AppOverview> list = getAppOverviewInfoFromJson(apps);

                int total = obj.getInt("total");

                page = new AppListPage();
                page.apps = list;
                page.setTotalCount(total);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return page;
    }

    /**
     * Malformed text becomes a null array, so the result is null too.
     */
    public static AppListPage getAppSearchInfoFromJson(String data) {
        return getAppSearchInfoFromJson(string2JSONArray(data));
    }
}
