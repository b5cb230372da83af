/*
 * Wraps the 'banners' array of TopicBanner models, using the same 'data' name and 'status' path as
 * the other collection models; getBanners returns the bound array reference itself.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class TopicBannerCollection{

    @Binding(key = "banners")
    private TopicBanner[] banners;

    public TopicBanner[] getBanners() {
        return banners;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("HotTopicCollection{");
        sb.append("hotTopics=").append(Arrays.toString(banners));
        sb.append('}');
        return sb.toString();
    }
}
