/*
 * Integer resource IDs grouped by kind in nested classes, each kind in its own range: 0x7F02
 * strings, 0x7F03 styles, 0x7F04 layouts, 0x7F05 menus.
 */
package com.b.a;

// 资源 ID
public final class ResourceIds {

	public static final class StringIds {
		public static final int app_name = 0x7F020000;
		public static final int hello_world = 0x7F020001;
		public static final int menu_settings = 0x7F020002;
		public static final int title_activity_main = 0x7F020003;
	}

	public static final class StyleIds {
		public static final int AppTheme = 0x7F030000;
	}

	public static final class AttrIds {

	}

	public static final class LayoutIds {
		public static final int activity_main = 0x7F040000;
	}

	public static final class MenuIds {
		public static final int menu_settings = 0x7F050000;
	}
}
