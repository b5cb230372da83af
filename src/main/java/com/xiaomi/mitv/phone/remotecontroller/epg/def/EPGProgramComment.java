package com.xiaomi.mitv.phone.remotecontroller.epg.def;

import org.json.JSONObject;

public class EPGProgramComment extends ProgramComment {

    public EPGProgramComment() {
    }

    /**
     * Reads fields in order and stops at the first missing one, leaving the rest at their
     * defaults. A null object leaves every field at its default. Without an i_reply_comment key,
     * the reply stays null and nickname, portrait, type and ott are still read.
     */
    public EPGProgramComment(JSONObject aObject) {
        try {
            this._id = aObject.getString(COMMENT_ID);
            this.programid = aObject.getString(COMMENT_PROGRAM_ID);
            this.eventid = aObject.getString(COMMENT_EVENT_ID);
            this.owner_id = aObject.getString(COMMENT_USER_ID);
            this.text_content = aObject.getString(COMMENT_CONTENT);
            this.create_time = aObject.getLong(COMMENT_CREATE_TIME);
            this.agree_count = aObject.getInt(COMMENT_AGREE_COUNT);
            this.disagree_count = aObject.getInt(COMMENT_DISAGREE_COUNT);
            this.i_reply_comment_id = aObject.getString(COMMENT_RE_COMMENT_ID);
            // The reply is parsed recursively with the same rules.
            JSONObject reply = aObject.optJSONObject(COMMENT_RE_COMMENT);
            if (reply != null) {
                this.i_reply_comment = new EPGProgramComment(reply);
            }
            this.owner_nickname = aObject.getString(COMMENT_USER_NICKNAME);
            this.user_portrait = aObject.getString(COMMENT_USER_PORTRAIT);
            this.type = aObject.getInt(COMMENT_PROGRAM_TYPE);
            this.ott = aObject.getInt(COMMENT_PROGRAM_OTT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
