/*
 * Key function names kept as string constants, laid out in groups: a first group, then groups
 * whose repeated names carry the suffixes _2 to _6. Many constants in different groups hold the
 * same text; for example, KEY_POWER, KEY_POWER_2 and KEY_POWER_6 are all "POWER", so a string
 * comparison cannot tell which group a name came from. Spelling, spacing and case differ between
 * names and must be kept exactly, since changing any character gives a different name.
 */
package com.ixsavo.device;

/**
 * Key function names.
 */
public final class KeyNames {
	
	/**
	 * First group. The POWER, POWER ON and POWER OFF trio opens this group and each later group.
	 */
	public static final String KEY_POWER = "POWER";
	public static final String KEY_POWER_ON = "POWER ON";
	public static final String KEY_POWER_OFF = "POWER OFF";
	/**
	 * The step keys put "+" or "-" after a space. VOLUME + and VOLUME - recur with the same
	 * spelling in the _2, _3 and _4 groups.
	 */
	public static final String KEY_CHANNEL_UP = "CHANNEL +";
	public static final String KEY_CHANNEL_DOWN = "CHANNEL -";
	public static final String KEY_VOLUME_UP = "VOLUME +";
	public static final String KEY_VOLUME_DOWN = "VOLUME -";
	public static final String KEY_MUTE = "MUTE";
	/**
	 * Digits run 1 to 9 and then 0, in keypad order rather than numeric order; the _2 group
	 * repeats this order.
	 */
	public static final String KEY_DIGIT_1 = "DIGIT 1";
	public static final String KEY_DIGIT_2 = "DIGIT 2";
	public static final String KEY_DIGIT_3 = "DIGIT 3";
	public static final String KEY_DIGIT_4 = "DIGIT 4";
	public static final String KEY_DIGIT_5 = "DIGIT 5";
	public static final String KEY_DIGIT_6 = "DIGIT 6";
	public static final String KEY_DIGIT_7 = "DIGIT 7";
	public static final String KEY_DIGIT_8 = "DIGIT 8";
	public static final String KEY_DIGIT_9 = "DIGIT 9";
	public static final String KEY_DIGIT_0 = "DIGIT 0";
	/**
	 * The whole text, parentheses and comma included, is the name, so "LAST" alone is a different
	 * string.
	 */
	public static final String KEY_LAST_CHANNEL = "LAST (CHANNEL, RECALL)";
	public static final String KEY_DELIMITER = "DELIMITER";
	public static final String KEY_RED = "RED";
	public static final String KEY_GREEN = "GREEN";
	public static final String KEY_YELLOW = "YELLOW";
	public static final String KEY_BLUE = "BLUE";
	public static final String KEY_EXIT = "EXIT";
	public static final String KEY_BACK = "BACK";
	public static final String KEY_HOME = "HOME";
	public static final String KEY_MENU = "MENU";
	public static final String KEY_CURSOR_UP = "CURSOR UP";
	public static final String KEY_CURSOR_DOWN = "CURSOR DOWN";
	public static final String KEY_CURSOR_LEFT = "CURSOR LEFT";
	public static final String KEY_CURSOR_RIGHT = "CURSOR RIGHT";
	public static final String KEY_MENU_SELECT_OK = "MENU SELECT (OK)";
	/**
	 * DIGIT 11 and DIGIT 12 go beyond single digits, and only this group defines them.
	 */
	public static final String KEY_DIGIT_11 = "DIGIT 11";
	public static final String KEY_DIGIT_12 = "DIGIT 12";
	public static final String KEY_DTV = "DTV";
	
	/**
	 * These satellite names are uppercase, while the numbered series below use mixed case, so
	 * "BROADCAST SAT" and "Broadcast Sat 1" differ in case as well as in the number.
	 */
	public static final String KEY_BROADCAST_SAT = "BROADCAST SAT";
	public static final String KEY_COM_SAT = "COM SAT";
	public static final String KEY_COM_SAT2 = "COM SAT2";
	
