/*
 * Holds integer resource ids grouped as styles and strings, plus one empty group; the fields are
 * static but not final, so they can be reassigned at run time.
 */
package com.xiaomi.mitv.socialtv.common;

/**
 * Automatically generated file. DO NOT MODIFY 
 */
public final class AppResources {
	public static final class Styles {
		public static int AppBaseTheme = 0x7f030000;
		public static int AppTheme = 0x7f030001;
	}

	public static final class Strings {
		public static int app_name = 0x7f020000;
		public static int hello_world = 0x7f020001;
		public static int menu_settings = 0x7f020002;
	}

	public static final class Placeholders {
	}
}
