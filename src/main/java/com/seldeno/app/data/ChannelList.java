/*
 * Holds a list of channel entries with a total; each entry carries identity, display, grouping,
 * time-span and locale fields.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelList implements Entity {
	private static final long serialVersionUID = 1L;
	public List<ChannelItem> channels = new ArrayList();
	public int total = 0;

	public static final class ChannelItem implements Entity {
		private static final long serialVersionUID = 1L;
		/**
		 * A short, so ids must lie between -32768 and 32767, unlike the int number.
		 */
		public short id = 0;
		public String name;
		public String logo;
		public String code;
		public String group;
		public int number = 0;
		public Date startTime = null;
		public Date endTime = null;
		public String country;
		public String language;
	}
}
