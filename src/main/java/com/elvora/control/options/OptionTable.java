package com.elvora.control.options;

import java.util.Iterator;
import java.util.Map;

/**
 * Base class for tables that map integer option values to text labels.
 */
public abstract class OptionTable {
	/**
	 * This value is invalid.
	 */
	public final static int noMatch = -1;

	/**
	 * The <c> entries</c> item is the table that maps the integers to labels.
	 * It is filled in by the sub class.
	 */
	public Map<Integer, String> entries;

	/**
	 * This is the constructor for the OptionTable class. It calls a function to
	 * fill the entry table.
	 * 
	 */
	public OptionTable() {
		// Set to null before fillEntries so that a subclass that builds no table leaves entries
		// null, which keyOf and labelOf treat as having no table. fillEntries runs inside this
		// constructor before any subclass field initialisers, so a subclass can fill the table
		// only from static constants.
		entries = null;
		fillEntries();
	}

	/**
	 * fillEntries populates the entry table with the appropriate values.
	 * Entries should be added using the following syntax
	 * entries.put(value_here, "Text Label Here"); ("Text Label Here" is a
	 * quoted string).
	 */
	abstract protected void fillEntries();

	/**
	 * This is a public function for mapping label to integer values. It
	 * converts a string into the integer value that the API function call uses.
	 * Labels are compared ignoring case.
	 * 
	 * @param label
	 *            string to map into an integer value.
	 * @return integer value of the provided input string, or noMatch if the
	 *         label is empty or unknown
	 */
	public int keyOf(String label) {
		int value = noMatch;
		// A null or empty label, or a missing table, returns noMatch without searching.
		if (label != null && label.length() > 0 && entries != null) {
			// Linear search over the keys. If two keys shared a label, the first one the map
			// yields would win, and Hashtable gives no fixed iteration order.
			for (Iterator<Integer> i = entries.keySet().iterator(); i.hasNext();) {
				int key = i.next().intValue();
				// Case-insensitive, so "cool", "COOL" and "Cool" all match the label "Cool".
				if (entries.get(Integer.valueOf(key))
						.compareToIgnoreCase(label) == 0) {
					value = key;
					break;
				}
			}
		}
		return value;
	}

	/**
	 * This is a public labelOf function for mapping integer to string values.
	 * This function takes an integer value and returns the equivelanet string
	 * representation of it.
	 * 
	 * @param value
	 *            integer value to map into a string.
	 * @return string corresponding to the provided integer value, null if the
	 *         value is unknown, or an empty string if there is no table
	 */
	public String labelOf(int value) {
		// A value not in a filled table gives null, but a table never built gives an empty string;
		// callers must handle both.
		return entries != null ? entries.get(Integer.valueOf(value))
				: "";
	}
}
