/*
 * Packs a JSON string and a binary payload into one byte array, with a DividerConfig marking where
 * the text ends, and splits such arrays back apart. pack writes the UTF-8 text bytes first and
 * then the payload, and records the text length as the divider with offset 0. unpack and
 * unpackRange take the bytes from offset up to divider as the text part and pass them through
 * Base64Util.encode. They return everything after divider as the payload. unpack accepts only the
 * ORIGINAL type, and it turns null or empty input or a null config into a (null, empty) pair.
 */
package com.xiaomi.mitv.social.core.protocol;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.xiaomi.mitv.digest.Base64Util;

import java.io.UnsupportedEncodingException;

public final class DataParser {
    private static final String CHARSET = "UTF-8";
    private static final String TAG = "DataParse";

    DataParser() {
    }

    /**
     * Returns null when the type is not ORIGINAL or the divider and offset are out of range.
     * Callers can tell that apart from the (null, empty) pair returned for missing input.
     */
    private static final Pair<String, byte[]> unpack(byte[] encoded, DividerConfig config) {
        Pair result = null;

        if (encoded != null && encoded.length != 0 && config != null) {
            switch (config.type) {
                case ORIGINAL: {
                    // Requires 0 <= offset <= divider <= encoded.length so both copies stay in
                    // bounds. Example: 10 bytes with offset 0 and divider 4 give a 4-byte text
                    // slice and a 6-byte payload made of bytes 4 to 9.
                    if (config.divider >= 0 && config.divider <= encoded.length
                            && config.offset >= 0 && config.offset <= config.divider) {
                        int end = config.offset;
                        int length = config.divider - config.offset;

                        byte[] str_content = new byte[length];
                        System.arraycopy(encoded, end, str_content, 0, str_content.length);
                        end += str_content.length;

                        String jsonOrBase64 = Base64Util.encode(str_content);
                        byte[] dataPart = new byte[encoded.length - end];

                        // When divider equals the length, the payload is a zero-length array, not
                        // null.
                        if (end < encoded.length) {
                            System.arraycopy(encoded, end, dataPart, 0, dataPart.length);
                        }

                        result = new Pair(jsonOrBase64, dataPart);
                    }
                    break;
                }
            }
        } else {
            result = new Pair(null, new byte[0]);
        }

        return result;
    }

    /**
     * Same split as the ORIGINAL case of unpack, but without the type check or the null and empty
     * guards, so encoded and config must be non-null.
     */
    private static final Pair<String, byte[]> unpackRange(byte[] encoded, DividerConfig config) {
        Pair result = null;

        if (config.divider >= 0 && config.divider <= encoded.length
                && config.offset >= 0 && config.offset <= config.divider) {
            int end = config.offset;
            int length = config.divider - config.offset;

            byte[] str_content = new byte[length];
            System.arraycopy(encoded, end, str_content, 0, str_content.length);
            end += str_content.length;

            String json = Base64Util.encode(str_content);
            byte[] dataPart = new byte[encoded.length - end];

            if (end < encoded.length) {
                System.arraycopy(encoded, end, dataPart, 0, dataPart.length);
            }

            result = new Pair(json, dataPart);
        }

        return result;
    }

    public static final Pair<DividerConfig, byte[]> pack(String jsonText, byte[] dataContent) {
        Pair ret;
        byte[] temp = null;
        DividerConfig config;

        ret = null;

        // Null or empty text adds no bytes. An encoding failure is logged and also treated as no
        // text.
        if (!TextUtils.isEmpty(jsonText)) {
            try {
                temp = jsonText.getBytes(CHARSET);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // abandon it
                Log.w(TAG, "result encoding failed");
            }
        }

        int contentLen = temp != null ? temp.length : 0;

        if (dataContent == null) {
            dataContent = new byte[0];
        }

        // With neither text nor payload, the pair holds a null config and an empty array rather
        // than a zero divider.
        if (contentLen == 0 && dataContent.length == 0) {
            ret = new Pair(null, dataContent);

        } else {
            byte[] contentBytes = new byte[contentLen + dataContent.length];

            int start = 0;
            if (temp != null) {
                System.arraycopy(temp, 0, contentBytes, start, temp.length);
                start += temp.length;
            }

            System.arraycopy(dataContent, 0, contentBytes, start, dataContent.length);

            // The divider is the byte count of the text, not its character count. For example "é"
            // followed by 3 payload bytes gives divider 2 and a 5-byte array.
            config = new DividerConfig(contentLen);
            ret = new Pair<DividerConfig, byte[]>(config, contentBytes);
        }

        return ret;
    }
}
