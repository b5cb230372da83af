/*
 * Streams microphone audio to a remote endpoint as control messages over a transmit manager. init
 * lazily starts one handler thread and, on it, replaces any earlier transmit manager, builds a
 * client for the given dotted host and tries to connect. release queues teardown on that same
 * thread, so init and release work runs in posting order. TransmitCallbacks records readiness and
 * sends a fixed control message once a connection exists. startSendThread then records 16 kHz mono
 * 16-bit PCM on its own thread and sends each chunk between start and stop markers until
 * stopSendThread clears its flag.
 */
package com.xiaomi.mitv.phone.remotecontroller.voice;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.xiaomi.milink.udt.api.TransmitManager;
import com.xiaomi.milink.udt.api.UDTClient;
import com.xiaomi.mitv.socialtv.common.PortConstants;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class VoiceManager {
    private static final String TAG = "VoiceManager";
    /**
     * Created lazily by init; all setup and teardown of the transmit manager run as posted
     * runnables on its single looper, so they run one after another.
     */
    HandlerThread handlerThread;
    Handler handler;
    /**
     * Set by the ready callback and cleared on re-init or release; init connects only if this is
     * already true when it checks, because the callback sets the flag and does not connect by
     * itself.
     */
    volatile AtomicBoolean managerReady = new AtomicBoolean(false);
    /**
     * Set only when createConnection returns 0, which keeps init from connecting a second time.
     */
    volatile AtomicBoolean connectionCreated = new AtomicBoolean(false);
    TransmitManager transmitManager;
    /**
     * Remote endpoint built in init; every control send in this class targets this field.
     */
    UDTClient udtClient;
    /**
     * Strong reference to the callback holder, which points back to this manager only through a
     * WeakReference.
     */
    TransmitCallbacks listener;
    private AudioSendThread sendThread;

    /**
     * Wraps the transmit listener; only the ready and connection-created callbacks act, and the
     * rest are empty.
     */
    private static final class TransmitCallbacks {
        /**
         * Weak, so the callbacks do not keep the manager reachable; the two acting callbacks check
         * it and do nothing once it is cleared.
         */
        WeakReference<VoiceManager> managerRef;
        TransmitManager.OnTransmitListener listener = new TransmitManager.OnTransmitListener() {
            @Override
            public void onTransmitManagerReady() {
                if (managerRef != null && managerRef.get() != null) {
                    managerRef.get().managerReady.set(true);
                }
            }

            @Override
            public void onRecvDataByUDP(UDTClient udtClient, byte[] data, int len) {
            }

            @Override
            public void onConnectionCreated(UDTClient udtClient, boolean asServer) {
                // Ignores the client argument and sends a fixed four-byte control message to the
                // stored udtClient, only while the manager and its fields still exist.
                if (managerRef != null && managerRef.get() != null
                        && managerRef.get().transmitManager != null
                        && managerRef.get().udtClient != null) {
                    managerRef.get().transmitManager.sendCtrlByTCP(
                            managerRef.get().udtClient,
                            new byte[]{0x11, 0x22, 0x33, 0x00});
                }
            }

            @Override
            public void onConnectionRemoved(UDTClient udtClient, boolean asServer) {
            }

            @Override
            public void onRecvDataByTCP(UDTClient udtClient, byte[] data, int len) {
            }

            @Override
            public void onSendDone(UDTClient udtClient) {
            }

            @Override
            public void onRecvDone(UDTClient udtClient) {
            }

            @Override
            public void onRecvCtrlByTCP(UDTClient udtClient, byte[] data, int len) {
            }
        };

        TransmitCallbacks(VoiceManager manager) {
            this.managerRef = new WeakReference<VoiceManager>(manager);
        }
    }

    /**
     * Owns the recorder and one reusable byte buffer; it is created only by the send thread.
     */
    final class AudioBuffer {
        private static final String RECORD_LOG_TAG = "AudioRecordThread";

        AudioRecord recorder;
        int bufferSize = 0;
        int audioSource = MediaRecorder.AudioSource.MIC;
        /**
         * At 2 bytes per sample in mono, 16000 Hz gives 32000 bytes per second.
         */
        int sampleRate = 16000;
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        byte[] buffer;

        private void initRecorder() {
            bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);

            // Use at least 16000 bytes for the record buffer.
            bufferSize = 16000 > bufferSize ? 16000 : bufferSize;
            buffer = new byte[bufferSize];
            recorder = new AudioRecord(
                    audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

            // On failure the recorder is released and nulled, so readBuffer returns 0 and
            // stopRecorder does nothing.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.startRecording();
            } else {
                Log.e(RECORD_LOG_TAG, "Recorder init error!" + recorder.getState());
                recorder.release();
                recorder = null;
            }
        }

        private void stopRecorder() {
            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
        }

        private int readBuffer() {
            // Reads up to bufferSize bytes into the shared buffer; the result is a byte count or a
            // negative AudioRecord error code.
            return recorder != null ? recorder.read(buffer, 0, bufferSize) : 0;
        }

        private byte[] getBuffer() {
            return buffer;
        }
    }

    final class AudioSendThread extends Thread {
        private static final String SEND_LOG_TAG = "AudioRecordSendThread";
        /**
         * volatile so the loop sees stopRunning from another thread; it is checked once per pass,
         * so stopping waits for the current read to return.
         */
        volatile boolean running = true;
        AudioBuffer audioBuffer;

        private void stopRunning() {
            this.running = false;
        }

        @Override
        public void run() {
            // The recorder is created and started on this thread and stopped on it after the loop.
            audioBuffer = new AudioBuffer();
            audioBuffer.initRecorder();
            // Two fixed four-byte markers that differ only in their last byte.
            byte cmd_start[] = new byte[]{0x11, 0x22, 0x33, 0x11};
            byte cmd_stop[] = new byte[]{0x11, 0x22, 0x33, 0x22};
            // The start marker goes out before any audio; the stop marker follows after the
            // recorder is stopped.
            if (transmitManager != null && udtClient != null) {
                transmitManager.sendCtrlByTCP(udtClient, cmd_start);
            }
            while (running) {
                int nread = audioBuffer.readBuffer();

                if (nread == AudioRecord.ERROR_INVALID_OPERATION
                        || nread == AudioRecord.ERROR_BAD_VALUE) {
                    Log.e(SEND_LOG_TAG, "record failed!");
                    break;
                }
                // Copies exactly nread bytes so each send carries only the data just read, not
                // stale bytes left in the reused buffer.
                byte[] sbuffer = new byte[nread];
                System.arraycopy(audioBuffer.getBuffer(), 0, sbuffer, 0, nread);

                if (transmitManager != null && udtClient != null) {
                    transmitManager.sendCtrlByTCP(udtClient, sbuffer);
                }

            }

            audioBuffer.stopRecorder();
            if (transmitManager != null && udtClient != null) {
                transmitManager.sendCtrlByTCP(udtClient, cmd_stop);
            }
        }
    }


    /**
     * Returns whether the error code {@code value} is fatal:
     * 206, from 208 to 299, or greater than 601.
     */
    public static boolean isFatalCode(int value) {
        return value > 601 || (value > 207 && value < 300) || value == 206;
    }

    /**
     * Packs a.b.c.d into a<<24 | b<<16 | c<<8 | d, first part in the top byte; fewer than four
     * parts throws ArrayIndexOutOfBoundsException, a non-numeric part throws
     * NumberFormatException, and parts past the fourth are ignored.
     */
    public static long ipToLong(String ipString) {
        long result = 0;
        String[] ipAddressInArray = ipString.split("\\.");

        for (int i = 3; i >= 0; i--) {
            long ip = Long.parseLong(ipAddressInArray[3 - i]);

            //left shifting 24,16,8,0 and bitwise OR
            result |= ip << (i * 8);
        }

        return result;
    }

    /**
     * Does nothing if init never ran; otherwise it queues teardown behind any pending init and
     * returns at once.
     */
    public final void release() {
        Log.e(TAG, "release");
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {

            @Override
            public void run() {
                // Removes the connection before closing the manager, then resets both flags so a
                // later init starts with them false.
                if (transmitManager != null) {
                    if (udtClient != null) {
                        transmitManager.removeConnection(udtClient, true);
                        udtClient = null;
                    }

                    transmitManager.closeTransmitManager();

                    transmitManager = null;
                    managerReady.set(false);
                    connectionCreated.set(false);
                    listener = null;
                }
                // Nulling handlerThread makes the next init create a new thread and handler.
                if (handlerThread != null) {
                    handlerThread.quit();
                    handlerThread = null;
                    handler = null;
                }
            }
        });
    }

    /**
     * Safe to call again: the runnable closes any previous manager first and replaces the client
     * and listener.
     */
    public final void init(final String host) {
        Log.e(TAG, "init " + host);

        if (handlerThread == null) {
            handlerThread = new HandlerThread("VoiceManager");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {

                if (transmitManager != null) {
                    transmitManager.closeTransmitManager();
                    managerReady.set(false);
                    connectionCreated.set(false);
                }
                listener = new TransmitCallbacks(VoiceManager.this);
                UDTClient client = new UDTClient(
                    (int) ipToLong(host), PortConstants.DEFAULT_PORT, PortConstants.PORT_2050);
                udtClient = client;

                // The manager gets its own UDTClient, built from a single number, plus the
                // callback listener; it is separate from the remote client.
                transmitManager = new TransmitManager(
                        new UDTClient(3335), null, listener.listener);
                transmitManager.startTransmitManager();

                // Connect only when the manager is ready and no connection exists yet
                if (managerReady.get() && !connectionCreated.get()) {
                    // On a nonzero return the flag stays false, so a later init can try again.
                    int ret = transmitManager.createConnection(client, true);
                    if (ret == 0) {
                        connectionCreated.set(true);
                    }
                }
            }
        });
    }

    /**
     * Each call starts a new thread and overwrites sendThread, so stopSendThread acts on the
     * thread from the most recent call.
     */
    public final void startSendThread() {
        sendThread = new AudioSendThread();
        sendThread.start();
    }

    /**
     * Only clears the flag and returns without waiting; the thread sends the stop marker once its
     * current read ends.
     */
    public final void stopSendThread() {
        if (sendThread != null) {
            sendThread.stopRunning();
        }
    }
}
