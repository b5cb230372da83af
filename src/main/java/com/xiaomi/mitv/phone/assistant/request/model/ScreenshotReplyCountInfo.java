/*
 * Holds a reply count under "total" and an accompanying timestamp, both bound from the response
 * data and read through getters; toString prints both for logging.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model(name = "data", path = "status")
public class ScreenshotReplyCountInfo {

    @Binding
    private int total;

    @Binding
    private long timestamp;

    public long getTimestamp() {
        return timestamp;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotReplyCountInfo{");
        sb.append("total=").append(total);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
