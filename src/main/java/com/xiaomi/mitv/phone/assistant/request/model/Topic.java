/*
 * Binds a single 'title' key into a read-only topic model; title() returns whatever was bound, or
 * null if nothing was.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class Topic {

    // Bind Data.
    @Binding(key = "title")
    private String title;

    public String title() {
        return title;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Topic{");
        sb.append("title=").append(title);
        sb.append('}');
        return sb.toString();
    }
}
