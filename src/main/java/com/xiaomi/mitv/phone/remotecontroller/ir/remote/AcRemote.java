/*
 * Builds a remote profile from the JSON object stored under "ac", and keeps that object so toJson
 * can write it back. loadJson reads the frequency, the numbered extra codes, the function-key
 * entries under "888888" and kk_id. When asked, it feeds them to a KKACManagerV2 and captures two
 * IrKey codes: "MC" before a power toggle and "off" after it. buildKeySet repeats that second
 * stage on fields already loaded. PARSER turns an adapter object into a loaded AcRemote without
 * the key stage.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.remote;

import com.acremote.ir.data.AcIrData;
import com.hzy.tvmao.KKACManagerV2;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.CompressedIntCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.profiles.BasicProfile;
import com.xiaomi.mitv.phone.remotecontroller.utils.KeyLabelUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AcRemote implements RemoteProfile {

    public static final String KK_TYPE_KEY = "kk_type";
    public static final String FREQUENCY_KEY = "frequency";
    public static final String EXTS_KEY = "exts";
    public static final String ENTRIES_KEY = "888888";
    public static final String KK_ID_KEY = "kk_id";
    /**
     * A null adapter or one without "ac" yields an empty AcRemote with default frequency and no
     * codes. If fetching "ac" throws, the exception is printed and loadJson gets null, which also
     * leaves the remote empty. enableKK is false here, so keySet stays null after parsing.
     */
    public static final RemoteProfile.JsonParser<AcRemote> PARSER = new RemoteProfile.JsonParser() {
        private static AcRemote parseAc(JSONObject adapter) {
            AcRemote acRemote = new AcRemote();
            if (adapter != null && adapter.has("ac")) {
                JSONObject acObject = null;
                try {
                    acObject = adapter.getJSONObject("ac");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                acRemote.loadJson(acObject, false);
            }

            return acRemote;
        }

        @Override
        public final Object parse(JSONObject adapter) {
            return parseAc(adapter);
        }
    };
    /**
     * Holds the "MC" and "off" keys; null until loadJson runs with enableKK true or buildKeySet
     * runs, and set back to null when there are no extra codes.
     */
    public BasicProfile keySet;
    /**
     * Raw "ac" object from the last loadJson call, stored even when a kk_type other than 2 makes
     * loadJson stop early.
     */
    private JSONObject json = null;
    /**
     * Extra codes keyed by their numeric JSON names, without the "888888" entry; null when there
     * is no "exts" object, which makes key building clear keySet.
     */
    public HashMap<Integer, String> extraCodes = null;
    public ArrayList<AcIrData.FunctionKey> fidEntries = null;
    public int kkId = 0;
    /**
     * Used for both built keys unless the JSON has "frequency"; for example, "frequency": 40000
     * gives both IrKeys 40000.
     */
    public int frequency = 38000;

    public AcRemote() {
        super();
    }

    private static List<String> getKeyNames() {
        return null;
    }

    private void setKkId(int kkId) {
        this.kkId = kkId;
    }

    private HashMap<Integer, String> getExtraCodes() {
        return this.extraCodes;
    }

    private List<AcIrData.FunctionKey> getFidEntries() {
        return this.fidEntries;
    }

    private int getKkId() {
        return this.kkId;
    }

    private int getFrequency() {
        return this.frequency;
    }

    /**
     * The order matters: init, an empty state string, onResume, a fixed power state and target
     * model, a first capture, one toggle, a second capture, then onPause. The only step between
     * the two captures is changePowerState, so the two codes differ only by that toggle.
     */
    private void buildKeySet() {
        if (this.extraCodes == null) {
            this.keySet = null;
        } else {
            this.keySet = new BasicProfile();
            KKACManagerV2 kkACManager = new KKACManagerV2();
            kkACManager.initIRData(this.kkId, this.extraCodes, this.fidEntries);
            kkACManager.setACStateV2FromString("");
            kkACManager.onResume();

            try {
                // A power state of 1 is toggled away before the first capture.
                if (kkACManager.getPowerState() == 1) {
                    kkACManager.changePowerState();
                }

                // Target model 0 is used when present, otherwise 2. Any exception in this block is
                // printed and skipped, so both keys are still built from whatever state the
                // manager is in.
                if (kkACManager.isContainsTargetModel(0)) {
                    kkACManager.changeACTargetModel(0);
                } else {
                    kkACManager.changeACTargetModel(2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            CompressedIntCode code = new CompressedIntCode(kkACManager.getACIRPatternIntArray());
            // Both keys use id 100 and this.frequency; only their names and patterns differ.
            IrKey onKey = new IrKey(100, code, this.frequency);
            onKey.name = "MC";
            this.keySet.onCode = onKey;
            kkACManager.changePowerState();
            code = new CompressedIntCode(kkACManager.getACIRPatternIntArray());
            IrKey offKey = new IrKey(100, code, this.frequency);
            offKey.name = "off";
            this.keySet.offCode = offKey;
            kkACManager.onPause();
        }
    }

    /**
     * Returns the on key, then the off key; keySet must already be built.
     */
    private List<IrKey> getKeys() {
        List<IrKey> acRemoteKeyList = new ArrayList<IrKey>();
        acRemoteKeyList.add(this.keySet.onCode);
        acRemoteKeyList.add(this.keySet.offCode);
        return acRemoteKeyList;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject acRemoteAdapter = new JSONObject();
        if(this.json != null) {
            acRemoteAdapter.put("ac", this.json);
        }
        return acRemoteAdapter;
    }

    /**
     * A kk_type other than 2 returns at once and skips the key stage too. A JSONException stops
     * parsing where it happened; the key stage still runs on whatever was read.
     */
    public final void loadJson(JSONObject acRemoteAdapter, boolean enableKK) {
        this.json = acRemoteAdapter;
        if(this.json != null) {
            try {
                if(this.json.has(KK_TYPE_KEY) && this.json.getInt(KK_TYPE_KEY) != 2) {
                    return;
                }

                if(this.json.has(FREQUENCY_KEY)) {
                    this.frequency = this.json.getInt(FREQUENCY_KEY);
                }

                if(this.json.has(EXTS_KEY)) {
                    this.extraCodes = new HashMap<>();
                    JSONObject jExtraCodes = this.json.getJSONObject(EXTS_KEY);
                    JSONArray names = jExtraCodes.names();

                    // For example, {"1":"A","888888":[...]} gives extraCodes {1:"A"}. A name that
                    // Integer.parseInt can't read throws NumberFormatException out of this method,
                    // because only JSONException is caught.
                    for(int i = 0; names != null && i < names.length(); ++i) {
                        String nameI = names.getString(i);
                        if(nameI != null && nameI.equals(ENTRIES_KEY)) {
                            continue;
                        }

                        String codeValue = jExtraCodes.getString(nameI);
                        this.extraCodes.put(Integer.parseInt(nameI), codeValue);
                    }

                    // Each element needs "fid" and "fkey". Its label is the translated fkey, and
                    // its own optional "exts" is read into a numeric-keyed map; without it, exts
                    // is an empty map.
                    if(jExtraCodes.has(ENTRIES_KEY)) {
                        this.fidEntries = new ArrayList<>();
                        JSONArray jFidEntries = jExtraCodes.getJSONArray(ENTRIES_KEY);

                        for(int i = 0; i < jFidEntries.length(); ++i) {
                            AcIrData.FunctionKey entry = new AcIrData.FunctionKey();
                            entry.fid = ((JSONObject)jFidEntries.get(i)).getInt("fid");
                            entry.fkey = ((JSONObject)jFidEntries.get(i)).getString("fkey");
                            entry.label = KeyLabelUtils.translate(entry.fkey);
                            entry.exts = new HashMap<>();
                            if(((JSONObject)jFidEntries.get(i)).has(EXTS_KEY)) {
                                JSONObject jEntryExts = ((JSONObject)jFidEntries.get(i)).getJSONObject(EXTS_KEY);
                                HashMap<Integer, String> entryExts = new HashMap<>();
                                Iterator<String> keys = jEntryExts.keys();
                                while(true) {
                                    if(!keys.hasNext()) {
                                        break;
                                    }

                                    String nexti = keys.next();
                                    entryExts.put(Integer.parseInt(nexti), jEntryExts.getString(nexti));
                                }

                                entry.exts = entryExts;
                            }

                            this.fidEntries.add(entry);
                        }
                    }
                }

                // Parsed from a string, so "kk_id":"123" gives 123; without the member, kkId stays
                // 0.
                if(this.json.has(KK_ID_KEY)) {
                    String kkId = this.json.getString(KK_ID_KEY);
                    if(kkId != null) {
                        this.kkId = Integer.parseInt(kkId);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(enableKK) {
            if(this.extraCodes == null) {
                this.keySet = null;
            } else {
                this.keySet = new BasicProfile();
                KKACManagerV2 kkACManager = new KKACManagerV2();
                kkACManager.initIRData(this.kkId, this.extraCodes, this.fidEntries);
                kkACManager.setACStateV2FromString("");
                kkACManager.onResume();

                try {
                    if(kkACManager.getPowerState() == 1) {
                        kkACManager.changePowerState();
                    }

                    if (kkACManager.isContainsTargetModel(0))
                        kkACManager.changeACTargetModel(0);
                    else
                        kkACManager.changeACTargetModel(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CompressedIntCode code = new CompressedIntCode(kkACManager.getACIRPatternIntArray());
                IrKey onKey = new IrKey(100, code, this.frequency);
                onKey.name = "MC";
                this.keySet.onCode = onKey;
                kkACManager.changePowerState();
                code = new CompressedIntCode(kkACManager.getACIRPatternIntArray());
                IrKey offKey = new IrKey(100, code, this.frequency);
                offKey.name = "off";
                this.keySet.offCode = offKey;
                kkACManager.onPause();
            }
        }
    }
}