	/**
	 * Each series has twelve names numbered 1 to 12 after a single space. "Broadcast Sat 1" is a
	 * prefix of "Broadcast Sat 10", so matching by prefix would confuse them, while equals keeps
	 * them apart.
	 */
	public static final String KEY_BROADCAST_SAT_1 = "Broadcast Sat 1";
	public static final String KEY_BROADCAST_SAT_2 = "Broadcast Sat 2";
	public static final String KEY_BROADCAST_SAT_3 = "Broadcast Sat 3";
	public static final String KEY_BROADCAST_SAT_4 = "Broadcast Sat 4";
	public static final String KEY_BROADCAST_SAT_5 = "Broadcast Sat 5";
	public static final String KEY_BROADCAST_SAT_6 = "Broadcast Sat 6";
	public static final String KEY_BROADCAST_SAT_7 = "Broadcast Sat 7";
	public static final String KEY_BROADCAST_SAT_8 = "Broadcast Sat 8";
	public static final String KEY_BROADCAST_SAT_9 = "Broadcast Sat 9";
	public static final String KEY_BROADCAST_SAT_10 = "Broadcast Sat 10";
	public static final String KEY_BROADCAST_SAT_11 = "Broadcast Sat 11";
	public static final String KEY_BROADCAST_SAT_12 = "Broadcast Sat 12";
	
	public static final String KEY_COMM_SAT_1 = "Comm Sat 1";
	public static final String KEY_COMM_SAT_2 = "Comm Sat 2";
	public static final String KEY_COMM_SAT_3 = "Comm Sat 3";
	public static final String KEY_COMM_SAT_4 = "Comm Sat 4";
	public static final String KEY_COMM_SAT_5 = "Comm Sat 5";
	public static final String KEY_COMM_SAT_6 = "Comm Sat 6";
	public static final String KEY_COMM_SAT_7 = "Comm Sat 7";
	public static final String KEY_COMM_SAT_8 = "Comm Sat 8";
	public static final String KEY_COMM_SAT_9 = "Comm Sat 9";
	public static final String KEY_COMM_SAT_10 = "Comm Sat 10";
	public static final String KEY_COMM_SAT_11 = "Comm Sat 11";
	public static final String KEY_COMM_SAT_12 = "Comm Sat 12";
	
	/**
	 * The series name "Comm Sat2" differs from "COM SAT2" above in case and in the doubled m, so
	 * it must be spelled as written.
	 */
	public static final String KEY_COMM_SAT2_1 = "Comm Sat2 1";
	public static final String KEY_COMM_SAT2_2 = "Comm Sat2 2";
	public static final String KEY_COMM_SAT2_3 = "Comm Sat2 3";
	public static final String KEY_COMM_SAT2_4 = "Comm Sat2 4";
	public static final String KEY_COMM_SAT2_5 = "Comm Sat2 5";
	public static final String KEY_COMM_SAT2_6 = "Comm Sat2 6";
	public static final String KEY_COMM_SAT2_7 = "Comm Sat2 7";
	public static final String KEY_COMM_SAT2_8 = "Comm Sat2 8";
	public static final String KEY_COMM_SAT2_9 = "Comm Sat2 9";
	public static final String KEY_COMM_SAT2_10 = "Comm Sat2 10";
	public static final String KEY_COMM_SAT2_11 = "Comm Sat2 11";
	public static final String KEY_COMM_SAT2_12 = "Comm Sat2 12";
	
