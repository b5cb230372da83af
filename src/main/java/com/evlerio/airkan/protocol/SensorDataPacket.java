/*
 * Serialises one sensor reading as a big-endian record: sensor type and accuracy as ints, the
 * timestamp as a long, then each value as a float, 16 + 4n bytes for n values. getData writes this
 * record into data, and parse reads it back into the fields.
 */
package com.evlerio.airkan.protocol;

import android.util.Log;

import com.evlerio.airkan.common.SensorData;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public final class SensorDataPacket extends DataPacket {
    public static final String TAG = "SensorData";
    public int sensorType = 0;
    public int accuracy = 0;
    public long timestamp = 0;
    public float[] values = null;

    public SensorDataPacket() {
        super();
    }

    public SensorDataPacket(SensorData sensorData) {
        super();
        this.sensorType = sensorData.sensorType;
        this.accuracy = sensorData.accuracy;
        this.timestamp = sensorData.timestamp;
        // Keeps the same array object as sensorData, so later changes to that array show up in
        // this packet.
        this.values = sensorData.values;
    }

    private void getData() {
        // values must not be null here; three values give a 28-byte buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocate(16 + 4 * this.values.length);
        ((Buffer) byteBuffer).clear();
        byteBuffer.putInt(this.sensorType);
        byteBuffer.putInt(this.accuracy);
        byteBuffer.putLong(this.timestamp);
        for (float value: this.values) {
            byteBuffer.putFloat(value);
        }
        ((Buffer) byteBuffer).flip();

        // After flip, the limit equals the number of bytes written, which is the whole allocation.
        data = new byte[byteBuffer.limit()];
        byteBuffer.get(data, 0, byteBuffer.limit());
    }

    public final int parse(byte[] data) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);
        ((Buffer) byteBuffer).clear();
        try {
            this.sensorType = byteBuffer.getInt();
            this.accuracy = byteBuffer.getInt();
            this.timestamp = byteBuffer.getLong();
            // Trailing bytes that do not fill a whole float are ignored, so 26 bytes give 2
            // values.
            this.values = new float[(data.length - 16) / 4];
            for (int i = 0; i < this.values.length; i++) {
                this.values[i] = byteBuffer.getFloat();
            }
        } catch (BufferUnderflowException e) {
            Log.e(TAG, "Invalid SensorData!");
            e.printStackTrace();
            return -1;
        }
        return 0;
    }
}
