/*
 * Defines the fan stage table, ten codes from 0 to 9 that the base OptionTable constructor loads
 * through fillEntries. After that, the inherited keyOf and labelOf translate between codes and
 * labels. The code and label holders are nested with private constructors, so they serve only as
 * constant groups.
 */
package com.elvora.control.options;

import java.util.Hashtable;

/**
 * Option table for fan stage settings.
 */
public final class FanStageOptions extends OptionTable {

	/*
	 * Maps each fan stage value to its label.
	 */
	protected final void fillEntries() {
		// A new Hashtable is needed because the base constructor sets entries to null just before
		// calling this method.
		entries = new Hashtable<Integer, String>();
		// Stage codes are one less than the stage number: "Stage 1" maps to 0 and "Stage 7" to 6,
		// so keyOf("stage 3") returns 2.
		entries.put(FanStageValues.stage1Value, FanStageLabels.stage1);
		entries.put(FanStageValues.stage2Value, FanStageLabels.stage2);
		entries.put(FanStageValues.stage3Value, FanStageLabels.stage3);
		entries.put(FanStageValues.stage4Value, FanStageLabels.stage4);
		entries.put(FanStageValues.stage5Value, FanStageLabels.stage5);
		entries.put(FanStageValues.stage6Value, FanStageLabels.stage6);
		entries.put(FanStageValues.stage7Value, FanStageLabels.stage7);
		entries.put(FanStageValues.fixedWindValue, FanStageLabels.fixedWind);
		entries.put(FanStageValues.naturalFlowValue,
				FanStageLabels.naturalFlow);
		entries.put(FanStageValues.swingValue, FanStageLabels.swing);
	}

	/**
	 * The values assigned to the corresponding labels.
	 */
	public final class FanStageValues {
		/**
		 * Code 0 is a real stage, so callers must compare keyOf results against noMatch (-1)
		 * rather than zero.
		 */
		public static final int stage1Value = 0;
		public static final int stage2Value = 1;
		public static final int stage3Value = 2;
		public static final int stage4Value = 3;
		public static final int stage5Value = 4;
		public static final int stage6Value = 5;
		public static final int stage7Value = 6;
		public static final int fixedWindValue = 7;
		public static final int naturalFlowValue = 8;
		public static final int swingValue = 9;

		private FanStageValues() {
		};
	}

	/**
	 * The labels assigned to the corresponding values.
	 */
	public final class FanStageLabels {
		public static final String stage1 = "Stage 1";
		public static final String stage2 = "Stage 2";
		public static final String stage3 = "Stage 3";
		public static final String stage4 = "Stage 4";
		public static final String stage5 = "Stage 5";
		public static final String stage6 = "Stage 6";
		public static final String stage7 = "Stage 7";
		public static final String fixedWind = "Fixed Wind";
		public static final String naturalFlow = "Natural Flow";
		public static final String swing = "Swing";

		private FanStageLabels() {
		};
	}

}
