/*
 * Turns a JSON object of infrared key codes into a remote model (parseData) or a flat list of
 * IrKey (parseDataList). Category 3 is treated as an air conditioner: device id 1004 goes through
 * buildPacket into an AcRemote, and any other id goes through parseAcRemote into fixed on, off,
 * cool and heat slots. Every other category maps each JSON name to an IrKey via parseSignal. Names
 * ending in "_r" are never keys of their own, because parseSignal reads them as the reverse code
 * of their base name. Each public parse call first stores its frequency argument in a field that
 * the helpers read.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk;

import static com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey.KEY_AC_SIMPLE_OFF;
import static com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.ControlKey.KEY_AC_SIMPLE_ON;

import android.util.Log;

import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.RawCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.AcProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.KeyMapProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AcRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.AirConditionerRemote;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.RemoteProfile;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.VendorRemote;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DKMatchLookup {

	private final String[] digits = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" };

	/**
	 * Fifteen suffixes, 16C to 30C. A suffix's index is the column it fills in coolCodes[0] and
	 * hotCodes[0], so 22C lands at index 6.
	 */
	private static final String[] celsiusSuffixes = { "16C", "17C", "18C", "19C", "20C", "21C", "22C", "23C", "24C", "25C", "26C",
			"27C", "28C", "29C", "30C"};

	/**
	 * Joined with a suffix to form a key name: coolOnPrefix plus "22C" is "on_MC_SA_WA_22C". The
	 * middle parts follow the mode, speed and wind codes in ControlKey.
	 */
	private static final String heatOnPrefix = "on_MH_SA_WA_";
	private static final String coolOnPrefix = "on_MC_SA_WA_";

	/**
	 * Set by parseData and parseDataList before any helper runs. parseSignal gives it to each
	 * IrKey, and wrapExts writes it into the wrapped JSON.
	 */
	private int frequency;

	private static RawCode newSignal(String code) {
		return new RawCode(code);
	}

	private KeyMapProfile parseKeys(JSONObject data) {

		KeyMapProfile profile = new KeyMapProfile();

		Iterator<?> keys = data.keys();
		while (keys.hasNext()) {
			String currentDynamicKey = keys.next().toString();
			if (currentDynamicKey.endsWith("_r")) {
				continue;
			}
			profile.addKey(currentDynamicKey, parseSignal(data, currentDynamicKey));
		}

		return profile;
	}

	/**
	 * Returns null when p has no entry named code, or when reading it throws JSONException.
	 * Otherwise the IrKey carries the current frequency and the name code, plus the code + "_r"
	 * entry as its reverse code when that entry exists.
	 */
	private IrKey parseSignal(JSONObject p, String code) {
		IrKey sig = null;
		if (p.has(code)) {
			try {
				sig = new IrKey(102, newSignal(p.getString(code)), frequency);
				if (p.has(code + "_r")) {
					sig.reverseCode = newSignal(p.getString(code + "_r"));
				}
				sig.name = code;
			} catch (JSONException e) {
				e.printStackTrace();
				sig = null;
			}
		}
		return sig;
	}

	private VendorRemote parseIndexedRemote(JSONObject data, int vendorID) {

		VendorRemote profile = new VendorRemote(vendorID);

		KeyMapProfile keyMapProfile = new KeyMapProfile();

		Iterator<?> keys = data.keys();
		while (keys.hasNext()) {
			String currentDynamicKey = keys.next().toString();
			if (currentDynamicKey.endsWith("_r")) {
				continue;
			}
			IrKey signal = parseSignal(data, currentDynamicKey);
			keyMapProfile.addKey(currentDynamicKey, signal);
		}
		profile.keyMap = keyMapProfile;
		return profile;
	}

	public static DKMatchLookup create() {
		return new DKMatchLookup();
	}

	/**
	 * Needs both "301" and "302" in kkcode; otherwise it logs and returns null. The whole object,
	 * not just those two entries, is wrapped by wrapExts and passed to loadJson.
	 */
	private AcRemote buildPacket(JSONObject kkcode, int kkid) {
		AcRemote remote = null;
		if (kkcode != null && kkcode.has("301") && kkcode.has("302")) {
			remote = new AcRemote();
			remote.kkId = kkid;
			remote.loadJson(wrapExts(kkcode), true);
		} else {
			Log.e("DKIRDataFactory", "kkcode 2");
		}
		return remote;
	}

	/**
	 * Nests kkcodes under "exts" next to the current frequency, e.g. frequency 38000 gives
	 * {"frequency":38000,"exts":{...}}. Null input gives null.
	 */
	private JSONObject wrapExts(JSONObject kkcodes) {
		JSONObject jo = null;
		if (kkcodes != null) {
			jo = new JSONObject();
			try {
				jo.put("frequency", frequency);
				jo.put("exts", kkcodes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jo;
	}

	private AcProfile parseAcCode(JSONObject code) {

		AcProfile acProfile = new AcProfile();

		acProfile.onCode = parseSignal(code, KEY_AC_SIMPLE_ON);
		acProfile.offCode = parseSignal(code, KEY_AC_SIMPLE_OFF);

		for (int t = 0; t < celsiusSuffixes.length; ++t) {
			String keyName = coolOnPrefix + celsiusSuffixes[t];
			acProfile.coolCodes[0][t] = parseSignal(code, keyName);
		}
		for (int t = 0; t < celsiusSuffixes.length; ++t) {
			String keyName = heatOnPrefix + celsiusSuffixes[t];
			acProfile.hotCodes[0][t] = parseSignal(code, keyName);
		}
		return acProfile;
	}

	/**
	 * Reads only fixed names: simple on and off, then cool and heat at each temperature in row 0.
	 * A name missing from code leaves its slot null, so a remote is always returned even if every
	 * slot is null.
	 */
	private AirConditionerRemote parseAcRemote(JSONObject code) {
		AirConditionerRemote acRemote = new AirConditionerRemote();
		
		AcProfile acProfile = new AcProfile();

		acProfile.onCode = parseSignal(code, KEY_AC_SIMPLE_ON);
		acProfile.offCode = parseSignal(code, KEY_AC_SIMPLE_OFF);

		for (int t = 0; t < celsiusSuffixes.length; ++t) {
			String keyName = coolOnPrefix + celsiusSuffixes[t];
			acProfile.coolCodes[0][t] = parseSignal(code, keyName);
		}
		for (int t = 0; t < celsiusSuffixes.length; ++t) {
			String keyName = heatOnPrefix + celsiusSuffixes[t];
			acProfile.hotCodes[0][t] = parseSignal(code, keyName);
		}
		
		acRemote.airConditioner = acProfile;
		return acRemote;
	}
	
	/**
	 * Null or empty data returns null before frequency is touched. For category 3 with did 1004,
	 * the result is null when "301" or "302" is missing.
	 */
	public final RemoteProfile parseData(int category, JSONObject data, int f, int did) {

		RemoteProfile irProfile = null;
		
		if (data == null || data.length() == 0) {
			return irProfile;
		}
		frequency = f;
		switch (category) {
		case 3: // air conditioner
			if(did == 1004) {
				irProfile = buildPacket(data, 0);
			} else {
				irProfile = parseAcRemote(data);
			}
			break;

		default:
			VendorRemote vendorRemote = new VendorRemote(did);
			KeyMapProfile keyMapProfile = new KeyMapProfile();

			Iterator<?> keys = data.keys();
			while (keys.hasNext()) {
				String currentDynamicKey = keys.next().toString();
				// parseSignal already attaches reverse codes to their base name, so adding these
				// names here would list them twice.
				if (currentDynamicKey.endsWith("_r")) {
					continue;
				}
				IrKey signal = parseSignal(data, currentDynamicKey);
				keyMapProfile.addKey(currentDynamicKey, signal);
			}
			vendorRemote.keyMap = keyMapProfile;
			irProfile = vendorRemote;
			break;
		}
		return irProfile;
	}
	
	/**
	 * Null or empty data returns null, not an empty list. For did 1004 the list holds only the
	 * AcRemote's on and off codes, and it stays empty if buildPacket returns null. kkid is used
	 * only on that path.
	 */
	public final List<IrKey> parseDataList(int category, JSONObject data, int f, int did, int kkid) {
		List<IrKey> keys = null;
		
		if (data == null || data.length() == 0) {
			return keys;
		}
		frequency = f;
		keys = new ArrayList<IrKey>();
		if (category == 3) {
			if(did == 1004) {
				AcRemote remote = buildPacket(data, kkid);
				if (remote != null) {
					List<IrKey> aKey = new ArrayList<IrKey>();
					aKey.add(remote.keySet.onCode);
					aKey.add(remote.keySet.offCode);
					keys.addAll(aKey);
				}
				
			} else {
				AirConditionerRemote aRemote = parseAcRemote(data);
				keys.addAll(aRemote.buildKeyList());
			}
		} else {
			JSONArray arr;
			try {
				// If anything in this loop throws, the keys gathered so far are still returned.
				arr = data.names();
				
				for (int i = 0; i < arr.length(); i++) {
					String currentDynamicKey = arr.getString(i);
					if (currentDynamicKey.endsWith("_r")) {
						continue;
					}
					// A null from parseSignal is added as it is.
					keys.add(parseSignal(data, currentDynamicKey));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return keys;
	}

	/**
	 * getInstance hands out this one object, so all its callers share the frequency field.
	 */
	private static final DKMatchLookup INSTANCE = new DKMatchLookup();

	public static DKMatchLookup getInstance() {
		return INSTANCE;
	}

	/** parseData as the device list calls it. */
	public final RemoteProfile lookup(int category, JSONObject data, int f, int did) {
		return parseData(category, data, f, did);
	}

	/** The keys of the code set, for the match steps; null when the data give no remote. */
	public final List<IrKey> lookup(int category, JSONObject data, int f, int did, int offset) {
		// A VendorRemote yields its keyMap.keys field itself, and an AirConditionerRemote yields a
		// list from buildKeyList. Any other result, including null, gives null.
		RemoteProfile profile = parseData(category, data, f, did);
		if (profile instanceof VendorRemote) {
			return ((VendorRemote) profile).keyMap.keys;
		}
		if (profile instanceof AirConditionerRemote) {
			return ((AirConditionerRemote) profile).buildKeyList();
		}
		return null;
	}
}
