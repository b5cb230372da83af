/*
 * Holds id and name entries with a total that is set apart from the list and may differ from its
 * size.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class KeyDataList implements Entity {
	private static final long serialVersionUID = -3458304325037421309L;

	public List<KeyEntry> items = new ArrayList<KeyEntry>();
	public int total = 0;

	public static final class KeyEntry implements Entity {
		private static final long serialVersionUID = 4090450731298134895L;

		public int id = 0;
		public String name;
	}
}
