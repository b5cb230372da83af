/*
 * Defines the horizontal swing table of nineteen codes, 0 to 18: off, auto, fifteen fixed
 * positions from "Left 5" through "Center" to "Right 5", then "Chaos" and "Full Swing". The base
 * OptionTable constructor calls fillEntries to load the map. The inherited keyOf and labelOf then
 * convert between a code and its label, ignoring case on lookup. Code and label constants sit in
 * nested holders that cannot be instantiated.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for horizontal swing settings.
 */
public final class HorizontalSwingOptions extends OptionTable {

	/*
	 * Maps each horizontal swing value to its label.
	 */
	protected final void fillEntries() {
		// Entries is null when this runs from the base constructor, so the map has to be created
		// before any put.
		entries = new Hashtable<Integer, String>();
		entries.put(HorizontalSwingValues.offValue, HorizontalSwingLabels.off);
		entries.put(HorizontalSwingValues.autoValue, HorizontalSwingLabels.auto);
		// Left labels count down toward the center, so "Left n" has code 7 - n: "Left 5" is 2 and
		// "Left 1" is 6.
		entries.put(HorizontalSwingValues.left5Value,
				HorizontalSwingLabels.left5);
		entries.put(HorizontalSwingValues.left4Value,
				HorizontalSwingLabels.left4);
		entries.put(HorizontalSwingValues.left3Value,
				HorizontalSwingLabels.left3);
		entries.put(HorizontalSwingValues.left2Value,
				HorizontalSwingLabels.left2);
		entries.put(HorizontalSwingValues.left1Value,
				HorizontalSwingLabels.left1);
		// The center band is numbered outward from 9: "Left Center 1" is 8, "Left Center 2" is 7,
		// and the right side mirrors this at 10 and 11.
		entries.put(HorizontalSwingValues.leftCenter2Value,
				HorizontalSwingLabels.leftCenter2);
		entries.put(HorizontalSwingValues.leftCenter1Value,
				HorizontalSwingLabels.leftCenter1);
		entries.put(HorizontalSwingValues.centerValue,
				HorizontalSwingLabels.center);
		entries.put(HorizontalSwingValues.rightCenter1Value,
				HorizontalSwingLabels.rightCenter1);
		entries.put(HorizontalSwingValues.rightCenter2Value,
				HorizontalSwingLabels.rightCenter2);
		// Right labels count up away from the center, so "Right n" has code 11 + n: "Right 1" is
		// 12 and "Right 5" is 16.
		entries.put(HorizontalSwingValues.right1Value,
				HorizontalSwingLabels.right1);
		entries.put(HorizontalSwingValues.right2Value,
				HorizontalSwingLabels.right2);
		entries.put(HorizontalSwingValues.right3Value,
				HorizontalSwingLabels.right3);
		entries.put(HorizontalSwingValues.right4Value,
				HorizontalSwingLabels.right4);
		entries.put(HorizontalSwingValues.right5Value,
				HorizontalSwingLabels.right5);
		entries.put(HorizontalSwingValues.chaosValue,
				HorizontalSwingLabels.chaos);
		entries.put(HorizontalSwingValues.fullSwingValue,
				HorizontalSwingLabels.fullSwing);
	}

	/**
	 * The values assigned to the corresponding labels.
	 */
	public final class HorizontalSwingValues {
		/**
		 * Codes 0 to 18 are contiguous, so labelOf for any code outside that range finds no entry
		 * and returns null.
		 */
		public static final int offValue = 0;
		public static final int autoValue = 1;
		public static final int left5Value = 2;
		public static final int left4Value = 3;
		public static final int left3Value = 4;
		public static final int left2Value = 5;
		public static final int left1Value = 6;
		public static final int leftCenter2Value = 7;
		public static final int leftCenter1Value = 8;
		public static final int centerValue = 9;
		public static final int rightCenter1Value = 10;
		public static final int rightCenter2Value = 11;
		public static final int right1Value = 12;
		public static final int right2Value = 13;
		public static final int right3Value = 14;
		public static final int right4Value = 15;
		public static final int right5Value = 16;
		public static final int chaosValue = 17;
		public static final int fullSwingValue = 18;

		private HorizontalSwingValues() {
		};
	}

	/**
	 * The labels assigned to the corresponding values.
	 */
	public final class HorizontalSwingLabels {
		public static final String off = "Off";
		public static final String auto = "Auto";
		public static final String left5 = "Left 5";
		public static final String left4 = "Left 4";
		public static final String left3 = "Left 3";
		public static final String left2 = "Left 2";
		public static final String left1 = "Left 1";
		public static final String leftCenter2 = "Left Center 2";
		public static final String leftCenter1 = "Left Center 1";
		public static final String center = "Center";
		public static final String rightCenter1 = "Right Center 1";
		public static final String rightCenter2 = "Right Center 2";
		public static final String right1 = "Right 1";
		public static final String right2 = "Right 2";
		public static final String right3 = "Right 3";
		public static final String right4 = "Right 4";
		public static final String right5 = "Right 5";
		public static final String chaos = "Chaos";
		public static final String fullSwing = "Full Swing";

		private HorizontalSwingLabels() {

		};
	}

}
