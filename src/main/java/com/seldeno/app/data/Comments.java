/*
 * Holds the replies of a comment thread; each reply has an id, an author, body text and a like
 * count.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 *
 */
public final class Comments implements Entity {
	private static final long serialVersionUID = 4162782270534101145L;

	/**
	 * Starts empty, never null on a new instance.
	 */
	public List<Reply> replies = new ArrayList<Comments.Reply>();

	public static final class Reply implements Entity {
		private static final long serialVersionUID = 5327479114610180272L;

		public int replyId;
		public String author;
		public String body;
		public int likes;

	}
}
