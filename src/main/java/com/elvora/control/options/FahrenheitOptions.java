package com.elvora.control.options;

/**
 * Option table for temperatures in degrees fahrenheit.
 */
public final class FahrenheitOptions extends OptionTable {

	/**
	 * Left empty; keyOf and labelOf below work without a table.
	 */
	@Override
	protected final void fillEntries() {
	}

	/**
	 * Minimum and maximum possible integer values in degrees fahrenheit.
	 */
	public final class FahrenheitRange {
		public static final int minValue = 60;
		public static final int maxValue = 88;

		private FahrenheitRange() {
		};
	}

	/**
	 * Accepts whole degrees from 60 to 88 inclusive, so "59", "89" or non-numeric text give
	 * noMatch. There are no continuous labels here.
	 */
	public final int keyOf(String label) {
		int t = noMatch;
		if (label != null && label.length() > 0) {
			try {
				t = Integer.parseInt(label);
				if (t < FahrenheitRange.minValue
						|| t > FahrenheitRange.maxValue)
					t = noMatch;
			} catch (Exception ex) {
				t = noMatch;
			}
		}
		return t;
	}

	public final String labelOf(int value) {
		// Any integer converts, in range or not.
		return Integer.toString(value);
	}

}
