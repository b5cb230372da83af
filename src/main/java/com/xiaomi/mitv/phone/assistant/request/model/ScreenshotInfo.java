/*
 * Holds one shared screenshot with its author, appraisal state, image url and md5, source media,
 * and comments. The comment count and list come from "total" and "docs" under alias "comment", the
 * same keys ScreenshotCommentCollection uses at top level. Setters exist only for the appraisal
 * count, the self-appraisal flag and the comment list, so those can change locally while the rest
 * stays as bound.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

import java.io.Serializable;
import java.util.Arrays;

@Model
public class ScreenshotInfo implements Serializable {

    /**
     * As in ScreenshotCommentInfo, the author is marked required, and UserInfo must be
     * serializable for an instance to be serialised.
     */
    @Binding(required = true)
    private UserInfo userInfo;

    @Binding
    private String id;

    @Binding(key = "appraise")
    private int appraiseCount;

    /**
     * The flag and appraiseCount change independently through their setters, so a caller toggling
     * the flag must adjust the count itself.
     */
    @Binding(key = "appraise_self")
    private boolean isSelfAppraise;

    @Binding(key = "create_time")
    private long createTime;

    @Binding
    private String url;

    @Binding
    private String subject;

    @Binding(key = "media_id")
    private int mediaId;

    @Binding(key = "media_title")
    private String mediaTitle;

    @Binding(key = "content_md5")
    private String md5;

    /**
     * setCommentInfos does not touch this count, so after the list is replaced
     * getTotalCommentCount still returns the bound value.
     */
    @Binding(key = "total", aliases = "comment")
    private int totalComment;

    @Binding(key = "docs", aliases = "comment")
    private ScreenshotCommentInfo[] commentInfos;

    public int getAppraiseCount() {
        return appraiseCount;
    }

    public ScreenshotCommentInfo[] getCommentInfos() {
        return commentInfos;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public String getSubject() {
        return subject;
    }

    public int getTotalCommentCount() {
        return totalComment;
    }

    public String getUrl() {
        return url;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isSelfAppraise() {
        return isSelfAppraise;
    }

    public void setAppraiseCount(int appraiseCount) {
        this.appraiseCount = appraiseCount;
    }

    public void setCommentInfos(ScreenshotCommentInfo[] commentInfos) {
        this.commentInfos = commentInfos;
    }

    public void setIsSelfAppraise(boolean isSelfAppraise) {
        this.isSelfAppraise = isSelfAppraise;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ScreenshotInfo{");
        sb.append("id='").append(id).append('\'');
        sb.append(", userInfo=").append(userInfo);
        sb.append(", appraiseCount=").append(appraiseCount);
        sb.append(", isSelfAppraise=").append(isSelfAppraise);
        sb.append(", createTime=").append(createTime);
        sb.append(", url='").append(url).append('\'');
        sb.append(", subject='").append(subject).append('\'');
        sb.append(", md5='").append(md5).append('\'');
        sb.append(", totalComment=").append(totalComment);
        sb.append(", commentInfos=").append(Arrays.toString(commentInfos));
        sb.append('}');
        return sb.toString();
    }
}
