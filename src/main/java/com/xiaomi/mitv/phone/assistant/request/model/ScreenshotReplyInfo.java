/*
 * Pairs a comment with the screenshot it replies to. The screenshot is bound from the "photo" key,
 * and only the comment is marked required; toString nests both objects' own output.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model
public class ScreenshotReplyInfo {
    @Binding(key = "photo")
    private ScreenshotInfo screenshotInfo;

    @Binding(required = true)
    private ScreenshotCommentInfo commentInfo;

    public ScreenshotCommentInfo getCommentInfo() {
        return commentInfo;
    }

    public ScreenshotInfo getScreenshotInfo() {
        return screenshotInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotReplyInfo{");
        sb.append("screenshotInfo=").append(screenshotInfo);
        sb.append(", commentInfo=").append(commentInfo);
        sb.append('}');
        return sb.toString();
    }
}
