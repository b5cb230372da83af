/*
 * A user session with id, user id, token, flags, an integer-keyed attribute map and a list of
 * events, each carrying its own integer-keyed property map.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.HashMap;

public final class Session implements Entity {
	private static final long serialVersionUID = 3228680024489450540L;

	public int sessionId;

	public int userId;
	public String token = "";
	public short flags;
	/**
	 * Typed as the concrete HashMap and ArrayList, both Serializable, and null until assigned.
	 */
	public HashMap<Integer, String> attributes;
	public ArrayList<Event> events;

	public static final class Event implements Entity {
		private static final long serialVersionUID = -1231310702792778492L;

		public int eventId;
		public String type;
		public String source;
		public String message;
		public int timestamp;
		public String category;
		public String severity;
		public HashMap<Integer, String> properties;
	}
}
