/*
 * Decodes a search response into a count, an optional request number, an array of category
 * summaries and an array of MediaInfo entries, and can encode it back. fromJson requires the
 * top-level count and treats the other three keys as optional. It hands each array element to
 * CategoryInfo.fromJson or MediaInfo.fromJson and keeps any null they return as a null slot. The
 * index getters guard against bad indices and null arrays, and toJson omits either array when it
 * is null or empty.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResult {
    private static final String KEY_REQ_NO = "reqno";
    private static final String KEY_COUNT = "count";
    private static final String KEY_DATA = "data";
    private static final String KEY_CATEGORY_INFO = "categoryinfo";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_SEARCH_MASK = "searchmask";

    private static final String TAG = "SearchMediaInfo";
    /**
     * Taken from the response's count key, independent of the lengths of the two arrays.
     */
    private final int count;
    /**
     * Stays 0 when the response has no reqno or a null one.
     */
    private int reqNo;
    private CategoryInfo[] categoryInfos;
    private MediaInfo[] mediaInfos;

    private SearchResult(int count) {
        this.count = count;
    }

    private int getCount() {
        return count;
    }

    /**
     * Category summary in which all three fields are required, unlike MediaInfo, where every key
     * is optional.
     */
    public static final class CategoryInfo {
        private final int count;
        private final String category;
        private final int searchMask;

        private CategoryInfo(int count, String category, int searchMask) {
            this.count = count;
            this.category = category;
            this.searchMask = searchMask;
        }

        /**
         * If any of the three keys is missing, null or of the wrong type, a getter throws and the
         * result is null rather than a partly filled object.
         */
        public static CategoryInfo fromJson(JSONObject json) {
            CategoryInfo categoryInfo = null;
            if (json == null) {
                Log.w(TAG, "jsonobject is null");
            } else {
                try {
                    final int count = json.getInt(KEY_COUNT);
                    final String category = json.getString(KEY_CATEGORY);
                    final int searchMask = json.getInt(KEY_SEARCH_MASK);
                    categoryInfo = new CategoryInfo(count, category, searchMask);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.w(TAG, "JSONException occurs");
                }
            }
            return categoryInfo;
        }

        private int getCount() {
            return count;
        }

        private String getCategory() {
            return category;
        }

        private int getSearchMask() {
            return searchMask;
        }

        public final JSONObject toJson() {
            final JSONObject json = new JSONObject();
            try {
                json.put(KEY_CATEGORY, category);
                json.put(KEY_COUNT, count);
                json.put(KEY_SEARCH_MASK, searchMask);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public final String toString() {
            return toJson().toString();
        }
    }

    /**
     * A missing count, a categoryinfo or data value that is not an array, or an element that is
     * not an object throws and discards the whole result, returning null. result is assigned to
     * searchResult only after every step has succeeded.
     */
    private static SearchResult fromJson(JSONObject json) {

        SearchResult searchResult = null;
        if (json == null) {
            Log.w(TAG, "jsonobject is null");
        } else {

            try {

                final int count = json.getInt(KEY_COUNT);
                SearchResult result = new SearchResult(count);
                if (!json.isNull(KEY_CATEGORY_INFO)) {
                    JSONArray jsonCategoryInfos = json.getJSONArray(KEY_CATEGORY_INFO);

                    final CategoryInfo[]  categoryInfos =
                            new CategoryInfo[jsonCategoryInfos.length()];

                    for (int i = 0; i < categoryInfos.length; ++i) {
                        // CategoryInfo.fromJson returns null for an incomplete element. That slot
                        // stays null and the loop goes on.
                        categoryInfos[i] = CategoryInfo.fromJson(
                                jsonCategoryInfos.getJSONObject(i));
                    }
                    result.setCategoryInfos(categoryInfos);
                }
                if (!json.isNull(KEY_DATA)) {
                    JSONArray jsonMediaInfos = json.getJSONArray(KEY_DATA);

                    final MediaInfo[] mediaInfos = new MediaInfo[jsonMediaInfos.length()];
                    for (int i = 0; i < mediaInfos.length; ++i) {
                        mediaInfos[i] = MediaInfo.fromJson(jsonMediaInfos.getJSONObject(i));
                    }
                    result.setMediaInfos(mediaInfos);
                }

                if (!json.isNull(KEY_REQ_NO)) {
                    result.setReqNo(json.getInt(KEY_REQ_NO));
                }

                searchResult = result;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.w(TAG, "JSONException occurs");
            }
        }
        return searchResult;
    }

    private void setReqNo(int reqNo) {
        this.reqNo = reqNo;
    }

    private void setMediaInfos(MediaInfo[] mediaInfos) {
        this.mediaInfos = mediaInfos;
    }

    private void setCategoryInfos(CategoryInfo[] categoryInfos) {
        this.categoryInfos = categoryInfos;
    }

    private int getReqNo() {
        return reqNo;
    }

    /**
     * size is the last valid index, so with 3 entries i may run from 0 to 2. A null or empty array
     * gives -1, and every i then returns null.
     */
    private CategoryInfo getCategoryInfo(int i) {
        final int size = getCategoryInfoCount() - 1;
        return (size >= 0 && i >= 0 && i <= size) ? this.categoryInfos[i] : null;
    }

    private int getCategoryInfoCount() {
        return this.categoryInfos == null ? 0 : this.categoryInfos.length;
    }

    private MediaInfo getMediaInfo(int i) {
        final int size = getMediaInfoCount() - 1;
        return (size >= 0 && i >= 0 && i <= size) ? this.mediaInfos[i] : null;
    }

    private CategoryInfo[] getCategoryInfos() {
        return categoryInfos;
    }

    /**
     * Returns zero for a null array, so the index guards and toJson treat it like an empty one.
     */
    private int getMediaInfoCount() {
        return this.mediaInfos == null ? 0 : this.mediaInfos.length;
    }

    private MediaInfo[] getMediaInfos() {
        return mediaInfos;
    }

    /**
     * count and reqno are always written. data and categoryinfo appear only when their arrays hold
     * at least one slot, and null slots are appended as null so element positions are kept.
     */
    private JSONObject toJson() {
        final JSONObject json = new JSONObject();
        try {
            json.put(KEY_COUNT, count);
            json.put(KEY_REQ_NO, reqNo);
            if (getMediaInfoCount() > 0) {
                final JSONArray jsonData = new JSONArray();
                for (MediaInfo mediaInfo : mediaInfos) {
                    jsonData.put(mediaInfo == null ? null : mediaInfo.toJson());
                }
                json.put(KEY_DATA, jsonData);
            }
            if (getCategoryInfoCount() > 0) {
                final JSONArray jsonCategory = new JSONArray();
                for (CategoryInfo categoryInfo : categoryInfos) {
                    jsonCategory.put(categoryInfo == null ? null : categoryInfo.toJson());
                }
                json.put(KEY_CATEGORY_INFO, jsonCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        return toJson().toString();
    }
}
