/*
 * Holds a single compile-time switch, set to true.
 */
package com.ixsavo.device;

public final class FeatureFlags {
	public static final boolean ENABLED = true;
}
