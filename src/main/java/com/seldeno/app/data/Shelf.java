/*
 * Holds a shelf's volumes, each with id, title, ISBN, author, and year and edition stored as
 * shorts.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书管理
 *
 */
public final class Shelf implements Entity {

	private static final long serialVersionUID = 1L;
	/**
	 * Starts empty, not null.
	 */
	public List<Volume> volumes = new ArrayList<Shelf.Volume>();

	public static final class Volume implements Entity {
		private static final long serialVersionUID = 1L;

		public int volumeId;
		public String title;
		public String isbn;
		public String author;
		public short year;
		public short edition;
	}
}
