/*
 * Describes a video album bound from a response: its id, name, poster and description, the
 * VideoInfo entries under 'videos', and an int array from 'subject'. Each field has a plain
 * getter, and the class is Serializable so albums nested in VideoDetailInfo can be serialized with
 * it.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;
import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class VideoAlbumInfo implements Serializable {

    @Binding(key = "videos")
    private VideoInfo[] video;

    @Binding
    private String id;

    @Binding
    private String name;

    @Binding
    private String poster;

    @Binding
    private String desc;

    /**
     * Bound from 'subject', not from a key matching the field name; toString leaves this array
     * out.
     */
    @Binding(key = "subject")
    private int[] videoId;

    public String getDesc() {
        return desc;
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

    public VideoInfo[] getVideo() {
        return video;
    }

    public int[] getVideoId() {
        return videoId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoAlbumInfo{");
        sb.append("video=").append(Arrays.toString(video));
        sb.append(", id='").append(id).append('\'');
        sb.append(", name='").append(name).append('\'');
        sb.append(", poster='").append(poster).append('\'');
        sb.append(", desc='").append(desc).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
