/*
 * Serializable record for one comment: its id, author nickname and level, text content, portrait,
 * creation time, an ott value and the id it replies to.
 */
package com.xiaomi.mitv.phone.assistant.model;

import java.io.Serializable;

public final class CommentInfo implements Serializable {
	String commentId;
	String nickname;
	int level;
	String content;
	String portrait;
	long createTime;
	String ott;
	String replyId;

	/**
	 * Every accessor is private, so other classes reach the data only through the package-private
	 * fields or through serialization.
	 */
	private String getCommentId() {
		return commentId;
	}

	private void setLevel(int level) {
		this.level = level;
	}

	private void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	private void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	private String getNickname() {
		return nickname;
	}

	private void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private int getLevel() {
		return level;
	}

	private void setContent(String content) {
		this.content = content;
	}

	private String getContent() {
		return content;
	}

	private void setPortrait(String portrait) {
		this.portrait = portrait;
	}

	private long getCreateTime() {
		return createTime;
	}

	private void setOtt(String ott) {
		this.ott = ott;
	}

	private String getPortrait() {
		return portrait;
	}

	private void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	private String getOtt() {
		return ott;
	}

	private String getReplyId() {
		return replyId;
	}
}
