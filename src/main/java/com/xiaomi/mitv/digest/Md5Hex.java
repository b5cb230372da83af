package com.xiaomi.mitv.digest;

import java.security.MessageDigest;

public final class Md5Hex {
    /**
     * Get hex string of the MD5[128-bit] digest of bytes.
     */
    public static String md5Hex(byte[] bytes) {
        byte[] digest = md5(bytes);
        return toHex(digest);
    }

    /**
     * Get the MD5[128-bit] digest bytes, or null.
     */
    private static byte[] md5(byte[] bytes) {
        try {
            if (bytes != null) {
                MessageDigest instance = MessageDigest.getInstance("MD5");
                instance.reset();
                instance.update(bytes);
                return instance.digest();
            }
        } catch (Exception e) {
            // Nothing to handle, just return null.
        }
        return null;
    }

    /**
     * Get hex string of the bytes.
     */
    private static String toHex(byte[] bytes) {
        if (bytes == null)
            return "";

        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff maps a signed byte to 0..255, e.g. -1 becomes "ff". The padding turns 10 into
            // "0a", so each byte gives exactly two characters.
            String hex = Integer.toHexString(b & 0xff);
            while (hex.length() < 2) {
                hex = "0" + hex;
            }
            buf.append(hex);
        }

        return buf.toString();
    }
}
