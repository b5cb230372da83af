/*
 * Holds a catalog as a list of items, each with an int id, a title and a list of integer codes.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

public final class Catalog implements Entity {
	/**
	 * A fixed id keeps Java serialization of stored catalogs stable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -7514636551214699017L;

	public List<CatalogItem> items = new ArrayList<Catalog.CatalogItem>();

	public static final class CatalogItem implements Entity {
		private static final long serialVersionUID = -3760233660749147900L;
		public int itemId;
		public String title;
		public List<Integer> codes = new ArrayList<Integer>();
	}
}
