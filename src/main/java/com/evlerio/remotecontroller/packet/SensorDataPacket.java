/*
 * Serializes a list of sensor readings into a versioned byte stream and reads such a stream back
 * into sensorEvents. The stream is a version int and a count int, then for each reading a 4-byte
 * length followed by that many bytes holding type, accuracy, timestamp and values. Both directions
 * use ByteBuffer's default big-endian order.
 */
package com.evlerio.remotecontroller.packet;

import android.util.Log;

import com.evlerio.airkan.common.SensorData;
import com.evlerio.airkan.protocol.DataPacket;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public final class SensorDataPacket extends DataPacket {
    public static final String tag = "SensorDataPacket";
    /**
     * Filled by decodeSensorData, which clears it before reading the first record.
     */
    public ArrayList<com.evlerio.airkan.protocol.SensorDataPacket> sensorEvents = new ArrayList<com.evlerio.airkan.protocol.SensorDataPacket>();
    /**
     * Starting capacity of the encode buffer, which grows whenever a record would not fit.
     */
    private static final int bufferSize = 1024;
    /**
     * Always returns 0 and leaves the encoded stream in data; an empty list still yields the 8
     * bytes of version and count.
     */
    private int encodeSensorData(int version, ArrayList<SensorData> sensorDatas) {
        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        ((Buffer) buffer).clear();
        int number = sensorDatas.size();

        buffer.putInt(version);
        buffer.putInt(number);

        for (SensorData sensorData : sensorDatas) {
            com.evlerio.airkan.protocol.SensorDataPacket sensorDataPacket = new com.evlerio.airkan.protocol.SensorDataPacket(sensorData);
            // Each record is 16 fixed bytes plus 4 per value, so a reading with 3 values takes 28
            // bytes.
            ByteBuffer sensorBuffer = ByteBuffer.allocate(4 * 1 + 4 * 1 + 8 * 1 + 4 * sensorDataPacket.values.length);
            ((Buffer) sensorBuffer).clear();

            sensorBuffer.putInt(sensorDataPacket.sensorType);
            sensorBuffer.putInt(sensorDataPacket.accuracy);
            sensorBuffer.putLong(sensorDataPacket.timestamp);
            for (float value : sensorDataPacket.values) {
                sensorBuffer.putFloat(value);
            }

            ((Buffer) sensorBuffer).flip();
            sensorDataPacket.data = new byte[sensorBuffer.limit()];
            sensorBuffer.get(sensorDataPacket.data, 0, sensorBuffer.limit());

            // When the next length prefix and record do not fit, the buffer grows to twice its
            // capacity, or to the exact size needed if that is larger, and the bytes already
            // written are copied across.
            if (buffer.remaining() < 4 + sensorDataPacket.data.length) {
                ByteBuffer bigger = ByteBuffer.allocate(Math.max(buffer.capacity() * 2, buffer.position() + 4 + sensorDataPacket.data.length));
                ((Buffer) buffer).flip();
                bigger.put(buffer);
                buffer = bigger;
            }
            buffer.putInt(sensorDataPacket.data.length);
            buffer.put(sensorDataPacket.data);
        }
        ((Buffer) buffer).flip();

        data = new byte[buffer.limit()];
        buffer.get(data, 0, buffer.limit());
        return 0;
    }

    /**
     * Returns 0 once every record has been read, otherwise -1.
     */
    private int decodeSensorData(int version, byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        int tmpVersion = -1;
        int number = -1;

        ((Buffer) buffer).clear();

        try {
            tmpVersion = buffer.getInt();
        } catch (BufferUnderflowException bue) {
            Log.e(tag, "Invalid SensorDataPacket!");
            return -1;
        }
        // A stream written in a newer version than the caller accepts is refused.
        if (version < tmpVersion) {
            return -1;
        }

        switch (tmpVersion) {
        case 1:
        case 0x01000000:
            try {
                number = buffer.getInt();

                // A count of zero or less fails with -1 and leaves sensorEvents unchanged.
                if (number <= 0) {
                    Log.e(tag, "SensorEvent number in SensorEventPacket invalid!");
                    break;
                }

                sensorEvents.clear();

                for (int index = 0; index < number; ++index) {
                    int packetSize = buffer.getInt();

                    // A record length of zero or less aborts decoding, keeping any records already
                    // added.
                    if (packetSize <= 0) {
                        Log.e(tag, "SensorEventData length invalid!");
                        return -1;
                    }

                    byte[] tmpData = new byte[packetSize];
                    buffer.get(tmpData, 0, packetSize);
                    com.evlerio.airkan.protocol.SensorDataPacket tmpSensorPkt = new com.evlerio.airkan.protocol.SensorDataPacket();
                    // Each record's bytes are handed to the protocol-level packet, which does the
                    // field decoding.
                    tmpSensorPkt.parse(tmpData);
                    sensorEvents.add(tmpSensorPkt);
                }

                return 0;
            } catch (IndexOutOfBoundsException iob) {
                iob.printStackTrace();
            } catch (BufferUnderflowException bue) {
                bue.printStackTrace();
            }
            break;
        default:
            Log.e(tag, "Version invalid!");
            break;
        }

        return -1;
    }
}
