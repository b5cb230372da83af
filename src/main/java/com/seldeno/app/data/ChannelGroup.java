/*
 * Holds a named, coded group and its channels, each with a number and an optional start and end
 * time.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChannelGroup implements Entity {
	private static final long serialVersionUID = 1L;

	/**
	 * Set independently of channels; nothing here keeps it equal to channels.size().
	 */
	public int count = 0;
	public List<GroupChannel> channels = new ArrayList();
	public String code;
	public String name;
	public short type = 0;

	public static final class GroupChannel implements Entity {
		private static final long serialVersionUID = 1L;
		public int id = 0;
		public Date startTime = null;
		public Date endTime = null;
		public String code;
		public int number = 0;
		public String name;
	}
}
