/*
 * Brief program record with id, time, type, title, description, image and channel id; time stays
 * null until set.
 */
package com.seldeno.app.data;

import java.util.Date;

public final class ProgramSummary implements Entity {
    private static final long serialVersionUID = 1L;
	public int id = 0;
	public Date time = null;
	public short type = 0;
	public String title;
	public String description;
	public String image;
	public int channelId = 0;
	
}
