/*
 * Models a video channel: its identity, name and images, the filter groups under 'fg' with a count
 * string under 'fgc', and the channel's VideoDetailInfo list under 'medias'. Unlike most models
 * here, it has setters for name and video, so callers can rename a channel or replace its video
 * list after binding.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;
import java.util.Arrays;

@Model
public class VideoChannelInfo implements Serializable {

    @Binding
    private String id;

    @Binding
    private String name;

    /**
     * Both icon and poster declare the alias 'pics'.
     */
    @Binding(aliases = "pics")
    private String icon;

    @Binding(aliases = "pics")
    private String poster;

    @Binding(key = "fgc")
    private String filterCountInfo;

    @Binding(key = "fg")
    private VideoFilterInfo[] filter;

    @Binding(key = "medias")
    private VideoDetailInfo[] video;

    public VideoFilterInfo[] getFilter() {
        return filter;
    }

    public String getFilterCountInfo() {
        return filterCountInfo;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    public VideoDetailInfo[] getVideo() {
        return video;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stores the given array reference as is, so later changes to that array show through
     * getVideo.
     */
    public void setVideo(VideoDetailInfo[] video) {
        this.video = video;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoChannelInfo{");
        sb.append("id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", icon='").append(icon).append('\'');
        sb.append(", poster='").append(poster).append('\'');
        sb.append(", filter=").append(Arrays.toString(filter));
        sb.append(", video=").append(Arrays.toString(video));
        sb.append('}');
        return sb.toString();
    }
}
