/*
 * Holds the programs for one date; each has an id, type, title, description and priority.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DateProgramList implements Entity {
	public List<DateProgram> programs = new ArrayList();
	public Date date = null;

	public static final class DateProgram implements Entity {
		public int id = 0;
		public short type = 0;
		/**
		 * Text fields start as empty strings, not null.
		 */
		public String title = "";
		public String description = "";
		public int priority = 0;
	}
}
