/*
 * Gathers the full detail of a video as bound from a response: credits, ratings, episodes,
 * recommendations, albums, product codes, source ids and episode-range numbers. It implements
 * VideoSourceInfo, supplying the box id, gitv id, sources, episode list and name, plus getCPId,
 * which looks up an id per source in the JSON text bound from 'source_cp_id'. Because the class is
 * Serializable, Java serialization succeeds only if the nested objects it holds are serializable
 * as well.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.json.JsonBuilder;

import java.io.Serializable;
import java.util.Arrays;

import org.json.JSONObject;

@Model(name = "data", path = "status")
public class VideoDetailInfo implements VideoSourceInfo, Serializable {

    @Binding(key = "actors")
    private ActorInfo[] actors;

    @Binding
    private VideoAlbumInfo[] album;

    @Binding(key = "area")
    private String area;

    @Binding(key = "category")
    private String[] category;

    @Binding(key = "current_ep")
    private int currentEpisode;

    @Binding(key = "description")
    private String description;

    @Binding(key = "directors")
    private ActorInfo[] directors;

    @Binding(key = "douban_rating")
    private float doubanRate;

    /**
     * Episodes come from 'videos' as VideoEpisodeInfo.Episode entries and are returned as is by
     * getEpisodeList.
     */
    @Binding(key = "videos")
    private VideoEpisodeInfo.Episode[] episodeList;

    @Binding(key = "genres")
    private String genres;

    /**
     * id, name and poster are public and rating is protected, so these can be read or changed
     * directly as well as through the getters.
     */
    @Binding(key = "id")
    public String id;

    @Binding(key = "mobile_id_new")
    private String mobileId;

    @Binding(key = "name")
    public String name;

    @Binding(key = "poster")
    public String poster;

    @Binding(key = "rating")
    protected float rating;

    @Binding(key = "recommend")
    private VideoInfo[] recommendVideos;

    @Binding(key = "tags")
    private String[] tags;

    @Binding(key = "total_ep")
    private int totalEpisode;

    /**
     * Product codes arrive as strings; getPayType reads only the first one as a number.
     */
    @Binding(key = "product")
    private String[] product;

    @Binding(key = "gitv_source")
    private int[] gitvSource;

    @Binding(key = "tv_source")
    private int[] tvSource;

    @Binding(key = "source")
    private int[] source;

    /**
     * Holds JSON object text keyed by source number; getCPId parses it again on every call.
     */
    @Binding(key = "source_cp_id")
    private String scpIds;

    @Binding(key = "gitv_id")
    private long gitvId;

    @Binding(key = "box_id")
    private long boxId;

    @Binding(key = "gitv_total_ep")
    private int gitvGitvTotalEps;

    @Binding(key = "gitv_current_ep")
    private int gitvCurrentEp;

    /**
     * begin_ci, end_ci and next_ci all declare the alias 'ci_info'.
     */
    @Binding(key = "begin_ci", aliases = "ci_info")
    private int firstCI;

    @Binding(key = "end_ci", aliases = "ci_info")
    private int lastCI;

    @Binding(key = "next_ci", aliases = "ci_info")
    private int nextCI;

    @Binding(key = "ott")
    private int ott;

    @Binding(key = "year")
    private int year;

    @Binding(key = "episode_display_style")
    private int style;

    /**
     * Presets the three ci fields to 1 instead of Java's 0, so an instance that never receives
     * these values still reports 1. style is set to 0, which matches its default.
     */
    public VideoDetailInfo() {
        firstCI = 1;
        lastCI = 1;
        nextCI = 1;

        style = 0;
    }

    public ActorInfo[] getActors() {
        return actors;
    }

    public VideoAlbumInfo[] getAlbum() {
        return album;
    }

    public String getArea() {
        return area;
    }

    @Override
    public long getBoxId() {
        return boxId;
    }

    @Override
    public String getCPId(int source) {
        // Returns optString for the source number used as a key, which is "" when that key is
        // absent. For example, with scpIds {"7":"x1"}, getCPId(7) returns "x1" and getCPId(8)
        // returns "".
        JSONObject jsonMap = new JsonBuilder(scpIds).toJsonObject();
        return jsonMap.optString(String.valueOf(source));
    }

    public String[] getCategory() {
        return category;
    }

    public int getCurrentEpisode() {
        return currentEpisode;
    }

    public String getDescription() {
        return description;
    }

    public ActorInfo[] getDirectors() {
        return directors;
    }

    public float getDoubanRate() {
        return doubanRate;
    }

    @Override
    public VideoEpisodeInfo.Episode[] getEpisodeList() {
        return episodeList;
    }

    public int getFirstCI() {
        return firstCI;
    }

    public String getGenres() {
        return genres;
    }

    public int getGitvCurrentEp() {
        return gitvCurrentEp;
    }

    @Override
    public long getGitvId() {
        return gitvId;
    }

    @Override
    public int[] getGitvSource() {
        return gitvSource;
    }

    public int getGitvTotalEps() {
        return gitvGitvTotalEps;
    }

    public String getId() {
        return id;
    }

    public int getLastCI() {
        return lastCI;
    }

    public String getMobileId() {
        return mobileId;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getNextCI() {
        return nextCI;
    }

    public int getOtt() {
        return ott;
    }

    /**
     * Returns 0 for a null or empty product array; otherwise it parses product[0], so ["2","5"]
     * gives 2. A non-numeric first entry such as "vip" throws inside the try, is printed, and
     * leaves the result at 0.
     */
    public int getPayType() {
        int type = 0;
        if (product == null || product.length == 0) {
            return type;
        }
        try {
            type = Integer.valueOf(product[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public String getPoster() {
        return poster;
    }

    public String[] getProduct() {
        return product;
    }

    public float getRating() {
        return rating;
    }

    public VideoInfo[] getRecommendVideos() {
        return recommendVideos;
    }

    public int[] getSource() {
        return source;
    }

    public int getStyle() {
        return style;
    }

    public String[] getTags() {
        return tags;
    }

    public int getTotalEpisode() {
        return totalEpisode;
    }

    @Override
    public int[] getTvSource() {
        return tvSource;
    }

    public int getYear() {
        return year;
    }

    @Override
    public String toString() {
        // Prints only a subset of fields; episodes, sources and ci numbers are not included.
        final StringBuilder sb = new StringBuilder("VideoDetail{");
        sb.append("description=").append(description);
        sb.append(", tags=").append(Arrays.toString(tags));
        sb.append(", genres=").append(genres);
        sb.append(", currentEpisode=").append(currentEpisode);
        sb.append(", name='").append(name).append('\'');
        sb.append(", doubanRate=").append(doubanRate);
        sb.append(", id=").append(id);
        sb.append(", recommend=").append(Arrays.toString(recommendVideos));
        sb.append(", album=").append(Arrays.toString(album));
        sb.append(", poster=").append(poster);
        sb.append('}');
        return sb.toString();
    }
}
