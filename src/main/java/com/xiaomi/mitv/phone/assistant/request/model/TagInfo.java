package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;

/**
 * One value of a category filter (the "units" of a VideoFilterInfo): its id and its name.
 */
@Model
public class TagInfo implements Serializable {

    @Binding
    private int id;

    @Binding
    private String name;

    public TagInfo() {
    }

    public TagInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TagInfo{id=" + id + ", name='" + name + "'}";
    }
}
