/*
 * Holds one comment on a screenshot: its author, its id, the photo id it belongs to, its text and
 * its creation time. It implements Serializable, so UserInfo must be serializable too when an
 * instance is written out.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;

@Model
public class ScreenshotCommentInfo implements Serializable {

    /**
     * Only the author is marked required = true; the other fields carry no such flag.
     */
    @Binding(required = true)
    private UserInfo userInfo;

    @Binding
    private String id;

    @Binding(key = "photo_id")
    private String screenshotId;

    @Binding(key = "comment")
    private String comment;

    @Binding(key = "create_time")
    private long createTime;

    public String getComment() {
        return comment;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getScreenshotId() {
        return screenshotId;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotCommentInfo{");
        sb.append("userInfo=").append(userInfo);
        sb.append(", id='").append(id).append('\'');
        sb.append(", screenshotId='").append(screenshotId).append('\'');
        sb.append(", comment='").append(comment).append('\'');
        sb.append(", createTime=").append(createTime);
        sb.append('}');
        return sb.toString();
    }
}
