/*
 * Holds one page of screenshot replies bound from a response. It carries a total count and an
 * array of ScreenshotReplyInfo entries, both filled through @Binding keys rather than setters,
 * with read-only getters and a toString for logging.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class ScreenshotReplyInfoCollection {

    @Binding(key = "total")
    private int total;

    @Binding(key = "docs")
    private ScreenshotReplyInfo[] replyInfos;

    public ScreenshotReplyInfo[] getReplyInfos() {
        return replyInfos;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotReplyInfoCollection{");
        sb.append("total=").append(total);
        sb.append(", replyInfos=").append(Arrays.toString(replyInfos));
        sb.append('}');
        return sb.toString();
    }
}
