/*
 * Gson model of a remote control: id, name, gap and length, a string-to-string key map, toggle-bit
 * settings from snake_case keys, and the protocol as both a number and a name.
 */
package co.ralderia.sensy.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class RemoteControlData {
    
    public int id;
    public int gap, length;
    public String name;
    
    public Map<String, String> keys = new HashMap<>();
    
    @SerializedName("toggle_bit")
    public boolean toggleBit;
    @SerializedName("toggle_mask")
    public String toggleMask;
    
    public int protocol;
    public String protocolName;
}
