/*
 * Builds the infrared key signals for one phone. The constructor picks a table of timing patterns
 * from the platform's Build.DEVICE name and fills keyCodes from it. reloadCodes then turns each
 * named pattern into an IrKey by joining several copies of it. The key names are the only link
 * between the table loaders and reloadCodes, so a loader must put every name reloadCodes reads.
 * Power, home and ok get a long form repeated longRepeat times, and those three plus eight more
 * keys get a short form repeated shortRepeat times, all exposed as public fields.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import android.os.Build;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IrKeyCodes {

	/**
	 * Maps a key name such as "power" or "volSub" to one unrepeated timing pattern. Exactly one of
	 * the four load methods fills it in the constructor, and after that reloadCodes only reads it.
	 * A missing name makes get return null, and repeatPattern then throws a NullPointerException.
	 */
	private Map<String, int[]> keyCodes = new HashMap<String, int[]>();

	/**
	 * Copy counts passed to repeatPattern: 7 for the ordinary keys and 18 for the three primary
	 * keys. They are static and not final, so a change reaches every instance, but only through
	 * IrKey objects built by later reloadCodes calls.
	 */
	private static int shortRepeat = 7;
	private static int longRepeat = 18;

	public IrKeyCodes() {
		// Matching ignores case, so "Cancro" and "cancro" select the same table.
		String device = Build.DEVICE;
		if ("cancro".equalsIgnoreCase(device)
			|| "libra".equalsIgnoreCase(device)
			|| "aqua".equalsIgnoreCase(device)) {
			loadAquaTable();
		} else if ("scorpio".equalsIgnoreCase(device)) {
			loadScorpioTable();
		} else if ("gemini".equalsIgnoreCase(device) || "natrium".equalsIgnoreCase(device)) {
			loadGeminiTable();
		} else {
			// Any device name not listed above falls back to the default table.
			loadDefaultTable();
		}
		// Must run after a load method, because it reads keyCodes, which stays empty until a table
		// is loaded.
		reloadCodes();
	}

	/**
	 * Rebuilds all fourteen public IrKey fields from keyCodes. Every IrKey gets the same fixed
	 * arguments 100 and 37920, plus a CompressedIntCode around the array from repeatPattern, which
	 * is a new array on each call. The eleven names read here match the eleven each loader puts,
	 * so no lookup returns null with the shown tables.
	 */
	private void reloadCodes() {
		// The power pattern has 24 values, so with longRepeat it becomes 24 * 18 = 432 values.
		powerPrimary = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("power"), longRepeat)), 37920);
		homePrimary = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("home"), longRepeat)), 37920);
		okPrimary = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("ok"), longRepeat)), 37920);

		// The short set uses shortRepeat, so the same 24-value power pattern becomes 24 * 7 = 168
		// values. Home and ok also appear in both sets, built from the same map entries.
		powerSecondary = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("power"), shortRepeat)), 37920);
		leftKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("left"), shortRepeat)), 37920);
		rightKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("right"), shortRepeat)), 37920);
		upKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("up"), shortRepeat)), 37920);
		downKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("down"), shortRepeat)), 37920);
		okKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("ok"), shortRepeat)), 37920);
		menuKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("menu"), shortRepeat)), 37920);
		homeKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("home"), shortRepeat)), 37920);
		backKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("back"), shortRepeat)), 37920);
		volAddKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("volAdd"), shortRepeat)), 37920);
		volSubKey = new IrKey(100, new CompressedIntCode(
				repeatPattern(keyCodes.get("volSub"), shortRepeat)), 37920);

	}

	/**
	 * Returns a new array holding repeat back-to-back copies of pattern, with copy i starting at
	 * index i * patternLength. For example, {a, b} with repeat 3 gives {a, b, a, b, a, b}. A
	 * repeat of zero or an empty pattern gives an empty array. A negative repeat with a non-empty
	 * pattern makes the allocation throw NegativeArraySizeException, and a null pattern throws on
	 * the length read.
	 */
	private static int[] repeatPattern(int[] pattern, int repeat) {
		int patternLength = pattern.length;
		int[] result = new int[patternLength * repeat];
		for (int i = 0; i < repeat; i++) {
			for (int j = 0; j < patternLength; j++) {
				result[i * patternLength + j] = pattern[j];
			}
		}
		return result;

	}

	/**
	 * Long-repeat keys set by reloadCodes. They are public and not final, so callers read them
	 * directly and can also overwrite them.
	 */
	public IrKey powerPrimary;
	public IrKey homePrimary;
	public IrKey okPrimary;

	/**
	 * Short-repeat keys from the same reloadCodes pass. powerSecondary holds the power pattern
	 * seven times, where powerPrimary holds it eighteen times.
	 */
	public IrKey powerSecondary;
	public IrKey leftKey;
	public IrKey rightKey;
	public IrKey upKey;
	public IrKey downKey;
	public IrKey okKey;
	public IrKey menuKey;
	public IrKey homeKey;
	public IrKey backKey;
	public IrKey volAddKey;
	public IrKey volSubKey;

	private static List<String> keyNames() {
		return null;
	}

	/**
	 * Table for the cancro, libra and aqua device names. It puts eleven patterns, one for each
	 * name reloadCodes reads.
	 */
	private void loadAquaTable() {
		int[] okTimings = { 998, 560, 560, 1065, 560, 560, 560, 855, 560,
				1065, 560, 560, 560, 560, 560, 1400, 560, 855, 560, 560, 560,
				1400, 560, 12527 };

		// Across the four tables each key keeps the same last value: 10763 for power, 13997 for
		// up, and 12527 or 13115 for the rest. The tables differ only in the earlier values.
		keyCodes.put("power", new int[] { 998, 560, 560, 560, 560, 1400, 560,
				1400, 560, 560, 560, 1400, 560, 560, 560, 1400, 560, 560, 560,
				1400, 560, 1400, 560, 10763 });
		keyCodes.put("home", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 13115 });
		keyCodes.put("ok", new int[] { 998, 560, 560, 1065, 560, 560, 560, 855,
				560, 1065, 560, 560, 560, 560, 560, 1400, 560, 855, 560, 560,
				560, 1400, 560, 12527 });

		keyCodes.put("left", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 1065, 560, 1400, 560,
				855, 560, 855, 560, 12527 });
		keyCodes.put("right", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 1400, 560, 560, 560,
				560, 560, 1065, 560, 13115 });
		keyCodes.put("up", new int[] { 998, 560, 560, 1065, 560, 560, 560, 855,
				560, 1065, 560, 560, 560, 560, 560, 855, 560, 855, 560, 1065,
				560, 1400, 560, 13997 });

		keyCodes.put("down", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 855, 560, 1065, 560,
				1065, 560, 560, 560, 13115 });
		keyCodes.put("menu", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 855, 560, 560, 560,
				1065, 560, 1065, 560, 13115 });
		keyCodes.put("back", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 855, 560, 1400, 560,
				1065, 560, 855, 560, 12527 });
		keyCodes.put("volAdd", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 1400, 560, 1065, 560,
				560, 560, 560, 560, 13115 });
		keyCodes.put("volSub", new int[] { 998, 560, 560, 1065, 560, 560, 560,
				855, 560, 1065, 560, 560, 560, 560, 560, 1400, 560, 1400, 560,
				560, 560, 855, 560, 12527 });

	}

	/**
	 * Table for the gemini and natrium device names. It uses the same eleven names and closing
	 * values as the other tables, and its earlier values vary slightly from entry to entry instead
	 * of repeating a few fixed numbers.
	 */
	private void loadGeminiTable() {
		keyCodes.put("power", new int[] { 995, 538, 588, 538, 558, 1400, 588,
				1400, 558, 538, 588, 1400, 588, 538, 588, 1400, 558, 548, 588,
				1400, 568, 1400, 588, 10763 });
		keyCodes.put("home", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 1146, 558, 548, 588,
				842, 568, 1146, 588, 13115 });
		keyCodes.put("ok", new int[] { 995, 538, 588, 1166, 558, 538, 588, 862,
				558, 1146, 588, 548, 558, 538, 588, 1400, 558, 842, 588, 548,
				568, 1400, 588, 12527 });

		keyCodes.put("left", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 1146, 558, 1400, 588,
				842, 568, 842, 588, 12527 });
		keyCodes.put("right", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 1400, 558, 548, 588,
				548, 568, 1146, 588, 13115 });
		keyCodes.put("up", new int[] { 995, 538, 588, 1166, 558, 538, 588, 862,
				558, 1146, 588, 548, 558, 538, 588, 842, 558, 842, 588, 1146,
				568, 1400, 588, 13997 });

		keyCodes.put("down", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 842, 558, 1126, 588,
				1146, 568, 538, 588, 13115 });
		keyCodes.put("menu", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 842, 558, 548, 588,
				1146, 568, 1146, 588, 13115 });
		keyCodes.put("back", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 842, 558, 1400, 588,
				1146, 568, 842, 588, 12527 });
		keyCodes.put("volAdd", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 1400, 558, 1146, 588,
				548, 568, 538, 588, 13115 });
		keyCodes.put("volSub", new int[] { 995, 538, 588, 1166, 558, 538, 588,
				862, 558, 1146, 588, 548, 558, 538, 588, 1400, 558, 1400, 588,
				548, 568, 842, 588, 12527 });

	}

	/**
	 * Fallback table for any device name the constructor does not match. Its values are slightly
	 * longer than the aqua table's at the same positions, for example 1009 against 998 first and
	 * 588 against 560.
	 */
	private void loadDefaultTable() {
		keyCodes.put("power", new int[] { 1009, 588, 588, 588, 588, 1470, 588,
				1470, 588, 588, 588, 1470, 588, 588, 588, 1470, 588, 588, 588,
				1470, 588, 1470, 588, 10763 });
		keyCodes.put("home", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 13115 });
		keyCodes.put("ok", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1470, 588, 882, 588,
				588, 588, 1470, 588, 12527 });

		keyCodes.put("left", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1176, 588, 1470, 588,
				882, 588, 882, 588, 12527 });
		keyCodes.put("right", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1470, 588, 588, 588,
				588, 588, 1176, 588, 13115 });
		keyCodes.put("up", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 882, 588, 882, 588,
				1176, 588, 1470, 588, 13997 });

		keyCodes.put("down", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 882, 588, 1176, 588,
				1176, 588, 588, 588, 13115 });
		keyCodes.put("menu", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 882, 588, 588, 588,
				1176, 588, 1176, 588, 13115 });
		keyCodes.put("back", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 882, 588, 1470, 588,
				1176, 588, 882, 588, 12527 });
		keyCodes.put("volAdd", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1470, 588, 1176, 588,
				588, 588, 588, 588, 13115 });
		keyCodes.put("volSub", new int[] { 1009, 588, 588, 1176, 588, 588, 588,
				882, 588, 1176, 588, 588, 588, 588, 588, 1470, 588, 1470, 588,
				588, 588, 882, 588, 12527 });
	}

	/**
	 * Table used only for the scorpio device name. Like the gemini table, its values vary per
	 * entry, and even the opening values differ between the power pattern and the others.
	 */
	private void loadScorpioTable() {
		keyCodes.put("power", new int[] { 1009, 558, 558, 558, 568, 1430, 558,
				1420, 588, 558, 558, 1420, 588, 558, 558, 1420, 588, 558, 558,
				1420, 588, 1430, 558, 10763 });
		keyCodes.put("home", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 1116, 588, 568, 548,
				842, 588, 1146, 568, 13115 });
		keyCodes.put("ok", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 558, 1420, 578, 862, 568,
				538, 588, 1430, 548, 12527 });

		keyCodes.put("left", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 1116, 578, 1440, 548,
				800, 568, 842, 548, 12527 });
		keyCodes.put("right", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 1420, 578, 568, 548,
				538, 568, 1146, 548, 13115 });
		keyCodes.put("up", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 832, 578, 862, 548,
				1126, 578, 1440, 548, 13997 });

		keyCodes.put("down", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 832, 578, 1146, 548,
				1116, 578, 568, 548, 13115 });
		keyCodes.put("menu", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 832, 578, 558, 558,
				1116, 578, 1166, 558, 13115 });
		keyCodes.put("back", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 842, 588, 1420, 548,
				1116, 588, 842, 548, 12527 });
		keyCodes.put("volAdd", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 1420, 578, 1146, 558,
				538, 578, 568, 558, 13115 });
		keyCodes.put("volSub", new int[] { 1000, 568, 548, 1126, 568, 568, 548,
				832, 568, 1146, 548, 548, 568, 568, 548, 1420, 578, 1470, 558,
				538, 578, 862, 558, 12527 });
	}

	/**
	 * Private accessors that return the field as reloadCodes or a later direct assignment to the
	 * public field left it.
	 */
	private IrKey getPowerSecondary() {
		return powerSecondary;
	}

	private IrKey getPowerPrimary() {
		return powerPrimary;
	}

	private IrKey getOkPrimary() {
		return okPrimary;
	}

	private IrKey getHomePrimary() {
		return homePrimary;
	}

	private IrKey getLeftKey() {
		return leftKey;
	}

	private IrKey getRightKey() {
		return rightKey;
	}

	private IrKey getUpKey() {
		return upKey;
	}

	private IrKey getDownKey() {
		return downKey;
	}

	private IrKey getOkKey() {
		return okKey;
	}

	private IrKey getMenuKey() {
		return menuKey;
	}

	private IrKey getHomeKey() {
		return homeKey;
	}

	private IrKey getBackKey() {
		return backKey;
	}

	private IrKey getVolAddKey() {
		return volAddKey;
	}

	private IrKey getVolSubKey() {
		return volSubKey;
	}
}
