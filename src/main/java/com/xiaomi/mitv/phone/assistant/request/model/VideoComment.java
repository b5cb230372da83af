/*
 * Holds one comment on a program as bound from a response, along with its author, agree state and
 * counts. A reply nests the comment it answers as another VideoComment under 'i_reply_comment',
 * and that comment's id is kept separately under 'i_reply_comment_id'. A chain of replies
 * therefore forms a linked list, which toString prints recursively.
 */
package com.xiaomi.mitv.phone.assistant.request.model;

import com.xiaomi.mitv.binding.annotation.Binding;
import com.xiaomi.mitv.binding.annotation.Model;

@Model(name = "data", path = "status")
public class VideoComment {

    @Binding(key = "text_content")
    private String content;

    @Binding(key = "_id")
    private String id;

    /**
     * Kept as a raw long and returned unchanged by getCreateTime; toString leaves it out.
     */
    @Binding(key = "create_time")
    private long createTime;

    @Binding(key = "owner_id")
    private String userId;

    @Binding(key = "owner_nickname")
    private String userName;

    @Binding(key = "user_portrait")
    private String usePortrait;

    @Binding(key = "programid")
    private String programId;

    /**
     * Whether the user who made the query agreed with this comment; it stays false until a bound
     * value sets it.
     */
    @Binding(key = "current_user_agreed")
    private boolean agreedByQueryUser;

    @Binding(key = "agree_count")
    private int agreedCount;

    @Binding
    private int ott;

    /**
     * Bound from 'count' and separate from agreedCount, which counts agrees.
     */
    @Binding(key = "count")
    private int totalCount;

    @Binding(key = "i_reply_comment_id")
    private String replyId;

    /**
     * Typed as the enclosing class. toString appends it, which calls its own toString, so each
     * level of nesting adds one inner VideoComment{...} block; a null reply prints as 'null'.
     */
    @Binding(key = "i_reply_comment")
    private VideoComment replyComment;

    public int getAgreedCount() {
        return agreedCount;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getId() {
        return id;
    }

    public int getOtt() {
        return ott;
    }

    public String getProgramId() {
        return programId;
    }

    public VideoComment getReplyComment() {
        return replyComment;
    }

    public String getReplyId() {
        return replyId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getUsePortrait() {
        return usePortrait;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isAgreedByQueryUser() {
        return agreedByQueryUser;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("VideoComment{");

        sb.append("content='").append(content).append('\'');
        sb.append(", id='").append(id).append('\'');
        sb.append(", userId='").append(userId).append('\'');
        sb.append(", userName='").append(userName).append('\'');
        sb.append(", usePortrait='").append(usePortrait).append('\'');
        sb.append(", programId='").append(programId).append('\'');
        sb.append(", agreedByQueryUser=").append(agreedByQueryUser);
        sb.append(", agreedCount=").append(agreedCount);
        sb.append(", ott=").append(ott);
        sb.append(", totalCount=").append(totalCount);
        sb.append(", replyId='").append(replyId).append('\'');
        sb.append(", replyComment=").append(replyComment);
        sb.append('}');

        return sb.toString();
    }
}
