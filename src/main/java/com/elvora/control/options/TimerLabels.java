package com.elvora.control.options;

/**
 * Option table for the sleep timer. It has no fixed labels, so labelOf gives an empty string.
 */
public final class TimerLabels extends OptionTable {

	@Override
	protected final void fillEntries() {
	}
}
