/*
 * Holds program groups, each with a name, order, count, date, description and an array of named
 * float scores.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ProgramGroupList implements Entity {
    private static final long serialVersionUID = 1L;
	public List<GroupProgram> groups = new ArrayList();

	public static final class ScoreItem implements Entity {
		public float value;
		public String name;
	}

	public static final class GroupProgram implements Entity {
		public int id;
		public String name;
		/**
		 * No initializer, so scores is null until set.
		 */
		public ScoreItem[] scores;
		public int order;
		public int count;
		public Date date;
		public String description;
	}
}
