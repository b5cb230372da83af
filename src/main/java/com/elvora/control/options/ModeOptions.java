/*
 * Defines the operating mode table of eight codes, 0 to 7, which the base OptionTable constructor
 * loads through fillEntries for the inherited keyOf and labelOf lookups.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for operating mode settings.
 */
public final class ModeOptions extends OptionTable {

	/*
	 * Maps each mode value to its label.
	 */
	protected final void fillEntries() {
		// Puts are not in code order (dry before cool), which does not matter because the
		// Hashtable is keyed by code.
		entries = new Hashtable<Integer, String>();
		entries.put(ModeValues.autoValue, ModeLabels.auto);
		entries.put(ModeValues.dryValue, ModeLabels.dry);
		entries.put(ModeValues.coolValue, ModeLabels.cool);
		entries.put(ModeValues.fanValue, ModeLabels.fan);
		entries.put(ModeValues.feelValue, ModeLabels.feel);
		entries.put(ModeValues.heatValue, ModeLabels.heat);
		entries.put(ModeValues.smartValue, ModeLabels.smart);
		entries.put(ModeValues.otherValue, ModeLabels.other);
	}

	/**
	 * The values assigned to the corresponding labels.
	 */
	public final class ModeValues {
		/**
		 * Auto is 0, so a zero from keyOf means "Auto" matched; failed lookups return noMatch
		 * (-1).
		 */
		public static final int autoValue = 0;
		public static final int coolValue = 1;
		public static final int dryValue = 2;
		public static final int fanValue = 3;
		public static final int feelValue = 4;
		public static final int heatValue = 5;
		public static final int smartValue = 6;
		public static final int otherValue = 7;

		private ModeValues() {
		};
	}

	/**
	 * The labels assigned to the corresponding values.
	 */
	public final class ModeLabels {
		public static final String auto = "Auto";
		public static final String dry = "Dry";
		public static final String cool = "Cool";
		public static final String fan = "Fan";
		public static final String feel = "Feel";
		public static final String heat = "Heat";
		public static final String smart = "Smart";
		public static final String other = "Other";

		private ModeLabels() {
		};
	}

}
