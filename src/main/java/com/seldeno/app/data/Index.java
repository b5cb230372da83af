/*
 * Holds a list of index entries, each mapping a term to an integer position.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Index implements Entity {
	public List<IndexEntry> entries = new ArrayList<Index.IndexEntry>();

	public static final class IndexEntry implements Entity {
		public String term;
		public int position;
	}
}
