/*
 * Snapshots an Android sensor event into plain fields, copying its values into a fresh array so
 * the snapshot does not depend on the event object afterwards.
 */
package com.evlerio.airkan.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

public final class SensorData {

    private static final long formatVersion = 1;

    public int      sensorType;
    public long     timestamp;
    public int      accuracy;
    public float[]  values;

    public SensorData(SensorEvent event, boolean isAdjustXAndY) {
        sensorType  = event.sensor.getType();
        timestamp   = event.timestamp;
        accuracy    = event.accuracy;

        values = new float[event.values.length];
        System.arraycopy(event.values, 0, values, 0, event.values.length);

        // For the listed motion and orientation types, turns the x-y pair a quarter turn: x
        // becomes minus the old y and y becomes the old x. So (3, 4, z) becomes (-4, 3, z), while
        // other axes and all other sensor types keep their raw values.
        if (isAdjustXAndY == true) {
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                case Sensor.TYPE_GRAVITY:
                case Sensor.TYPE_LINEAR_ACCELERATION:
                case Sensor.TYPE_GYROSCOPE:
                case Sensor.TYPE_MAGNETIC_FIELD:
                case Sensor.TYPE_ROTATION_VECTOR:
                case Sensor.TYPE_ORIENTATION:
                    values[0] = -event.values[1];
                    values[1] = event.values[0];
                    break;
                case Sensor.TYPE_LIGHT:
                default:
                    break;
            }
        }

    }
}
