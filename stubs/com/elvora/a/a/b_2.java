package com.elvora.a.a;

/**
 * Stand-in for the QuickSet SDK's token-file codec (vendor code, not served). The token stays
 * hidden: this decodes nothing and gives no token, so no QuickSet session is opened here.
 */
public final class b_2 {
    private b_2() {
    }

    public static byte[] a(byte[] data) {
        return null;
    }
}
