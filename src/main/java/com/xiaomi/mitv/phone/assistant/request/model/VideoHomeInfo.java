/*
 * Collects three arrays from one response: banners, recommended items and channels, with each
 * getter returning its bound array. Each VideoChannelInfo in turn carries its own filters and
 * videos.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", alias = "status_msg", path = "status")
public class VideoHomeInfo {

    /**
     * Bound from 'content', with 'program' declared as an alias.
     */
    @Binding(key = "content", aliases = "program")
    private VideoRecommendInfo[] recommend;

    @Binding
    private VideoBannerInfo[] banner;

    @Binding(key = "channel")
    private VideoChannelInfo[] channel;

    public VideoBannerInfo[] getBanner() {
        return banner;
    }

    public VideoChannelInfo[] getChannel() {
        return channel;
    }

    public VideoRecommendInfo[] getRecommend() {
        return recommend;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoHomeInfo{");
        sb.append("banner=").append(Arrays.toString(banner));
        sb.append(", recommend=").append(Arrays.toString(recommend));
        sb.append(", channel=").append(Arrays.toString(channel));
        sb.append('}');
        return sb.toString();
    }
}
