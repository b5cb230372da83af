/*
 * Forwards device sensor readings as UDP datagrams to a configurable host and port. start() copies
 * the current settings into the active fields and starts SensorWorkerThread, which opens a
 * DatagramSocket, resolves the host and runs a Looper; the start then registers the sensor
 * listeners. Every send is posted to the Handler on that Looper. onSensorChanged collects events
 * and, once a batch is full, turns them into one packet posted to that Handler. stop() unregisters
 * the listeners and posts the socket close and Looper quit to the same Handler, so sends queued
 * earlier run before the socket closes.
 */
package com.evlerio.phone.remotecontroller;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evlerio.airkan.common.ProtocolVersion;
import com.evlerio.airkan.common.SensorData;
import com.evlerio.remotecontroller.packet.SensorDataPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SensorMappingManager implements SensorEventListener {

    //protocol
    private static final String TAG = "SensorMappingManager";
    /**
     * Its versionNumber is written as the first int of every datagram.
     */
    private static ProtocolVersion PROTOCOL = new ProtocolVersion(0x01000000, "Sensor Mapping Protocol Version 1.0");

    private SensorWorkerThread workerThread = null;
    /**
     * Volatile because the worker thread sets it while start() spins on it from the calling
     * thread.
     */
    private volatile Handler handler = null;
    private SensorManager sensorManager = null;
    private volatile AtomicBoolean running = new AtomicBoolean(false);
    private DatagramSocket socket = null;

    private byte[] packetBuffer = null;
    private ArrayList<SensorData> pendingEvents = new ArrayList<SensorData>();
    // New datas
    private String    host = "127.0.0.1";
    /**
     * Defaults to the game delay rate and five sensor types, also restored by resetDefaults().
     */
    private int       delayType = SensorManager.SENSOR_DELAY_GAME;
    private int[]     sensorTypes = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE};
    // Active configurations
    private String    activeHost = null;
    /**
     * Filled from the settable fields by snapshotConfig() at each start, so setters called while
     * running only take effect at the next start.
     */
    private int       activeDelayType;
    private int[]     activeSensorTypes = null;
    private int       activeBatchSize;
    private boolean   activeIncludeTimestamp;
    private int       activePort;

    private InetAddress address = null;
    /**
     * Batch size: the number of events collected before one datagram is sent; setSensorCount
     * accepts 1 to 9.
     */
    private int sensorCount = 4;
    private boolean includeTimestamp = true;
    private int port = 6092;


    /**
     *Worker Thread for single-threaded handler
     *
     */
    public final class SensorWorkerThread extends Thread {
        @Override
        public final void run() {
            // Gives the worker its own Looper for the Handler that carries sends and the final
            // close.
            Looper.prepare();
            try {
                socket = new DatagramSocket();
            } catch (SocketException e) {
                e.printStackTrace();
                return;
            }
            try {
                // Resolves the host captured at start; if this fails the thread ends without a
                // handler, which start() detects.
                address =InetAddress.getByName(activeHost);
            } catch (UnknownHostException e) {
                e.printStackTrace();
                return;
            }
            // set only once the worker can send, so a failed start leaves no handler of it
            handler = new Handler(Looper.myLooper());
            // Blocks here, running posted sends until stop() posts the quit.
            Looper.loop();
        }
    }

    /**
     * Constructor
     * @param context Android context
     */
    public SensorMappingManager(Context context) {
        // Without a context sensorManager stays null, and sensor registration and removal then do
        // nothing.
        if (context != null) {
            sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        } else {
            Log.e(TAG, "Init sensor manager failed!");
        }
    }

    /**
     * Accepts only the four SensorManager delay constants; any other value is logged and the
     * previous type kept.
     */
    private void setDelayType(int delayType) {
        switch (delayType) {
        case SensorManager.SENSOR_DELAY_FASTEST:
            this.delayType = SensorManager.SENSOR_DELAY_FASTEST;
            break;
        case SensorManager.SENSOR_DELAY_GAME:
            this.delayType = SensorManager.SENSOR_DELAY_GAME;
            break;
        case SensorManager.SENSOR_DELAY_UI:
            this.delayType = SensorManager.SENSOR_DELAY_UI;
            break;
        case SensorManager.SENSOR_DELAY_NORMAL:
            this.delayType = SensorManager.SENSOR_DELAY_NORMAL;
            break;
        default:
            Log.e(TAG, "Set sensor delay type failed!");
        }
    }

    private void setSensorTypes(int[] types) {
        if (types != null) {
            sensorTypes = types;
        }
    }

    private void setSensorCount(int count) {
        // For example 0 or 10 are logged and ignored, leaving the previous size.
        if (count > 0 && count < 10) {
            sensorCount = count;
        } else {
            Log.e(TAG, "Set packet sensor number failed!");
        }
    }

    private static ProtocolVersion getProtocol() {
        return PROTOCOL;
    }

    private void setPort(int port) {
        this.port = port;
    }

    /**
     * Restores the same values as the field initializers.
     */
    private void resetDefaults() {
        delayType = SensorManager.SENSOR_DELAY_GAME;
        sensorCount = 4;
        includeTimestamp = true;
        port = 6092;
        host = "127.0.0.1";
        sensorTypes =  new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_GRAVITY, Sensor.TYPE_GYROSCOPE};
    }

    /**
     * Set target host
     * @param host target server host
     */
    public final void setTargetHost(String host){
        this.host = host;
    }

    private int getDelayType(){
        return delayType;
    }

    private int getSensorCount(){
        return sensorCount;
    }

    private int[] getSensorTypes(){
        return sensorTypes;
    }

    private boolean isIncludeTimestamp(){
        return includeTimestamp;
    }

    /**
     * Set add timestamp or not
     * @param includeTimestamp true for include, false for exclude
     */
    public final void setIncludeTimestamp(boolean includeTimestamp){
        this.includeTimestamp = includeTimestamp;
    }

    private String getTargetHost(){
        return host;
    }

    private int getPort() {
        return port;
    }

    // snapshot user settings at each start
    private void snapshotConfig() {
        // Reads each settable field once, so the active values stay fixed for this run.
        activeDelayType = delayType;
        activeBatchSize = sensorCount;
        activeIncludeTimestamp = includeTimestamp;
        activePort = port;
        activeHost = host;
        activeSensorTypes = sensorTypes;
    }


    private void registerSensors() {
        // Register sensor listeners

        if (sensorManager != null) {
            // Registers once per type in activeSensorTypes at activeDelayType, so each chosen
            // sensor feeds onSensorChanged.
            for (int i : activeSensorTypes) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(i),
                        activeDelayType);
            }
        }
    }
    private void unregisterSensors() {
        if (sensorManager != null) {
            // Uses the same active list as registration, so the sensors registered at start are
            // the ones removed, whatever setters ran since.
            for (int i : activeSensorTypes) {
                sensorManager.unregisterListener(this,
                        sensorManager.getDefaultSensor(i));
            }
        }
    }

    /**
     * Start sensor mapping
     */
    public final void start() {

        if (workerThread == null) {

            // Must come before the worker starts, because the worker resolves activeHost.
            snapshotConfig();

            workerThread = new SensorWorkerThread();
            workerThread.start();
            // wait for the worker's own handler, which stop() and the sensor events post to; a
            // worker that could not open its socket or find the host ends without one
            while (workerThread.isAlive() && (handler == null || handler.getLooper().getThread() != workerThread)) {
                Thread.yield();
            }
            // The worker ended without making its handler, so the manager stays stopped and a
            // later start() can try again.
            if (handler == null || handler.getLooper().getThread() != workerThread) {
                workerThread = null;
                return;
            }
            // Set before registering, so the first full batch is sent.
            running.set(true);
            registerSensors();
        }
    }

    /**
     * Stop sensor mapping
     */
    public final void stop() {
        if (workerThread != null) {

            // Listeners are removed and running cleared before the close is posted; sends posted
            // earlier still run first, because the Handler queue keeps posting order.
            unregisterSensors();

            running.set(false);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    socket.close();
                    socket = null;
                    handler.getLooper().quit();
                }
            });
            // Clearing it lets a later start() build a new worker and socket.
            workerThread = null;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        new StringBuilder("Sensor ").append(sensor.getType()).append("'s accuracy changed");
    }

    @Override
    public final synchronized void onSensorChanged(SensorEvent event) {

        // Synchronized, so only one thread at a time adds to and empties the batch; every event is
        // added, and the flag below only decides when a batch is sent.
        pendingEvents.add(new SensorData(event, activeIncludeTimestamp));
        // Send sensor data packet to server
        if (running.get() && pendingEvents.size() >= activeBatchSize) {
            SensorDataPacket packet = new SensorDataPacket();
            int versionNumber = PROTOCOL.versionNumber;
            ArrayList<SensorData> items = pendingEvents;
            // Layout is int version, int item count, then per item an int length and that many
            // bytes; four items of four values each take 8 + 4 × 36 = 152 bytes of this 1024-byte
            // buffer.
            ByteBuffer buffer = ByteBuffer.allocate(1024);
            buffer.clear();
            buffer.putInt(versionNumber);
            buffer.putInt(items.size());

            // Put sensor data into the buffer
            for (SensorData item : items) {
                ByteBuffer timeBuffer;
                com.evlerio.airkan.protocol.SensorDataPacket subPacket = new com.evlerio.airkan.protocol.SensorDataPacket(item);

                // Set buffer
                timeBuffer = ByteBuffer.allocate(4 * subPacket.values.length + 16);
                timeBuffer.clear();
                timeBuffer.putInt(subPacket.sensorType);
                timeBuffer.putInt(subPacket.accuracy);
                timeBuffer.putLong(subPacket.timestamp);

                float[] arr = subPacket.values;
                for (float f : arr) {
                    timeBuffer.putFloat(f);
                }
                timeBuffer.flip();
                subPacket.data = new byte[timeBuffer.limit()];
                timeBuffer.get(subPacket.data, 0, timeBuffer.limit());

                buffer.putInt(subPacket.data.length);
                buffer.put(subPacket.data);
            }
            buffer.flip();
            packet.data = new byte[buffer.limit()];
            buffer.get(packet.data, 0, buffer.limit());
            packetBuffer = packet.data;
            // Uses the address the worker resolved and the port captured at start.
            final DatagramPacket datagram = new DatagramPacket(
                    packetBuffer,
                    packetBuffer.length,
                    address,
                    activePort);
            if (handler != null) {
                // The network send runs on the worker's Looper, not on the thread delivering
                // sensor events.
                handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            socket.send(datagram);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            packetBuffer = null;
            // Clearing after posting does not affect the send, because the datagram holds its own
            // byte array built above.
            pendingEvents.clear();
        }
    }

}