	/**
	 * Second group. Every _2 constant equals its unsuffixed counterpart; for example, KEY_MENU_2
	 * and KEY_MENU are both "MENU".
	 */
	public static final String KEY_POWER_2 = "POWER";
	public static final String KEY_POWER_ON_2 = "POWER ON";
	public static final String KEY_POWER_OFF_2 = "POWER OFF";
	public static final String KEY_CHANNEL_UP_2 = "CHANNEL +";
	public static final String KEY_CHANNEL_DOWN_2 = "CHANNEL -";
	public static final String KEY_VOLUME_UP_2 = "VOLUME +";
	public static final String KEY_VOLUME_DOWN_2 = "VOLUME -";
	public static final String KEY_MUTE_2 = "MUTE";
	public static final String KEY_DIGIT_1_2 = "DIGIT 1";
	public static final String KEY_DIGIT_2_2 = "DIGIT 2";
	public static final String KEY_DIGIT_3_2 = "DIGIT 3";
	public static final String KEY_DIGIT_4_2 = "DIGIT 4";
	public static final String KEY_DIGIT_5_2 = "DIGIT 5";
	public static final String KEY_DIGIT_6_2 = "DIGIT 6";
	public static final String KEY_DIGIT_7_2 = "DIGIT 7";
	public static final String KEY_DIGIT_8_2 = "DIGIT 8";
	public static final String KEY_DIGIT_9_2 = "DIGIT 9";
	public static final String KEY_DIGIT_0_2 = "DIGIT 0";
	public static final String KEY_LAST_CHANNEL_2 = "LAST (CHANNEL, RECALL)";
	public static final String KEY_DELIMITER_2 = "DELIMITER";
	public static final String KEY_RED_2 = "RED";
	public static final String KEY_GREEN_2 = "GREEN";
	public static final String KEY_YELLOW_2 = "YELLOW";
	public static final String KEY_BLUE_2 = "BLUE";
	public static final String KEY_EXIT_2 = "EXIT";
	public static final String KEY_BACK_2 = "BACK";
	public static final String KEY_MENU_2 = "MENU";
	/**
	 * The unsuffixed names in this group are the first constants for these texts. PLAY through
	 * FAST FORWARD reappear later as _3 and _4, while GUIDE, PVR MENU, QUICK SKIP and RECORD
	 * appear only here.
	 */
	public static final String KEY_GUIDE = "GUIDE";
	public static final String KEY_HOME_2 = "HOME";
	public static final String KEY_PVR_MENU = "PVR MENU";
	public static final String KEY_QUICK_SKIP = "QUICK SKIP";
	public static final String KEY_PLAY = "PLAY";
	public static final String KEY_STOP = "STOP";
	public static final String KEY_PAUSE = "PAUSE";
	public static final String KEY_REWIND = "REWIND";
	public static final String KEY_FAST_FORWARD = "FAST FORWARD";
	public static final String KEY_RECORD = "RECORD";
	public static final String KEY_CURSOR_UP_2 = "CURSOR UP";
	public static final String KEY_CURSOR_DOWN_2 = "CURSOR DOWN";
	public static final String KEY_CURSOR_LEFT_2 = "CURSOR LEFT";
	public static final String KEY_CURSOR_RIGHT_2 = "CURSOR RIGHT";
	public static final String KEY_MENU_SELECT_OK_2 = "MENU SELECT (OK)";
	
	/**
	 * Third group: power, volume, mute, input, eject and transport names, with no cursor, menu or
	 * colour keys.
	 */
	public static final String KEY_POWER_3 = "POWER";
	public static final String KEY_POWER_ON_3 = "POWER ON";
	public static final String KEY_POWER_OFF_3 = "POWER OFF";
	public static final String KEY_VOLUME_UP_3 = "VOLUME +";
	public static final String KEY_VOLUME_DOWN_3 = "VOLUME -";
	public static final String KEY_MUTE_3 = "MUTE";
	public static final String KEY_INPUT = "INPUT";
	/**
	 * The slash, the spaces and the vertical bar all belong to the name, and the _4 group repeats
	 * it exactly.
	 */
	public static final String KEY_OPEN_CLOSE_EJECT = "OPEN/CLOSE | EJECT";
	public static final String KEY_PLAY_3 = "PLAY";
	public static final String KEY_STOP_3 = "STOP";
	public static final String KEY_PAUSE_3 = "PAUSE";
	public static final String KEY_REWIND_3 = "REWIND";
	public static final String KEY_FAST_FORWARD_3 = "FAST FORWARD";
	public static final String KEY_SKIP_FORWARD = "SKIP FORWARD";
	public static final String KEY_SKIP_REVERSE = "SKIP REVERSE";
	
