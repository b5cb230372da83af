/*
 * Static helpers for the media parsers. They give a null-tolerant array length and string default,
 * split a string with trimming, read a pair of doubles from a JSON array, and take the first
 * space-separated word.
 */
package com.xiaomi.mitv.socialtv.common.net.media;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public final class MediaUtils {
	
	/**
	 * Returns -1, not 0, for null, so callers can tell a missing array from an empty one; checks
	 * like index >= safeLength still reject every index.
	 */
	static int safeLength(Object[] objs) {
		return objs == null? -1:objs.length;
	}
	
	public static String nullToEmpty(String str) {
		return str == null? "":str;
	}
	
	/**
	 * delim is a regular expression for String.split. Trailing empty pieces are dropped but inner
	 * ones become "", e.g. "a, ,b" with "," gives [a, "", b]; empty input or delimiter gives an
	 * empty list.
	 */
	static List<String> splitTrim(String s, String delim) {
		List<String> subsList = new ArrayList<String>();
		if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(delim)) {
			for (String str : s.split(delim)) {
				if (str != null) {
					subsList.add(str.trim());
				}
			}
		}
		return subsList;
	}
	
	private static double[] parseDoublePair(JSONArray jsonArr) throws JSONException {
		// Throws JSONException when the array has fewer than two elements or either one is not
		// numeric; elements after the second are ignored.
		return new double[] {jsonArr.getDouble(0),jsonArr.getDouble(1)};
	}
	
	private static String firstWord(String s) {
		String str = "";
		if (!TextUtils.isEmpty(s)) {
			// Splits on single spaces, so " ab" gives "" as the first word; a string of only
			// spaces splits to no words, and the length check then returns "".
			String[] words = s.split(" ");
			if (words != null && words.length > 0) {
				str = words[0].trim();
			}
		}
		return str;
	}
	
	MediaUtils() {
	}
}
