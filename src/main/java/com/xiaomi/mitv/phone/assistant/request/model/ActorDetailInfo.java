/*
 * Holds the details returned for one actor: blood type, constellation, id, name, two portrait
 * images, awards and videos, each filled through the binding annotations and read back through
 * getters. The Model annotation names the data, status_msg and status entries the binding reads.
 * Where a Binding gives a key, that key differs from the field name: portrait_bg fills portrait,
 * portrait_fg fills fuzzyPortrait and videos fills video.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class ActorDetailInfo {
    
    @Binding
    private String blood;
    @Binding
    private String constellation;
    @Binding
    private String id;
    @Binding
    private String name;
    @Binding(key = "portrait_bg")
    private String portrait;
    @Binding(key = "portrait_fg")
    private String fuzzyPortrait;
    @Binding
    private String[] awards;
    @Binding(key = "videos")
    private VideoInfo[] video;
    
    public String[] getAwards() {
        return awards;
    }
    
    public String getBlood() {
        return blood;
    }
    
    public String getConstellation() {
        return constellation;
    }
    
    public String getFuzzyPortrait() {
        return fuzzyPortrait;
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public VideoInfo[] getVideo() {
        return video;
    }

    public String getPortrait() {
        return portrait;
    }
    
    /**
     * Arrays go through Arrays.toString, so a null array prints as null rather than throwing.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ActorDetailInfo{");
        sb.append("video=").append(Arrays.toString(video));
        sb.append(", awards=").append(Arrays.toString(awards));
        sb.append(", blood='").append(blood).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", constellation='").append(constellation).append('\'');
        sb.append(", portrait='").append(portrait).append('\'');
        sb.append(", fuzzyPortrait='").append(fuzzyPortrait).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
