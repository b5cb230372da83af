/*
 * A ticket with an id and a list of entries, each with summary, priority, assignee, status,
 * resolution and int createdAt and updatedAt values.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 工单
 *
 */
public final class Ticket implements Entity {
	public int ticketId;
	public List<TicketEntry> entries = new ArrayList<Ticket.TicketEntry>();

	public static final class TicketEntry implements Entity {
		public String summary;
		public short priority;
		public String assignee;
		public String status;
		public int createdAt;
		public int updatedAt;
		public String resolution;
	}
}
