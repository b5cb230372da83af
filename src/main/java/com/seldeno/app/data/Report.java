/*
 * Holds report sections as KeyDataList.KeyEntry items together with separately stored page and
 * section counts.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Report implements Entity {
	private static final long serialVersionUID = -4890275802133066340L;

	public List<KeyDataList.KeyEntry> sections = new ArrayList<KeyDataList.KeyEntry>();
	public int pageCount;
	public int sectionCount;
}
