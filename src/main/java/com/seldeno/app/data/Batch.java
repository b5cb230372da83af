package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 批处理
 *
 */
public final class Batch implements Entity2 {

	/**
	 * No serialVersionUID on Batch or Job; field edits change the derived ID.
	 */
	public List<Job> jobs = new ArrayList<Batch.Job>();

	public static final class Job implements Entity2 {
		public String jobName = "";
		public short priority;
	}
}
