/*
 * Converts VideoComment request models into ProgramComment records tagged TYPE_COMMENT, copying
 * each value into the inherited fields. fromComments is the entry point, the private constructor
 * does the field copy and follows reply links, and toString serializes through the inherited JSON
 * conversion.
 */
package com.xiaomi.mitv.phone.assistant.model;

import com.xiaomi.mitv.phone.assistant.request.model.VideoComment;
import com.xiaomi.mitv.phone.remotecontroller.epg.def.ProgramComment;

import java.util.ArrayList;
import java.util.List;

public class VideoCommentAdapterData extends ProgramComment {
    public static final int TYPE_COMMENT = 1;

    public VideoCommentAdapterData() {
        type = TYPE_COMMENT;
    }

    /**
     * Null or empty input gives an empty, never null, list; null elements are skipped and order
     * kept, so [a, null, b] yields two records.
     */
    public static List<VideoCommentAdapterData> fromComments(VideoComment[] comments) {
        List<VideoCommentAdapterData> list = new ArrayList<VideoCommentAdapterData>();
        if (comments != null && comments.length != 0) {
            for (int i = 0; i < comments.length; i++) {
                VideoComment comment = comments[i];
                if (comment != null) {
                    list.add(new VideoCommentAdapterData(comment));
                }
            }
        }
        return list;
    }

    private VideoCommentAdapterData(VideoComment comment) {
        _id = comment.getId();
        programid = comment.getProgramId();
        owner_id = comment.getUserId();
        text_content = comment.getContent();
        create_time = comment.getCreateTime();
        agree_count = comment.getAgreedCount();
        i_reply_comment_id = comment.getReplyId();
        // Recursion turns a reply chain into nested records, one constructor call per level; a
        // comment without a reply gets null.
        i_reply_comment = comment.getReplyComment() != null ? new VideoCommentAdapterData(
                comment.getReplyComment()) : null;
        owner_nickname = comment.getUserName();
        user_portrait = comment.getUsePortrait();
        type = TYPE_COMMENT;
        current_user_agreed = comment.isAgreedByQueryUser();
        ott = comment.getOtt();
        count = comment.getTotalCount();
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }
}
