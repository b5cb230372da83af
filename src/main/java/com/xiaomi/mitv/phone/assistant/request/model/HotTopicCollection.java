/*
 * Wraps the topics array of a response as Topic objects; getHotTopics returns the bound array
 * itself, and toString prints it element by element through Arrays.toString.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class HotTopicCollection {
    
    @Binding(key = "topics")
    private Topic[] hotTopics;
    
    public Topic[] getHotTopics() {
        return hotTopics;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HotTopicCollection{");
        sb.append("hotTopics=").append(Arrays.toString(hotTopics));
        sb.append('}');
        return sb.toString();
    }
}
