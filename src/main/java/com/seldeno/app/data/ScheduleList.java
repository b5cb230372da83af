/*
 * Holds a timestamp and schedule entries, each with an id, type, start and end time, duration and
 * text fields.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScheduleList implements Entity {
	private static final long serialVersionUID = -5583206361464565727L;

	/**
	 * A long, unlike the Date fields of its entries; 0 until set.
	 */
	public long timestamp = 0;
	public List<ScheduleEntry> entries = new ArrayList();

	public static final class ScheduleEntry implements Entity {
		private static final long serialVersionUID = -3679007135004033905L;

		public int id = 0;
		public short type = 0;
		public Date startTime = null;
		public Date endTime = null;
		public String title;
		public int duration = 0;
		public String description;
		public String subtitle;
		public String image;
	}
}