	/**
	 * Fourth group. It combines colour, transport, cursor and menu names with TITLE (TOP) MENU,
	 * SAP and SUBTITLE.
	 */
	public static final String KEY_POWER_4 = "POWER";
	public static final String KEY_POWER_ON_4 = "POWER ON";
	public static final String KEY_POWER_OFF_4 = "POWER OFF";
	public static final String KEY_VOLUME_UP_4 = "VOLUME +";
	public static final String KEY_VOLUME_DOWN_4 = "VOLUME -";
	public static final String KEY_RED_4 = "RED";
	public static final String KEY_GREEN_4 = "GREEN";
	public static final String KEY_YELLOW_4 = "YELLOW";
	public static final String KEY_BLUE_4 = "BLUE";
	public static final String KEY_PLAY_4 = "PLAY";
	public static final String KEY_STOP_4 = "STOP";
	public static final String KEY_PAUSE_4 = "PAUSE";
	public static final String KEY_REWIND_4 = "REWIND";
	public static final String KEY_FAST_FORWARD_4 = "FAST FORWARD";
	public static final String KEY_SKIP_FORWARD_4 = "SKIP FORWARD";
	public static final String KEY_SKIP_REVERSE_4 = "SKIP REVERSE";
	public static final String KEY_CURSOR_UP_4 = "CURSOR UP";
	public static final String KEY_CURSOR_DOWN_4 = "CURSOR DOWN";
	public static final String KEY_CURSOR_LEFT_4 = "CURSOR LEFT";
	public static final String KEY_CURSOR_RIGHT_4 = "CURSOR RIGHT";
	public static final String KEY_MENU_SELECT_OK_4 = "MENU SELECT (OK)";
	public static final String KEY_BACK_4 = "BACK";
	public static final String KEY_MENU_4 = "MENU";
	public static final String KEY_TITLE_MENU = "TITLE (TOP) MENU";
	public static final String KEY_HOME_4 = "HOME";
	public static final String KEY_SAP = "SAP";
	public static final String KEY_OPEN_CLOSE_EJECT_4 = "OPEN/CLOSE | EJECT";
	public static final String KEY_SUBTITLE = "SUBTITLE";
	
	/**
	 * Fifth group: navigation and input names, plus four mixed-case names that differ from the
	 * uppercase around them.
	 */
	public static final String KEY_POWER_5 = "POWER";
	public static final String KEY_POWER_ON_5 = "POWER ON";
	public static final String KEY_POWER_OFF_5 = "POWER OFF";
	public static final String KEY_CURSOR_UP_5 = "CURSOR UP";
	public static final String KEY_CURSOR_DOWN_5 = "CURSOR DOWN";
	public static final String KEY_CURSOR_LEFT_5 = "CURSOR LEFT";
	public static final String KEY_CURSOR_RIGHT_5 = "CURSOR RIGHT";
	public static final String KEY_MENU_SELECT_OK_5 = "MENU SELECT (OK)";
	public static final String KEY_BACK_5 = "BACK";
	public static final String KEY_MENU_5 = "MENU";
	public static final String KEY_INPUT_5 = "INPUT";
	/**
	 * This vertical bar has no spaces around it, unlike the one in "OPEN/CLOSE | EJECT".
	 */
	public static final String KEY_FOCUS_AUTOFOCUS = "Focus|Autofocus";
	public static final String KEY_KEYSTONE = "Keystone";
	public static final String KEY_BLACKSCREEN = "Blackscreen";
	public static final String KEY_SCREEN_SIZE = "Screen Size";
	
	/**
	 * Sixth group: power and skip names, plus one colour, paging, favourite, picture-in-picture,
	 * display, format, SAP, surround and random names.
	 */
	public static final String KEY_POWER_6 = "POWER";
	public static final String KEY_POWER_ON_6 = "POWER ON";
	public static final String KEY_POWER_OFF_6 = "POWER OFF";
	public static final String KEY_SKIP_FORWARD_6 = "SKIP FORWARD";
	public static final String KEY_SKIP_REVERSE_6 = "SKIP REVERSE";
	public static final String KEY_BLUE_6 = "BLUE";
	public static final String KEY_PAGE_DOWN = "PAGE -";
	public static final String KEY_FAVORITE = "FAVORITE";
	public static final String KEY_PIP_INPUT = "PIP INPUT";
	public static final String KEY_PIP_ON = "PIP ON";
	public static final String KEY_PIP_MULTI = "PIP MULTI";
	public static final String KEY_PIP_OFF = "PIP OFF";
	/**
	 * The parentheses and the vertical bar belong to the name, so "DISPLAY" alone would not match.
	 */
	public static final String KEY_DISPLAY_INFO_OSD = "DISPLAY (INFO | OSD)";
	public static final String KEY_FORMAT_ASPECT = "FORMAT (ASPECT)";
	public static final String KEY_SAP_6 = "SAP";
	public static final String KEY_SURROUND = "SURROUND";
	public static final String KEY_RANDOM = "RANDOM";
}
