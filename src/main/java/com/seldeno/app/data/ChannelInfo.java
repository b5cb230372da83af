/*
 * Describes one channel with its programs, rating, order, logo, active flag and type; each program
 * has an id, a title and a start and end time that stay null until set.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ChannelInfo implements Entity {

	public List<ProgramItem> programs = new ArrayList();
	public float rating = 0;
	public int order = 0;
	public String name;
	public String code;
	public String logo;
	public boolean active = false;
	public short type = 0;

	public static final class ProgramItem implements Entity {
        private static final long serialVersionUID = 1L;
		public int id = 0;
		public Date startTime = null;
		public Date endTime = null;
		public String title;
	}
}
