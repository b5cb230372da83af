package com.e.a.transport;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the remote-access transport library's id helper (not served by any registry): turns
 * an account name into the user parameter of the remote server's query strings, as the hex of its
 * UTF-8 bytes in reverse order (URL-safe, no escaping needed).
 */
public final class DeviceIdUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private DeviceIdUtil() {
    }

    public static String toReversedHex(String name) {
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder(bytes.length * 2);
        for (int i = bytes.length - 1; i >= 0; i--) {
            out.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return out.toString();
    }
}
