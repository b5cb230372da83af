/*
 * Defines the louver position table: fifteen codes, 0 to 14, running from "Down 7" through
 * "Standard" to "Up 7". The base OptionTable constructor calls fillEntries to build the map. The
 * inherited keyOf then finds a code by case-insensitive label match, and labelOf returns the label
 * for a code, or null when none is stored.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for louver settings.
 */
public final class LouverOptions extends OptionTable {

	/*
	 * Maps each louver value to its label.
	 */
	protected final void fillEntries() {
		// Created here because the base constructor leaves entries null before calling this
		// method.
		entries = new Hashtable<Integer, String>();
		// Codes are symmetric around Standard at 7: "Down n" is 7 - n and "Up n" is 7 + n, so
		// "Down 7" is 0 and "Up 3" is 10.
		entries.put(LouverValues.down7Value, LouverLabels.down7);
		entries.put(LouverValues.down6Value, LouverLabels.down6);
		entries.put(LouverValues.down5Value, LouverLabels.down5);
		entries.put(LouverValues.down4Value, LouverLabels.down4);
		entries.put(LouverValues.down3Value, LouverLabels.down3);
		entries.put(LouverValues.down2Value, LouverLabels.down2);
		entries.put(LouverValues.down1Value, LouverLabels.down1);
		entries.put(LouverValues.standardValue, LouverLabels.standard);
		entries.put(LouverValues.up1Value, LouverLabels.up1);
		entries.put(LouverValues.up2Value, LouverLabels.up2);
		entries.put(LouverValues.up3Value, LouverLabels.up3);
		entries.put(LouverValues.up4Value, LouverLabels.up4);
		entries.put(LouverValues.up5Value, LouverLabels.up5);
		entries.put(LouverValues.up6Value, LouverLabels.up6);
		entries.put(LouverValues.up7Value, LouverLabels.up7);
	}

	/**
	 * The values assigned to the corresponding labels.
	 */
	public final class LouverValues {
		/**
		 * Code 0 is a valid position, so a caller testing keyOf must check for noMatch (-1), not
		 * zero.
		 */
		public static final int down7Value = 0;
		public static final int down6Value = 1;
		public static final int down5Value = 2;
		public static final int down4Value = 3;
		public static final int down3Value = 4;
		public static final int down2Value = 5;
		public static final int down1Value = 6;
		public static final int standardValue = 7;
		public static final int up1Value = 8;
		public static final int up2Value = 9;
		public static final int up3Value = 10;
		public static final int up4Value = 11;
		public static final int up5Value = 12;
		public static final int up6Value = 13;
		public static final int up7Value = 14;

		private LouverValues() {
		};
	}

	/**
	 * The labels assigned to the corresponding values.
	 */
	public final class LouverLabels {
		/**
		 * Labels must stay distinct even ignoring case, because keyOf stops at the first key whose
		 * label matches, in Hashtable iteration order.
		 */
		public static final String down7 = "Down 7";
		public static final String down6 = "Down 6";
		public static final String down5 = "Down 5";
		public static final String down4 = "Down 4";
		public static final String down3 = "Down 3";
		public static final String down2 = "Down 2";
		public static final String down1 = "Down 1";
		public static final String standard = "Standard";
		public static final String up1 = "Up 1";
		public static final String up2 = "Up 2";
		public static final String up3 = "Up 3";
		public static final String up4 = "Up 4";
		public static final String up5 = "Up 5";
		public static final String up6 = "Up 6";
		public static final String up7 = "Up 7";

		private LouverLabels() {
		};
	}

}
