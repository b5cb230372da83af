/*
 * Holds program details: id, duration, start and end time, text fields, type and status.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProgramBrief implements Entity {
	private static final long serialVersionUID = -1313833530073934139L;
	public List<ProgramDetail> items = new ArrayList();
	
	public static final class ProgramDetail implements Entity {
		private static final long serialVersionUID = 5776972153550917325L;
		public int id = 0;
		public int duration = 0;
		public Date beginTime = null;
		public Date endTime = null;
		public String title = "";
		public String genre = "";
		/**
		 * Unlike title, genre and description, summary starts as null, so callers must check it
		 * before use.
		 */
		public String summary;
		public short type = 0;
		public short status = 0;
		public String description = "";
	}
}
