/*
 * Recommendation entry that parses itself from JSON in two stages. fromString first binds the
 * declared fields strictly, then reads the raw "info" string again according to type. Type 1
 * becomes a VideoDetailInfo, type 2 becomes an array of video ids, and any other type leaves both
 * derived fields null. Callers therefore read getVideoInfo or getVideoIds according to getType.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;
import com.xiaomi.mitv.binding.annotation.StringConverter;
import com.xiaomi.mitv.json.JsonBuilder;
import com.xiaomi.mitv.mapper.JsonBinder;

import java.util.Arrays;

@Model
public class VideoRecommendInfo implements StringConverter {
    @Binding(key = "desc")
    private String description;
    @Binding
    private int id;
    @Binding(key = "info")
    private String info;
    @Binding
    private String name;
    @Binding
    private String poster;
    @Binding
    private int type;
    /**
     * Not bound by the mapper; only fromString fills it, for type 2.
     */
    private int[] videoIds;
    /**
     * Not bound by the mapper; only fromString fills it, for type 1.
     */
    private VideoDetailInfo videoInfo;

    @Override
    public VideoRecommendInfo fromString(String json)
            throws Exception {
        VideoRecommendInfo recommendInfo;
        // The result comes from the parser, not from this instance's own fields.
        recommendInfo = JsonBinder.parseStrict(VideoRecommendInfo.class, json);
        // A null from the strict parse is returned as is, skipping the second stage.
        if (recommendInfo == null)
            return recommendInfo;
        // The raw "info" string holds a video detail for type 1 and a "subject" id list for type 2
        switch (recommendInfo.type) {
            case 1:
                recommendInfo.videoInfo = JsonBinder.parseLenient(VideoDetailInfo.class, recommendInfo.info);
                break;
            case 2:
                // For type 2, info must be a JSON object whose "subject" holds an int array. For
                // example, {"subject":[11,12]} is read as the text "[11,12]" and gives videoIds
                // {11, 12}.
                String subject = (new JsonBuilder(recommendInfo.info)).toJsonObject().optString("subject");
                recommendInfo.videoIds = JsonBinder.parse(int[].class, subject);
                break;
            default:
                break;
        }
        return recommendInfo;
    }

    public String getDescription() {
        return this.description;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPoster() {
        return this.poster;
    }

    public int getType() {
        return this.type;
    }

    public int[] getVideoIds() {
        return this.videoIds;
    }

    public VideoDetailInfo getVideoInfo() {
        return this.videoInfo;
    }

    /**
     * videoIds goes through Arrays.toString, so a null array prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("VideoRecommendInfo{");
        stringbuilder.append("id=").append(this.id);
        stringbuilder.append(", type=").append(this.type);
        stringbuilder.append(", description='").append(this.description).append('\'');
        stringbuilder.append(", name='").append(this.name).append('\'');
        stringbuilder.append(", poster='").append(this.poster).append('\'');
        stringbuilder.append(", video='").append(Arrays.toString(this.videoIds)).append('\'');
        stringbuilder.append(", videoInfo='").append(videoInfo).append('\'');
        stringbuilder.append('}');
        return stringbuilder.toString();
    }
}
