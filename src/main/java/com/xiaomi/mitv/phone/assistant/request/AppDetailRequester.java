package com.xiaomi.mitv.phone.assistant.request;

import android.content.Context;

import com.xiaomi.mitv.http.Call;
import com.xiaomi.mitv.http.HttpRequest;
import com.xiaomi.mitv.http.NetExecutor;
import com.xiaomi.mitv.http.Result;
import com.xiaomi.mitv.phone.assistant.request.model.DBAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppBannerInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppCategoryInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.model.MiCategoryAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.MiRankAppInfo;
import com.xiaomi.mitv.phone.assistant.request.model.SFAppInfoCollection;
import com.xiaomi.mitv.phone.assistant.request.util.DeviceUtils;

/**
 * Requests of the TV app store: an app's detail (an instance made by create), and the lists of the
 * store (new, rank, categories, a category's apps, banners, search). Every request goes through
 * HttpClientHolder, so the server setting points it at this machine.
 */
public final class AppDetailRequester {
    private static final String HOST = "app-store.example";
    private static final String DETAIL_PATH = "/app/detail/";
    private static final String NEW_PATH = "/app/new";
    private static final String RANK_PATH = "/app/rank";
    private static final String CATEGORIES_PATH = "/app/categories";
    private static final String CATEGORY_APPS_PATH = "/app/category";
    private static final String BANNER_PATH = "/app/banner";
    private static final String SEARCH_PATH = "/app/search";
    private static final String SEARCH_DB_PATH = "/app/search/db";
    private static final String SEARCH_SF_PATH = "/app/search/sf";
    private static final int PAGE_SIZE = 20;

    private final Context context;
    private final String appId;

    private AppDetailRequester(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public static AppDetailRequester create(Context context, String appId) {
        return new AppDetailRequester(context, appId);
    }

    /** Loads the app's detail on the calling thread. */
    public Result<MiAppDetailInfo> request() {
        return call(context, newRequest(DETAIL_PATH + appId), MiAppDetailInfo.class).load();
    }

    public static Call<MiRankAppInfo[]> getNewApps(Context context) {
        return call(context, newRequest(NEW_PATH), MiRankAppInfo[].class);
    }

    public static Call<MiRankAppInfo[]> getRankApps(Context context) {
        return call(context, newRequest(RANK_PATH), MiRankAppInfo[].class);
    }

    public static Call<MiAppCategoryInfo[]> getCategories(Context context) {
        return call(context, newRequest(CATEGORIES_PATH), MiAppCategoryInfo[].class);
    }

    public static Call<MiCategoryAppInfo[]> getCategoryApps(Context context, String[] categoryIds, int page) {
        HttpRequest request = newRequest(CATEGORY_APPS_PATH);
        request.addParam("ids", DeviceUtils.join(categoryIds, ","));
        request.addParam("page", page);
        request.addParam("size", PAGE_SIZE);
        return call(context, request, MiCategoryAppInfo[].class);
    }

    public static Call<MiAppBannerInfo[]> requestBannerInfo(Context context) {
        return call(context, newRequest(BANNER_PATH), MiAppBannerInfo[].class);
    }

    public static Call<MiAppInfoCollection> getSearchApps(Context context, String keyword, int page, int size) {
        return call(context, searchRequest(SEARCH_PATH, keyword, page, size), MiAppInfoCollection.class);
    }

    public static Call<DBAppInfoCollection> getSearchDbApps(Context context, String keyword, int page) {
        return call(context, searchRequest(SEARCH_DB_PATH, keyword, page, PAGE_SIZE), DBAppInfoCollection.class);
    }

    public static Call<SFAppInfoCollection> getSearchSfApps(Context context, String keyword, int page) {
        return call(context, searchRequest(SEARCH_SF_PATH, keyword, page, PAGE_SIZE), SFAppInfoCollection.class);
    }

    private static HttpRequest searchRequest(String path, String keyword, int page, int size) {
        HttpRequest request = newRequest(path);
        request.addParam("kw", keyword);
        request.addParam("page", page);
        request.addParam("size", size);
        return request;
    }

    private static HttpRequest newRequest(String path) {
        return new HttpRequest.Builder(HOST, path).build();
    }

    private static <T> Call<T> call(Context context, HttpRequest request, Class<T> clazz) {
        return new NetExecutor(context, request, HttpClientHolder.getClient()).setRetryCount(1).createCall(clazz);
    }
}
