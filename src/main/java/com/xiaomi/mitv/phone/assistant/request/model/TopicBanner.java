/*
 * Binds a banner's 'title' and 'poster' keys. The accessors are named after the fields without a
 * get prefix, and both return null until a value is bound.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class TopicBanner {

    // Bind Data.
    @Binding(key = "title")
    private String title;

    @Binding(key = "poster")
    private String poster;

    public String poster() {
        return poster;
    }

    public String title() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Topic{");
        sb.append("title=").append(title);
        sb.append(", poster=").append(poster);
        sb.append('}');
        return sb.toString();
    }
}
