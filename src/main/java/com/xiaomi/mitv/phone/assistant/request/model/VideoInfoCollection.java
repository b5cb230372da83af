/*
 * Mapper-bound holder for an array of VideoInfo, a total count and two boolean flags, with the
 * @Model settings passed to the mapper as given.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;
import java.util.List;

@Model(name = "data", alias = "status_msg", path = "status")
public class VideoInfoCollection {
    @Binding(key = "third_app_dangbei")
    private boolean showDangbeiApp;
    @Binding(key = "third_app")
    private boolean showThirdApp;
    @Binding(key = "total")
    private int total;
    @Binding(key = "media")
    private VideoInfo[] videoInfos;

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so set writes through to it and
     * add or remove throw UnsupportedOperationException.
     */
    public List<VideoInfo> getAppList() {
        return Arrays.asList(this.videoInfos);
    }

    public int getTotal() {
        return this.total;
    }

    public boolean isShowDangbeiApp() {
        return this.showDangbeiApp;
    }

    public boolean isShowThirdApp() {
        return this.showThirdApp;
    }

    /**
     * Both boolean flags are left out of the output.
     */
    @Override
    public String toString() {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append("VideoInfoCollection{");
        stringbuilder.append(", total=").append(this.total);
        stringbuilder.append(", videoInfos=").append(Arrays.toString(this.videoInfos));
        stringbuilder.append('}');
        return stringbuilder.toString();
    }
}
