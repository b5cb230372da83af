/*
 * Carries three ints encoded as 12 bytes, each big-endian, in the order value1, value2, value3.
 * The three-argument constructor and getData fill data from the fields, and parse fills the fields
 * from exactly 12 bytes.
 */
package com.evlerio.airkan.protocol;

import android.util.Log;

public final class RpControlData extends DataPacket {
    private static final String TAG = "RPControlData";
    public int value1 = 0;
    public int value2 = 0;
    public int value3 = 0;

    public RpControlData() {
    }

    public RpControlData(int value1, int value2, int value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;

        // For values 1, 2 and 3 this gives 00 00 00 01 00 00 00 02 00 00 00 03.
        data = ByteUtils.concat(ByteUtils.intToBytes(this.value1),
                ByteUtils.intToBytes(this.value2),
                ByteUtils.intToBytes(this.value3));
    }

    private int parse(byte[] data) {
        // Any other size is rejected before a field changes, so the fields are never partly
        // updated.
        if (data.length != 12) {
            Log.w(TAG, "Parse RP control data failed.");
            return -1;
        }

        byte[] tempData = new byte[4];
        System.arraycopy(data, 0, tempData, 0, 4);
        this.value1 = ByteUtils.bytesToInt(tempData);

        tempData = new byte[4];
        System.arraycopy(data, 4, tempData, 0, 4);
        this.value2 = ByteUtils.bytesToInt(tempData);

        tempData = new byte[4];
        System.arraycopy(data, 8, tempData, 0, 4);
        this.value3 = ByteUtils.bytesToInt(tempData);

        return 0;
    }

    private void getData() {
        data = ByteUtils.concat(ByteUtils.intToBytes(this.value1),
                ByteUtils.intToBytes(this.value2),
                ByteUtils.intToBytes(this.value3));
    }

    private int getValue1() {
        return this.value1;
    }

    private int getValue2() {
        return this.value2;
    }

    private int getValue3() {
        return this.value3;
    }
}
