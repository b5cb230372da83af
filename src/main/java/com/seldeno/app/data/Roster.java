/*
 * Holds the scores of all members, each an integer value with a label; the list starts empty.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 全体成员成绩
 *
 */
public final class Roster implements Entity {
	private static final long serialVersionUID = 6560772408929650683L;

	public List<Score> scores = new ArrayList<Roster.Score>();

	/**
	 * 成绩
	 *
	 */
	public static final class Score implements Entity {
		private static final long serialVersionUID = -6087367823268333086L;

		public int value;
		public String label;
	}
}
