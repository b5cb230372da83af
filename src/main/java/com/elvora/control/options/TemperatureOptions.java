package com.elvora.control.options;

/**
 * Option table for temperatures, with continuous down/up selections.
 */
public final class TemperatureOptions extends OptionTable {

	/**
	 * Left empty so entries stays null. keyOf and labelOf are overridden below and never read the
	 * table.
	 */
	@Override
	protected final void fillEntries() {
	}

	/**
	 * Takes a label, as a String, and returns its corresponding table integer.
	 * Provides a mapping of cont down and cont up selections, and whole integer
	 * degrees within the range. Returns {@link OptionTable#noMatch noMatch} if
	 * the provided label is non-matching.
	 * 
	 * @param label
	 *            string
	 * @return integer equivelant to the input string, noMatch if the input is
	 *         non-matching
	 */
	public final int keyOf(String label) {
		int t = noMatch;
		if (label != null && label.length() > 0) {
			// The two continuous labels are checked before parsing, so "Cont Down" gives 0 and
			// "cont up" gives 1, whatever the case.
			if (label.compareToIgnoreCase(ContinuousLabels.contDown) == 0)
				t = TemperatureRange.contDownValue;
			else if (label.compareToIgnoreCase(ContinuousLabels.contUp) == 0)
				t = TemperatureRange.contUpValue;
			else {
				try {
					// Only whole degrees parse: "24" gives 24, while "24.5", "24C" and " 24" throw
					// and give noMatch. "9" and "33" parse but fall outside 10 to 32 and also give
					// noMatch.
					t = Integer.parseInt(label);
					if (t < TemperatureRange.minValue
							|| t > TemperatureRange.maxValue)
						t = noMatch;
				} catch (Exception ex) {
					t = noMatch;
				}
			}
		}
		return t;
	}

	/**
	 * Takes an integer and returns a string representation of it.
	 * 
	 * @param value
	 *            integer to map to a string
	 * @return string corresponding to provided integer
	 */
	public final String labelOf(int value) {
		// No range check here: labelOf(5) returns "5" and labelOf(-1) returns "-1". The result is
		// never null.
		String ret = "";
		if (value == TemperatureRange.contDownValue)
			ret = ContinuousLabels.contDown;
		else if (value == TemperatureRange.contUpValue)
			ret = ContinuousLabels.contUp;
		else
			ret = Integer.toString(value);
		return ret;
	}

	/**
	 * The continuous selection values and the minimum and maximum possible
	 * integer values in degrees celcius.
	 */
	public final class TemperatureRange {
		/**
		 * contDownValue and contUpValue (0 and 1) lie below minValue, so they never collide with a
		 * valid degree value.
		 */
		public static final int contDownValue = 0;
		public static final int contUpValue = 1;
		public static final int minValue = 10;
		public static final int maxValue = 32;

		private TemperatureRange() {
		};
	}

	/**
	 * All of the fixed value temperature labels.
	 */
	public final class ContinuousLabels {
		public static final String contDown = "Cont Down";
		public static final String contUp = "Cont Up";

		private ContinuousLabels() {

		};
	}

}
