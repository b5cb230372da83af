/*
 * Device type names that DeviceInfo compares by exact string equality. The values mix cases and
 * include spaces and a slash, so callers must pass them exactly as written.
 */
package com.ixsavo.device;

public final class DeviceTypes {
	public static final String TYPE_TV = "TV";
	public static final String TYPE_STB = "STB";
	public static final String TYPE_DVD_BD = "DVD/BD";
	public static final String TYPE_BLURAY = "BLURAY";
	public static final String TYPE_AUDIO = "Audio";
	public static final String TYPE_HOME_CONTROL = "Home Control";
	public static final String TYPE_AIR_CON = "AirCon";
	public static final String TYPE_VIDEO_PROJECTOR = "Video Projector";
	public static final String TYPE_FLEXIBLE = "Flexible";
}
