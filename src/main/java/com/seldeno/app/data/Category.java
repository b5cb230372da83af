/*
 * Holds a list of tags, each carrying display fields and weights, which sort by their sortKey
 * field.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录
 *
 */
public final class Category implements Entity {

	private static final long serialVersionUID = 6817780118420169169L;
	public List<Tag> tags = new ArrayList<Category.Tag>();

	/**
	 * 标签
	 *
	 */
	public static final class Tag implements Entity, Comparable<Tag> {
		private static final long serialVersionUID = -2556000116916727680L;

		public int tagId;
		public String displayName;
		public String slug = "";
		public String description;
		public short weight;
		public short rank;
		public String sortKey;

		@Override
		public final int compareTo(Tag _other) {
			// Uses String.compareTo on sortKey: lexicographic by UTF-16 code units and
			// case-sensitive, so "B" sorts before "a"; a null sortKey on either side throws
			// NullPointerException.
			return sortKey.compareTo(_other.sortKey);
		}
	}
}
