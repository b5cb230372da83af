/*
 * Turns JSON match responses into KeyMatch lists and into an IrKeyNavigator tree. The public
 * getMatchData unwraps the "data" array and hands it to the private overload, which builds one
 * KeyMatch per element and fills its key list through DKMatchLookup or ZipMatchParser, chosen by
 * the vendor's action code. getMatchTree reads the node records into a SparseArray keyed by node
 * index, and it reuses the private overload for the "others" array. No state is kept between
 * calls; failures are printed and become null results or skipped elements.
 */
package com.xiaomi.mitv.phone.remotecontroller.ir.dk.model;

import android.util.Log;
import android.util.SparseArray;

import com.xiaomi.mitv.phone.remotecontroller.ir.dk.DKMatchLookup;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrKeyNavigator;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.IrNode;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote.KeyMatch;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.IrKey;
import com.xiaomi.mitv.phone.remotecontroller.ir.code.RawCode;
import com.xiaomi.mitv.phone.remotecontroller.ir.remote2.ZipMatchParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DKDataParser {
    public static final String TAG = "DataParser";

    /**
     * Builds one KeyMatch per array element that has a non-empty "key" object. Returns null for a
     * null array and an empty list for an empty one. Each element is parsed in its own try block,
     * so a missing "key" or "_id" only drops that element and logs its index.
     */
    private static List<KeyMatch> getMatchData(int deviceType, JSONArray data) {
        if (data == null)
            return null;

        List<KeyMatch> result = new ArrayList<KeyMatch>();

        for (int i = 0, c = data.length(); i < c; i++) {
            try {
                JSONObject subData = data.getJSONObject(i);
                JSONObject keysData = subData.getJSONObject("key");
                if (keysData != null && keysData.length() != 0) {

                    KeyMatch match = new KeyMatch(deviceType);
                    // -1 marks an element without frequency and is passed to the lookup unchanged.
                    int frequency = -1;
                    if (subData.has("frequency")) {
                        frequency = subData.getInt("frequency");
                    }

                    match.label = subData.getString("_id");

                    String vendor = "";
                    if (subData.has("source")) {
                        vendor = subData.getString("source");
                    }
                    // Maps the "source" string to its action code through VENDOR_ARRAY. The loop
                    // does not stop at a hit, so if several entries share the string, the last one
                    // wins. With no source or no hit, action keeps the value KeyMatch(deviceType)
                    // gave it.
                    for (int vendorInx = 0; vendorInx < VendorCommon.VENDOR_ARRAY.size(); vendorInx++) {
                        if (vendor.equals(VendorCommon.VENDOR_ARRAY.valueAt(vendorInx))) {
                            match.action = VendorCommon.VENDOR_ARRAY.keyAt(vendorInx);
                        }
                    }

                    List<IrKey> entries;
                    // Action codes 0, 1003, 1004 and 1005 go through DKMatchLookup and 1001
                    // through ZipMatchParser; any other code leaves entries null, so the element
                    // is only logged.
                    switch (match.action) {
                        case 0:
                        case 1003:
                        case 1004:
                        case 1005:
                            int lpInOneOffset = 0;
                            // The offset is the last "_"-separated part of the match id
                            if (deviceType == DKDeviceType.DK_DEVICE_TYPE_AC
                                    && 1004 == match.action) {
                                // Only DK_DEVICE_TYPE_AC matches with action 1004 use an offset;
                                // for example the id abc_3 gives 3. A non-numeric tail throws, and
                                // the element is skipped.
                                String ids[] = match.label.split("_");
                                lpInOneOffset = Integer.valueOf(ids[ids.length - 1]);
                            }
                            entries = DKMatchLookup.getInstance().lookup(deviceType, keysData, frequency, match.action, lpInOneOffset);
                            break;
                        case 1001:
                            entries = ZipMatchParser.parseKeyList(deviceType, keysData);
                            break;
                        default:
                            entries = null;
                            Log.e(TAG, "vendor false: " + i);
                            break;
                    }
                    // A match whose lookup returned null is dropped, so every match in the result
                    // has a key list.
                    if (entries != null) {
                        match.entries = entries;
                        result.add(match);
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e(TAG, "Exception: " + i);
            }
        }

        return result;
    }

    /**
     * Returns null when the response is null or its "data" entry is missing or not an array;
     * getJSONArray then throws, and the exception is only printed.
     */
    public static List<KeyMatch> getMatchData(int deviceType, JSONObject response) {
        if (response == null)
            return null;

        List<KeyMatch> result = null;
        JSONArray data = null;
        try {
            data = response.getJSONArray("data");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (data != null) {
            result = getMatchData(deviceType, data);
        }
        return result;
    }

    /**
     * Returns null when the response or its "data" entry is missing. The navigator is created
     * before the first read that can throw, so after a later exception the caller still gets a
     * navigator, filled only up to the failing field.
     */
    public static IrKeyNavigator getMatchTree(int deviceType, JSONObject response) {
        if (response == null || !response.has("data"))
            return null;

        IrKeyNavigator result = null;
        try {
            JSONObject data = response.getJSONObject("data");
            result = new IrKeyNavigator();

            if (data.has("is_prunning_key")) {
                // optBoolean yields false when the value cannot be read as a boolean.
                result.isPrunningKey = data.optBoolean("is_prunning_key");
            }
            if (data.has("tree")) {
                JSONObject tree = data.getJSONObject("tree");
                if (tree.has("device")) {
                    result.deviceId = tree.getInt("device");
                }
                if (tree.has("brand")) {
                    result.brandId = tree.getInt("brand");
                }
                if (tree.has("entrys")) {
                    result.entryCount = tree.getInt("entrys");
                }
                if (tree.has("root_index")) {
                    result.rootIndex = tree.getInt("root_index");
                }
                if (tree.has("version")) {
                    result.version = tree.getInt("version");
                }
                if (tree.has("nodes")) {
                    JSONArray nodes = tree.getJSONArray("nodes");
                    SparseArray<IrNode> nodeArray = new SparseArray<>();
                    for (int i = 0; i < nodes.length(); i++) {
                        JSONObject nodeJSON = nodes.getJSONObject(i);
                        IrNode node = new IrNode();
                        // index is required; a node without it throws and ends parsing of the
                        // whole tree.
                        node.index = nodeJSON.getInt("index");
                        if (nodeJSON.has("parent_index")) {
                            node.parentIndex = nodeJSON.getInt("parent_index");
                        }
                        if (nodeJSON.has("children_index")) {
                            JSONArray indexArray = nodeJSON.getJSONArray("children_index");
                            List<Integer> childrenIndex = new ArrayList<>();
                            for (int j = 0; j < indexArray.length(); j++) {
                                childrenIndex.add(indexArray.getInt(j));
                            }
                            node.childIndexes = childrenIndex;
                        }
                        if (nodeJSON.has("level")) {
                            node.level = nodeJSON.getInt("level");
                        }
                        // A fresh KeyMatch per node, attached as node.label only when the node
                        // carries ir_zip_key.
                        final KeyMatch keyMatch = new KeyMatch(deviceType);
                        if (nodeJSON.has("ir_zip_key")) {
                            String keyset = nodeJSON.getString("ir_zip_key");

                            // A zipped key also needs frequency, or getInt throws and the tree
                            // parse stops.
                            final IrKey irKey = new IrKey(102,
                                    new RawCode(keyset),
                                    nodeJSON.getInt("frequency"));

                            if (nodeJSON.has("ir_zip_key_r")) {
                                irKey.reverseCode = new RawCode(nodeJSON.getString("ir_zip_key_r"));
                            }

                            if (nodeJSON.has("keyid")) {
                                irKey.name = nodeJSON.getString("keyid");
                            }

                            final List<IrKey> irKeys = new ArrayList<>();
                            irKeys.add(irKey);
                            keyMatch.entries = irKeys;
                            keyMatch.action = 0;
                            node.label = keyMatch;
                        }
                        // Runs after the ir_zip_key step but writes to the same KeyMatch object,
                        // so the first keyset id still appears on node.label. Without ir_zip_key,
                        // the label goes on an object that is then dropped.
                        if (nodeJSON.has("keysetids")) {
                            JSONArray keysetids = nodeJSON.getJSONArray("keysetids");
                            List<String> ids = new ArrayList<>();
                            for (int j = 0; j < keysetids.length(); j++) {
                                ids.add(keysetids.getString(j));
                            }
                            // An empty "keysetids" array leaves the names and the label unset.
                            if (ids.size() > 0) {
                                keyMatch.label = ids.get(0);
                                node.names = ids;
                            }
                        }
                        // SparseArray.put replaces, so a later node with the same index overwrites
                        // an earlier one.
                        nodeArray.put(node.index, node);
                    }
                    if (nodeArray.size() > 0) {
                        result.nodes = nodeArray;
                    }
                }
            }
            if (data.has("others")) {
                // Uses the same per-element rules as getMatchData, so bad extra matches are
                // skipped without failing the tree.
                result.extraKeys = getMatchData(deviceType, data.getJSONArray("others"));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }
}
