/*
 * Defines the vertical swing table of twenty codes, 0 to 19: off, auto, fifteen fixed positions
 * from "Down 5" through "Center" to "Up 5", then "Full Up", "Full Down" and "Full Swing". The base
 * OptionTable constructor calls fillEntries to fill the map. The inherited keyOf and labelOf then
 * translate between labels and codes, with label matching ignoring case. The nested holders keep
 * the codes and labels as constants and cannot be instantiated.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for vertical swing settings.
 */
public final class VerticalSwingOptions extends OptionTable {

	/*
	 * Maps each vertical swing value to its label.
	 */
	@Override
	protected final void fillEntries() {
		// Needed because the base constructor sets entries to null right before calling this
		// method.
		entries = new Hashtable<Integer, String>();
		entries.put(VerticalSwingValues.offValue, VerticalSwingLabels.off);
		entries.put(VerticalSwingValues.autoValue, VerticalSwingLabels.auto);
		// Down labels count toward the center, so "Down n" is 7 - n: "Down 5" is 2 and "Down 1" is
		// 6.
		entries.put(VerticalSwingValues.down5Value, VerticalSwingLabels.down5);
		entries.put(VerticalSwingValues.down4Value, VerticalSwingLabels.down4);
		entries.put(VerticalSwingValues.down3Value, VerticalSwingLabels.down3);
		entries.put(VerticalSwingValues.down2Value, VerticalSwingLabels.down2);
		entries.put(VerticalSwingValues.down1Value, VerticalSwingLabels.down1);
		// The center band spreads from 9: "Down Center 1" is 8, "Down Center 2" is 7, and the up
		// side mirrors this at 10 and 11.
		entries.put(VerticalSwingValues.downCenter2Value,
				VerticalSwingLabels.downCenter2);
		entries.put(VerticalSwingValues.downCenter1Value,
				VerticalSwingLabels.downCenter1);
		entries.put(VerticalSwingValues.centerValue,
				VerticalSwingLabels.center);
		entries.put(VerticalSwingValues.upCenter1Value,
				VerticalSwingLabels.upCenter1);
		entries.put(VerticalSwingValues.upCenter2Value,
				VerticalSwingLabels.upCenter2);
		// "Up n" is 11 + n, so "Up 1" is 12 and "Up 5" is 16.
		entries.put(VerticalSwingValues.up1Value, VerticalSwingLabels.up1);
		entries.put(VerticalSwingValues.up2Value, VerticalSwingLabels.up2);
		entries.put(VerticalSwingValues.up3Value, VerticalSwingLabels.up3);
		entries.put(VerticalSwingValues.up4Value, VerticalSwingLabels.up4);
		entries.put(VerticalSwingValues.up5Value, VerticalSwingLabels.up5);
		// Full Up (17) and Full Down (18) follow the fixed positions, and Full Swing is last at
		// 19, so labelOf(20) or higher returns null.
		entries.put(VerticalSwingValues.fullUpValue,
				VerticalSwingLabels.fullUp);
		entries.put(VerticalSwingValues.fullDownValue,
				VerticalSwingLabels.fullDown);
		entries.put(VerticalSwingValues.fullSwingValue,
				VerticalSwingLabels.fullSwing);
	}

	/**
	 * All of the values in the table.
	 */
	public final class VerticalSwingValues {
		public static final int offValue = 0;
		public static final int autoValue = 1;
		public static final int down5Value = 2;
		public static final int down4Value = 3;
		public static final int down3Value = 4;
		public static final int down2Value = 5;
		public static final int down1Value = 6;
		public static final int downCenter2Value = 7;
		public static final int downCenter1Value = 8;
		public static final int centerValue = 9;
		public static final int upCenter1Value = 10;
		public static final int upCenter2Value = 11;
		public static final int up1Value = 12;
		public static final int up2Value = 13;
		public static final int up3Value = 14;
		public static final int up4Value = 15;
		public static final int up5Value = 16;
		public static final int fullUpValue = 17;
		public static final int fullDownValue = 18;
		public static final int fullSwingValue = 19;

		private VerticalSwingValues() {
		};
	}

	/**
	 * All of the labels in the table.
	 */
	public final class VerticalSwingLabels {
		/**
		 * "Full Swing" is 19 here but 18 in the horizontal table, since each table's keyOf
		 * searches only its own map.
		 */
		public static final String off = "Off";
		public static final String auto = "Auto";
		public static final String down5 = "Down 5";
		public static final String down4 = "Down 4";
		public static final String down3 = "Down 3";
		public static final String down2 = "Down 2";
		public static final String down1 = "Down 1";
		public static final String downCenter2 = "Down Center 2";
		public static final String downCenter1 = "Down Center 1";
		public static final String center = "Center";
		public static final String upCenter1 = "Up Center 1";
		public static final String upCenter2 = "Up Center 2";
		public static final String up1 = "Up 1";
		public static final String up2 = "Up 2";
		public static final String up3 = "Up 3";
		public static final String up4 = "Up 4";
		public static final String up5 = "Up 5";
		public static final String fullUp = "Full Up";
		public static final String fullDown = "Full Down";
		public static final String fullSwing = "Full Swing";

		private VerticalSwingLabels() {
		}

	}

}
