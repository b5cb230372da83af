/*
 * Groups shared constants: short codes, int limits and sentinels, size strings, two key names and
 * one numeric code. All are compile-time constants, so Java copies their values into calling
 * classes, and changing one needs those callers recompiled.
 */
package com.seldeno.app.data;

public final class ApiConstants {

	/**
	 * Being short, these and the other short codes fit short fields such as type and level in this
	 * package's classes without a cast.
	 */
	public static final short REMOTE_TYPE_NONE = 0;
	public static final short REMOTE_TYPE_TV = 1;
	public static final short REMOTE_TYPE_STB = 2;

	/**
	 * Each size string is two numbers joined by x; several names below share the same text, so
	 * comparing by value cannot tell them apart.
	 */
	public static final String THUMB_SIZE_SMALL = "240x180";
	public static final String LARGE_SIZE =  "540x405";
	public static final String POSTER_SIZE = "540x303";
	public static final String WIDE_SIZE = "560x315";

	public static final String CHANNEL_KEY = "channel";
	public static final String MODEL_KEY = "model";
	
	// ENUM const
	public static final short INDEX_7 = 7;
	/**
	 * Codes in different groups share values, for example INDEX_7, OPTION_7 and CATEGORY_7 are all
	 * 7, so a short alone does not say which group it came from.
	 */
	public static final short INDEX_8 = 8;
	public static final short INDEX_9 = 9;
	public static final short INDEX_10 = 10;
	public static final short INDEX_11 = 11;
	public static final short INDEX_12 = 12;
	public static final short INDEX_13 = 13;
	public static final short OPTION_1 = 1;
	public static final short OPTION_2 = 2;
	public static final short OPTION_3 = 3;
	public static final short OPTION_4 = 4;
	public static final short OPTION_5 = 5;
	public static final short OPTION_6 = 6;
	public static final short OPTION_7 = 7;
	public static final short OPTION_8 = 8;
	
	public static final short MODE_0 = 0;
	public static final short MODE_1 = 1;
	public static final short FLAG_0 = 0;
	public static final short FLAG_1 = 1;
	public static final short STATUS_0 = 0;
	public static final short STATUS_1 = 1;
	public static final short STATUS_2 = 2;
	public static final short LEVEL_0 = 0;
	public static final short LEVEL_1 = 1;
	public static final short LEVEL_2 = 2;
	public static final short LEVEL_9 = 9;
	public static final short INDEX_0 = 0;
	public static final short INDEX_1 = 1;
	public static final short INDEX_2 = 2;
	public static final short INDEX_3 = 3;
	public static final short INDEX_4 = 4;
	public static final short INDEX_5 = 5;
	public static final short INDEX_6 = 6;
    public static final short CATEGORY_1 = 1;
    public static final short CATEGORY_2 = 2;
    public static final short CATEGORY_3 = 3;
    public static final short CATEGORY_4 = 4;
    public static final short CATEGORY_5 = 5;
    public static final short CATEGORY_6 = 6;
    public static final short CATEGORY_7 = 7;
    public static final short CATEGORY_8 = 8;
    public static final short CATEGORY_9 = 9;
    public static final short CATEGORY_10 = 10;
    public static final short CATEGORY_11 = 11;
    public static final short CATEGORY_12 = 12;
    public static final short CATEGORY_101 = 101;
    /**
     * These repeat CATEGORY_11, CATEGORY_12 and INDEX_13, so one switch cannot list both names of
     * a pair as cases without a duplicate-label compile error.
     */
    public static final short CATEGORY_EXT_11 = 11;
    public static final short CATEGORY_EXT_12 = 12;
    public static final short CATEGORY_EXT_13 = 13;
	public static final short STATE_0 = 0;
	public static final short STATE_1 = 1;
	public static final short STATE_2 = 2;
	public static final short CATEGORY_51 = 51;
	public static final short MODE_2 = 2;
	public static final short MODE_3 = 3;
	
	// INTEGER const
	public static final int ZERO = 0;
	/**
	 * Negative values keep these apart from the zero and positive codes.
	 */
	public static final int MINUS_ONE = -1;
	public static final int MINUS_TWO = -2;
	public static final int MINUS_THREE = -3;
    public static final int VERSION_ONE = 1;
    /**
     * Ordered largest to smallest, each one million apart.
     */
    public static final int LIMIT_LARGE = 3000000;
    public static final int LIMIT_MEDIUM = 2000000;
    public static final int LIMIT_SMALL = 1000000;
	
	// STRING const
	public static final String BANNER_SIZE = "120x90";
	public static final String PORTRAIT_SIZE = "810x1080";
	public static final String PHOTO_SIZE = "540x720";
	/**
	 * Same text as THUMB_SIZE_SMALL.
	 */
	public static final String SMALL_THUMB_SIZE = "240x180";
	/**
	 * Same text as POSTER_SIZE; ICON_LARGE_SIZE, AVATAR_LARGE_SIZE, CARD_LARGE_SIZE and
	 * CARD_WIDE_SIZE repeat it too.
	 */
	public static final String ICON_SIZE = "540x303";
	/**
	 * Same text as BANNER_SIZE, as are AVATAR_SIZE, CARD_SIZE and CARD_SMALL_SIZE.
	 */
	public static final String ICON_SMALL_SIZE = "120x90";
	public static final String ICON_LARGE_SIZE = "540x303";
	public static final String AVATAR_SIZE = "120x90";
	public static final String AVATAR_LARGE_SIZE = "540x303";
	public static final String CARD_SIZE = "120x90";
	public static final String CARD_LARGE_SIZE = "540x303";
	public static final String CARD_SMALL_SIZE = "120x90";
	public static final String CARD_WIDE_SIZE = "540x303";
	public static final String POSTER_TALL_SIZE = "260x346";
	/**
	 * Same text as POSTER_TALL_SIZE.
	 */
	public static final String POSTER_WIDE_SIZE = "260x346";
	public static final String BACKDROP_SIZE = "405x540";
	public static final String LOGO_SIZE = "120x120";
	public static final String BADGE_SIZE = "36x36";
	public static final String MEDIUM_ICON_SIZE = "140x140";
	public static final String WIDE_ICON_SIZE = "220x100";
	
	public static final int ERROR_CODE = 70462;
}
