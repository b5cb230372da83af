/*
 * Holds a list of words, each pairing a spelling with a definition; both strings start empty
 * rather than null.
 */
package com.seldeno.app.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 字典
 *
 */
public class Dictionary implements Entity {

	private static final long serialVersionUID = 6260801607149807621L;

	public List<Word> words = new ArrayList<Dictionary.Word>();

	public static final class Word implements Entity {
		private static final long serialVersionUID = 4571153074561468234L;

		public String spelling = "";
		public String definition = "";
	}
}
