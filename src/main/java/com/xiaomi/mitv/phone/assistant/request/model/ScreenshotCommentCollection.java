/*
 * Holds one page of comments bound from "docs", with the response's "total" kept as its own field
 * rather than taken from the array length; toString prints each comment.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.util.Arrays;

@Model(name = "data", path = "status")
public class ScreenshotCommentCollection {

    @Binding(key = "docs")
    private ScreenshotCommentInfo[] commentInfos;

    @Binding(key = "total")
    private int total;

    public ScreenshotCommentInfo[] getCommentInfos() {
        return commentInfos;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotCommentCollection{");
        sb.append("commentInfos=").append(Arrays.toString(commentInfos));
        sb.append(", total=").append(total);
        sb.append('}');
        return sb.toString();
    }
}
