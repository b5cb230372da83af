/*
 * Holds the infrared keys of an air-conditioner remote, set one at a time through its public
 * setters, and writes them out as a single JSON object. Power on and off are single keys. Fan
 * speed, temperature, swing and mode are arrays whose slots line up with the public name arrays,
 * and toJson turns each array into a nested object keyed by those names. A missing or wrongly
 * sized part never makes toJson throw: the problem is logged and that part is left out.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.keymap;

import android.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;

public final class AirConditionerRemote implements RemoteProfile {
	private static final String FAN_SPEEDS_KEY = "fanSpeeds";
	public static final String[] FAN_SPEEDS = new String[]{"high", "medium", "low", "auto"};
	private static final String LOG_TAG = "AirIRModule";
	private static final String MODES_KEY = "modes";
	public static final String[] MODES = new String[]{"auto", "cold", "warm", "dry", "wind"};
	private static final String OFF_KEY = "off";
	private static final String ON_KEY = "on";
	private static final String SWINGS_KEY = "swings";
	public static final String[] SWINGS = new String[]{"up-down", "left-right"};
	private static final String TEMPERATURES_KEY = "temperatures";
	/**
	 * Fifteen labels, one for each whole degree from 16 to 30, so a temperature button array must
	 * have exactly 15 slots for toJson to write it.
	 */
	public static final String[] TEMPERATURES = new String[]{"16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30"};
	// Button arrays are indexed like the matching name arrays above.
	private IrKey[] fanSpeedButtons;
	private IrKey[] modeButtons;
	private IrKey offKey;
	private IrKey onKey;
	private IrKey[] swingButtons;
	private IrKey[] temperatureButtons;

	private IrKey getOnKey() {
		return this.onKey;
	}

	public void setOnKey(IrKey key) {
		this.onKey = key;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to its slots show up
	 * in the next toJson call.
	 */
	public void setFanSpeedButtons(IrKey[] keys) {
		this.fanSpeedButtons = keys;
	}

	private IrKey getOffKey() {
		return this.offKey;
	}

	public void setOffKey(IrKey key) {
		this.offKey = key;
	}

	public void setTemperatureButtons(IrKey[] keys) {
		this.temperatureButtons = keys;
	}

	public void setSwingButtons(IrKey[] keys) {
		this.swingButtons = keys;
	}

	private IrKey[] getFanSpeedButtons() {
		return this.fanSpeedButtons;
	}

	private IrKey[] getTemperatureButtons() {
		return this.temperatureButtons;
	}

	public void setModeButtons(IrKey[] keys) {
		this.modeButtons = keys;
	}

	private IrKey[] getSwingButtons() {
		return this.swingButtons;
	}

	private IrKey[] getModeButtons() {
		return this.modeButtons;
	}

	private static List<String> getKeyNames() {
		return null;
	}

	@Override
	public final JSONObject toJson() throws JSONException {
		int i;
		JSONObject retVal = new JSONObject();
		// A missing on or off key is only logged, and the rest of the object is still built.
		if (this.onKey != null) {
			retVal.put(ON_KEY, this.onKey.toJson());
		} else {
			Log.e("AirIRModule", "on invalid");
		}
		if (this.offKey != null) {
			retVal.put(OFF_KEY, this.offKey.toJson());
		} else {
			Log.e("AirIRModule", "off invalid");
		}
		// A group is written only when its array exists and has exactly as many slots as its name
		// array. Otherwise the whole group is dropped; for example, a 14-slot temperature array
		// produces no temperatures entry at all.
		if (this.fanSpeedButtons == null || this.fanSpeedButtons.length != FAN_SPEEDS.length) {
			Log.e("AirIRModule", "fanSpeeds invalid");
		} else {
			JSONObject fanSpeedJson = new JSONObject();
			for (i = 0; i < FAN_SPEEDS.length; i++) {
				// Null slots are skipped rather than rejected, so the nested object can hold fewer
				// names than FAN_SPEEDS, or none, and is still added.
				if (this.fanSpeedButtons[i] != null) {
					fanSpeedJson.put(FAN_SPEEDS[i], this.fanSpeedButtons[i].toJson());
				}
			}
			retVal.put(FAN_SPEEDS_KEY, fanSpeedJson);
		}
		if (this.temperatureButtons == null || this.temperatureButtons.length != TEMPERATURES.length) {
			Log.e("AirIRModule", "temperatures invalid");
		} else {
			JSONObject temperatureJson = new JSONObject();
			for (i = 0; i < TEMPERATURES.length; i++) {
				if (this.temperatureButtons[i] != null) {
					// Slot i is written under TEMPERATURES[i], so slot 0 goes under "16" and slot
					// 14 under "30".
					temperatureJson.put(TEMPERATURES[i], this.temperatureButtons[i].toJson());
				}
			}
			retVal.put(TEMPERATURES_KEY, temperatureJson);
		}
		if (this.swingButtons == null || this.swingButtons.length != SWINGS.length) {
			Log.e("AirIRModule", "swings invalid");
		} else {
			JSONObject swingJson = new JSONObject();
			for (i = 0; i < SWINGS.length; i++) {
				if (this.swingButtons[i] != null) {
					swingJson.put(SWINGS[i], this.swingButtons[i].toJson());
				}
			}
			retVal.put(SWINGS_KEY, swingJson);
		}
		if (this.modeButtons == null || this.modeButtons.length != MODES.length) {
			Log.e("AirIRModule", "modes invalid");
		} else {
			JSONObject modeJson = new JSONObject();
			for (i = 0; i < MODES.length; i++) {
				if (this.modeButtons[i] != null) {
					modeJson.put(MODES[i], this.modeButtons[i].toJson());
				}
			}
			retVal.put(MODES_KEY, modeJson);
		}
		return retVal;
	}
}
