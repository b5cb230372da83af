package com.elvora.a.b;

/**
 * Stand-in for the QuickSet SDK's session-token encoder (vendor code, not served). It makes no
 * token: the result is empty.
 */
public final class a_2 {
    public byte[] a(byte[] token) {
        return new byte[0];
    }
}
