package com.acremote.ir.data;

import java.util.HashMap;

/**
 * Stand-in for the AC vendor SDK's IR data holder (not served by any registry): the function keys of an
 * air-conditioner code set as the code server lists them.
 */
public class AcIrData {

    /** One extra function of the air conditioner: its id, key name, label and per-state codes. */
    public static class FunctionKey {
        public int fid;
        public String fkey;
        public String label;
        public HashMap<Integer, String> exts;
    }
}
