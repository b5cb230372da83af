package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;

/**
 * One banner of the video home: the media it opens (id, name) and its picture. Subclasses for ads
 * and shop banners set id and poster themselves.
 */
@Model
public class VideoBannerInfo implements Serializable {

    @Binding
    protected String id;

    @Binding
    protected String name;

    @Binding
    protected String poster;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPoster() {
        return poster;
    }

    @Override
    public String toString() {
        return "VideoBannerInfo{id='" + id + "', name='" + name + "', poster='" + poster + "'}";
    }
}
