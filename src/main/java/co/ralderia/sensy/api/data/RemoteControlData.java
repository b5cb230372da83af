package co.ralderia.sensy.api.data;

import com.google.a.a.c_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote description with timing values, protocol and key map. keys starts empty rather than null,
 * so it is usable with no keys.
 */
public class RemoteControlData {
    
    public int id;
    public int gap, length;
    public String name;
    
    public Map<String, String> keys = new HashMap<>();
    
    @c_2(a = "toggle_bit")
    public boolean toggleBit;
    @c_2(a = "toggle_mask")
    public String toggleMask;
    
    public int protocol;
    public String protocolName;
}
