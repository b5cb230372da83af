/*
 * Describes one filter group by name, with its TagInfo units bound from 'units'; VideoChannelInfo
 * holds an array of these under 'fg'. Getters return the bound values, and toString prints the tag
 * array element by element.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;
import java.util.Arrays;

@Model
public class VideoFilterInfo implements Serializable {

    @Binding
    private String name;

    @Binding(key = "units")
    private TagInfo[] tag;

    public String getName() {
        return name;
    }

    public TagInfo[] getTag() {
        return tag;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoFilterInfo{");
        sb.append("name='").append(name).append('\'');
        sb.append(", tag=").append(Arrays.toString(tag));
        sb.append('}');
        return sb.toString();
    }
}
