package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for on/off settings.
 */
public final class OnOffOptions extends OptionTable {

	/*
	 * Maps each on/off value to its label.
	 */
	@Override
	protected final void fillEntries() {
		// Hashtable rejects null keys and values, so every value and label constant put here must
		// be non-null.
		entries = new Hashtable<Integer, String>();
		entries.put(OnOffValues.offValue, OnOffLabels.off);
		entries.put(OnOffValues.onValue, OnOffLabels.on);
	}

	/**
	 * The values of the table.
	 */
	public final class OnOffValues {
		/**
		 * labelOf(1) returns "On" and keyOf("off") returns 0.
		 */
		public static final int offValue = 0;
		public static final int onValue = 1;

		/**
		 * These inner classes may hold static fields only because each one is a compile-time
		 * constant; the private constructor keeps them from being instantiated.
		 */
		private OnOffValues() {

		}
	}

	/**
	 * The labels of the table.
	 */
	public final class OnOffLabels {
		public static final String off = "Off";
		public static final String on = "On";

		private OnOffLabels() {

		}
	}

}
