/*
 * Holds named groups of catalog items, with groups and items identified by string ids rather than
 * numbers.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class ProgramCatalog implements Entity {
	public List<CatalogGroup> groups = new ArrayList();

	public static final class CatalogGroup implements Entity {
		public String name;
		public String id;
		public List<CatalogItem> items = new ArrayList();

	}

	public static final class CatalogItem implements Entity {
		public String name;
		public String id;
	}
}
