/*
 * Holds a fixed-length bit string parsed from hex or wrapped from a BitSet, with bit 0 as the most
 * significant kept bit; take and getBytes read it back as big-endian numbers.
 */
package co.ralderia.sensy.infrared.jit;

import java.util.BitSet;

public final class BitString {
    private BitSet data;
    private int length;

    public BitString(String str, int length) {
        parse(str, length);
    }

    public BitString(BitSet bitSet, int length) {
        this.data = bitSet;
        this.length = length;
    }

    /**
     * Keeps only the low ceil(length / 8) bytes of hex, cutting extra leading digits or padding
     * with '0'.
     */
    private void parse(String str, int length) {
        this.length = length;
        int byteNums = length / 8;
        if (length % 8 > 0) {
            byteNums ++;
        }
        String data = str;
        if (data.startsWith("0x") || data.startsWith("0X")) {
            data = data.substring(2);
        }
        if (data.length() > byteNums * 2) {
            data = data.substring(data.length() - byteNums * 2);
        }
        if (data.length() < byteNums * 2) {
            int numZeros = byteNums * 2 - data.length();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < numZeros; ++ i) {
                sb.append('0');
            }
            sb.append(data);
            data = sb.toString();
        }
        if (data.length() > byteNums) {
            data = data.substring(data.length() - byteNums * 2);
        }
        this.data = new BitSet(length);
        // shift is the count of padding bits atop the first byte: "0x15" with length 5 is
        // 00010101, shift 3, so bits 0..4 become 1,0,1,0,1.
        int shift = byteNums * 8 - length;
        int index = 0;
        for (int i = 0; i < data.length(); i += 2) {
            byte b = (byte) (Byte.parseByte(data.substring(i, i + 1), 16) << 4 | Byte.parseByte(data.substring(i + 1, i + 2), 16));
            for (int j = 7; j >= 0; -- j) {
                int pos = (7 - j) + index * 8;
                if (pos >= shift) {
                    boolean isSet = (((1 << j) & b) != 0);
                    this.data.set(pos - shift, isSet);
                }
            }
            ++ index;
        }
    }

    public final BitSet getBitset() { return data; }

    /**
     * Fills bytes from the right, so a short group lands in byte 0: length 12 gives take(4, 12)
     * for byte 1, then take(0, 4) for byte 0.
     */
    public final byte[] getBytes() {
        byte[] bytes = new byte[(length % 8 != 0) ? (length / 8 + 1) : (length / 8)];
        for (int index = bytes.length - 1, end = length; index >= 0; -- index) {
            int pos = Math.max(end - 8, 0);
            bytes[index] = (byte) take(pos, end);
            end = pos;
        }
        return bytes;
    }

    public final int getLength() { return length; }

    /**
     * Reads bits [start, end) as an integer, first bit most significant: bits 1,0,1 give 5.
     */
    public final int take(int start, int end) {
        BitSet result = data.get(start, end);
        int ret = 0;
        for (int i = 0, n = end - start; i < n; ++ i) {
            ret <<= 1;
            ret |= result.get(i) ? 1 : 0;
        }
        return ret;
    }
}
