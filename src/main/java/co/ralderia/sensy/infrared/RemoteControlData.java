/*
 * Holds one remote's protocol, timing gap and key table as public mutable fields, with from
 * converting an API array into these local objects.
 */
package co.ralderia.sensy.infrared;

import java.util.HashMap;
import java.util.Map;

/**
 * This is the local version of remotecontroldata,
 * copied from the API's remote control data.
 */
public class RemoteControlData {
    public int id;
    public String name;
    public int protocol;
    public int length;
    public int gap;
    public String protocolName;
    /**
     * from replaces this default with the API object's own map reference, so both share one map.
     */
    public Map<String, String> keys = new HashMap<String, String>();
    public boolean toggleBit;
    public String toggleMask;

    /**
     * Keeps the input's length and order; each field is assigned directly from the matching API
     * entry.
     */
    public static RemoteControlData[] from(co.ralderia.sensy.api.data.RemoteControlData[] remotes) {
        RemoteControlData[] result = new RemoteControlData[remotes.length];
        for(int i = 0; i < remotes.length; i++) {
            result[i] = new RemoteControlData();
            result[i].id = remotes[i].id;
            result[i].name = remotes[i].name;
            result[i].protocol = remotes[i].protocol;
            result[i].length = remotes[i].length;
            result[i].gap = remotes[i].gap;
            result[i].protocolName = remotes[i].protocolName;
            result[i].keys = remotes[i].keys;
            result[i].toggleBit = remotes[i].toggleBit;
            result[i].toggleMask = remotes[i].toggleMask;
        }

        return result;
    }
}
