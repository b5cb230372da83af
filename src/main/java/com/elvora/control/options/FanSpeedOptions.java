/*
 * Defines the fan speed table: twelve integer codes from 0 to 11, each paired with a display
 * label. The base OptionTable constructor loads them into entries, and its keyOf and labelOf then
 * translate in both directions. Nested holders supply the codes and labels and cannot be
 * instantiated.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for fan speed settings.
 */
public final class FanSpeedOptions extends OptionTable {

	/*
	 * Maps each fan speed value to its label.
	 */
	protected final void fillEntries() {
		// Runs from the base constructor, which has just set entries to null, so a fresh Hashtable
		// must be created here. A Hashtable rejects null keys and values, so every label constant
		// put into it must be non-null.
		entries = new Hashtable<Integer, String>();
		entries.put(FanSpeedValues.autoValue, FanSpeedLabels.auto);
		entries.put(FanSpeedValues.veryLowValue, FanSpeedLabels.veryLow);
		entries.put(FanSpeedValues.lowValue, FanSpeedLabels.low);
		entries.put(FanSpeedValues.mediumValue, FanSpeedLabels.medium);
		entries.put(FanSpeedValues.lowHighValue, FanSpeedLabels.lowHigh);
		entries.put(FanSpeedValues.highValue, FanSpeedLabels.high);
		entries.put(FanSpeedValues.veryHighValue, FanSpeedLabels.veryHigh);
		entries.put(FanSpeedValues.quietValue, FanSpeedLabels.quiet);
		entries.put(FanSpeedValues.superQuietValue, FanSpeedLabels.superQuiet);
		entries.put(FanSpeedValues.breezeValue, FanSpeedLabels.breeze);
		// The label constants are named longMode and staticMode because long and static are
		// reserved words in Java. keyOf("long") still returns 10, since label matching ignores
		// case.
		entries.put(FanSpeedValues.longValue, FanSpeedLabels.longMode);
		entries.put(FanSpeedValues.staticValue, FanSpeedLabels.staticMode);
	}

	/**
	 * The values assigned to the corresponding labels.
	 */
	public final class FanSpeedValues {
		public static final int autoValue = 0;
		public static final int veryLowValue = 1;
		public static final int lowValue = 2;
		public static final int mediumValue = 3;
		public static final int lowHighValue = 4;
		public static final int highValue = 5;
		public static final int veryHighValue = 6;
		public static final int quietValue = 7;
		public static final int superQuietValue = 8;
		public static final int breezeValue = 9;
		public static final int longValue = 10;
		public static final int staticValue = 11;

		private FanSpeedValues() {
		};
	}

	/**
	 * The labels assigned to the corresponding values.
	 */
	public final class FanSpeedLabels {
		public static final String auto = "Auto";
		public static final String veryLow = "Very Low";
		public static final String low = "Low";
		public static final String medium = "Medium";
		public static final String lowHigh = "Low High";
		public static final String high = "High";
		public static final String veryHigh = "Very High";
		public static final String quiet = "Quiet";
		public static final String superQuiet = "Super Quiet";
		public static final String breeze = "Breeze";
		public static final String longMode = "Long";
		public static final String staticMode = "Static";

		private FanSpeedLabels() {

		};
	}

}
