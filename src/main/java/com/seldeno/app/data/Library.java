/*
 * Holds a list of books, each with an id, a title and its own author list; when a whole Library is
 * written in one Java serialization stream, an Author instance shared by two books stays one
 * shared instance on reading.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 图书馆
 *
 */
public final class Library implements Entity {
	private static final long serialVersionUID = 4459906454483857119L;

	public List<Book> books = new ArrayList<Book>();

	public static final class Author implements Entity {
		private static final long serialVersionUID = 7767960517395975003L;

		public int authorId;
		public String authorName;
	}

	public static final class Book implements Entity {
		private static final long serialVersionUID = 8281594505773979269L;

		public int bookId;
		public String bookTitle;
		public List<Author> authors = new ArrayList<Library.Author>();
	}

}
