/*
 * One page of program summaries with its page number and total.
 */
package com.seldeno.app.data;

import java.util.List;

public final class ProgramPage implements Entity {
    private static final long serialVersionUID = 1L;
	public int page = 0;
	public int total = 0;
	/**
	 * Starts null, not empty; check before iterating.
	 */
	public List<ProgramSummary> items = null;
	
}
