package com.hzy.tvmao.ir.ac;

/**
 * Stand-in for the AC vendor SDK's state constants (not served by any registry).
 */
public class ACStateV2 {

    /** The up-down vane keys: fixed position or swing. */
    public enum UDWindDirectKey {
        UDDIRECT_KEY_FIX,
        UDDIRECT_KEY_SWING
    }

    /** What the vane of a model can do. */
    public enum UDWindDirectType {
        UDDIRECT_ONLY_FIX,
        UDDIRECT_ONLY_SWING,
        UDDIRECT_FULL
    }
}
