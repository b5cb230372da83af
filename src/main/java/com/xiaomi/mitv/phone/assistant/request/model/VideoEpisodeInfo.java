/*
 * Turns raw JSON response text into episode lists grouped under ordered labels. fromString, the
 * StringConverter hook, requires 'status' to be 0 and then reads 'data'. If 'data' has a non-empty
 * 'issueyearinfo' array, it builds one group per listed year from the matching array in the
 * 'videos' object. Otherwise it treats 'data.videos' as one flat array and labels the group by its
 * episode count. Each entry is bound to Episode through JsonBinder.parse, entries that fail to
 * bind are skipped, and the result is a new instance, so the receiver's own map is left as it was.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.binding.annotation.StringConverter;
import com.xiaomi.mitv.mapper.JsonBinder;
import com.xiaomi.mitv.net.error.CodedException;
import com.xiaomi.mitv.json.JsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoEpisodeInfo implements StringConverter {

    /**
     * LinkedHashMap keeps groups in insertion order, which follows the order of 'issueyearinfo'.
     * The map is null on an instance made with the no-argument constructor.
     */
    private LinkedHashMap<String, List<Episode>> episodeInfos;

    /**
     * Lets an instance exist so fromString can be called on it; its map stays null.
     */
    public VideoEpisodeInfo() {
    }

    public VideoEpisodeInfo(LinkedHashMap<String, List<Episode>> episodeInfos) {
        this.episodeInfos = episodeInfos;
    }

    @Override
    public VideoEpisodeInfo fromString(String value) {
        LinkedHashMap<String, List<Episode>> episodeInfos = new LinkedHashMap<>();
        JSONObject json = new JsonBuilder(value).toJsonObject();
        // optInt yields 0 for a missing 'status', so a response with no status key is still
        // parsed. Any other status returns an empty map.
        if (json.optInt("status") == 0) {
            JSONObject jData = json.optJSONObject("data");
            if (jData != null) {
                JSONArray jYearList = jData.optJSONArray("issueyearinfo");
                if (jYearList != null && jYearList.length() != 0) {
                    JSONObject jSort = jData.optJSONObject("videos");
                    if (jSort != null && jYearList != null && jYearList.length() > 0) {
                        for (int i = 0; i < jYearList.length(); i++) {
                            // Each year string is used as a key into the 'videos' object. For
                            // example, issueyearinfo ["a","b"] with videos {"a":[...]} gives a
                            // single group "a", because a year whose array is missing or empty
                            // produces no group.
                            String year = jYearList.optString(i);
                            JSONArray jList = jSort.optJSONArray(year);
                            if (jList != null && jList.length() > 0) {
                                List<Episode> sort = new ArrayList<>();
                                for (int j = 0; j < jList.length(); j++) {
                                    Episode episode = null;
                                    try {
                                        episode = JsonBinder.parse(Episode.class,
                                                jList.optString(j));
                                    } catch (CodedException e) {
                                        // A bind failure drops only that entry, and the loop
                                        // continues with the next one.
                                        e.printStackTrace();
                                    }
                                    if (episode != null) {
                                        sort.add(episode);
                                    }
                                }
                                // A group is added only if at least one entry bound, so no year
                                // maps to an empty list.
                                if (!sort.isEmpty()) {
                                    episodeInfos.put(year, sort);
                                }
                            }
                        }
                    }
                } else {
                    // This is the fallback when 'issueyearinfo' is absent or empty; here 'videos'
                    // is read as an array rather than an object.
                    JSONArray jList = jData.optJSONArray("videos");
                    if (jList != null) {
                        List<Episode> sort = new ArrayList<>();
                        for (int i = 0; i < jList.length(); i++) {
                            Episode episode = null;
                            try {
                                episode = JsonBinder.parse(Episode.class, jList.optString(i));
                            } catch (CodedException e) {
                                e.printStackTrace();
                            }
                            if (episode != null) {
                                sort.add(episode);
                            }
                        }
                        if (!sort.isEmpty()) {
                            // The single group is labelled from the count of bound entries, so 12
                            // parsed episodes give the key "共12集"; skipped entries are not
                            // counted.
                            episodeInfos.put(String.format("共%s集", sort.size()), sort);
                        }
                    }
                }
            }
        }

        return new VideoEpisodeInfo(episodeInfos);
    }

    public LinkedHashMap<String, List<Episode>> getEpisodeInfos() {
        return episodeInfos;
    }

    @Model
    public static class Episode implements Serializable {

        @Binding(key = "subtitle")
        private String subtitle;

        @Binding(key = "issue_date")
        private String date;

        @Binding(key = "ci")
        private int ci;

        @Binding(key = "fee")
        private int fee;

        @Binding(key = "android_intent")
        private String intent;

        public int getCi() {
            return ci;
        }

        public String getDate() {
            return date;
        }

        public int getFee() {
            return fee;
        }

        public String getIntent() {
            return intent;
        }

        public String getSubtitle() {
            return subtitle;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Episode{");
            sb.append("subtitle='").append(subtitle).append('\'');
            sb.append(", data='").append(date).append('\'');
            sb.append(", ci=").append(ci);
            sb.append(", fee=").append(fee);
            sb.append(", intent=").append(intent);
            sb.append('}');
            return sb.toString();
        }
    }
}
