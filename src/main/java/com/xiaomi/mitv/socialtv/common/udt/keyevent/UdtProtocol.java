/*
 * Encodes key events as three bytes, a type byte followed by a two-byte value from
 * TypeUtil.short2bytes, and decodes them back through the byte-array constructor of KeyEvent.
 */
package com.xiaomi.mitv.socialtv.common.udt.keyevent;

import android.util.Log;

import com.xiaomi.mitv.socialtv.common.utils.TypeUtil;

public final class UdtProtocol {
    private static final String TAG = "UDTProtocol";
    public static final byte VERSION = 0;

    public static final class KeyEvent implements Encodable {
        public static final byte NO_TYPE = -1;
        private byte type = NO_TYPE;
        private short value = 0;

        private KeyEvent(byte type, short value) {
            this.type = type;
            this.value = value;
        }

        private KeyEvent(byte[] data) {
            // Input that is null or not exactly 3 bytes long is only logged and leaves the event
            // at NO_TYPE with value 0, with no exception.
            if (data == null || data.length != 3) {
                Log.e(TAG, "read to keyevent udtprotocol failed");
            } else {
                this.type = data[0];

                byte[] value_b = new byte[2];
                System.arraycopy(data, 1, value_b, 0, 2);
                this.value = TypeUtil.bytes2short(value_b);
            }
        }

        private byte getType() {
            return this.type;
        }

        private short getValue() {
            return value;
        }

        @Override
        public byte[] encode() {
            // The layout matches the decoding constructor: type at index 0 and the value at
            // indexes 1 and 2.
            byte[] data = new byte[1 + 2];
            data[0] = this.type;

            // save key value
            byte[] value_b = TypeUtil.short2bytes(value);
            System.arraycopy(value_b, 0, data, 1, value_b.length);

            return data;
        }

    }

    public interface Encodable {
        public byte[] encode();
    }

}
