/*
 * Holds survey questions, which sort by their text, with a question count stored apart from the
 * list.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Survey implements Entity {
	private static final long serialVersionUID = -9203932753583051221L;
	public List<Question> questions = new ArrayList<Question>();
	public int questionCount = 0;

	public static final class Question implements Entity, Comparable<Question> {

		private static final long serialVersionUID = -8143386744144886047L;
		public int questionId;
		public String text;
		public String answer;
		public String category;
		public String explanation;
		public String hint;
		public String tag;

		@Override
		public final int compareTo(Question _other) {
			// Orders by text with String.compareTo, which is case-sensitive; a null text on either
			// side throws NullPointerException.
			return text.compareTo(_other.text);
		}
	}
}
