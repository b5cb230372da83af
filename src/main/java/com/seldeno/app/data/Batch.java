/*
 * Holds a mutable list of jobs, each carrying a name and a short priority.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 批处理
 *
 */
public final class Batch implements Entity {

	public List<Job> jobs = new ArrayList<Batch.Job>();

	public static final class Job implements Entity {
		public String jobName = "";
		public short priority;
	}
}
