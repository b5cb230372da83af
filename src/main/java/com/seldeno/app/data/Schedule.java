/*
 * Holds appointments, each with subject, start time, reminder minutes, location, organizer, notes
 * and attendee count; the list starts empty.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 约会
 *
 */
public final class Schedule implements Entity {
	private static final long serialVersionUID = 4825538694625631616L;

	public List<Appointment> appointments = new ArrayList<Appointment>();

	public static final class Appointment implements Entity {
		private static final long serialVersionUID = 3107688179041007340L;

		public int appointmentId;
		public String subject;
		/**
		 * java.util.Date is mutable, so a Date object shared between appointments changes for both
		 * when either edits it.
		 */
		public Date startTime;
		public short reminderMinutes;
		public String location;
		public String organizer;
		public String notes;
		public int attendeeCount;
	}
}
