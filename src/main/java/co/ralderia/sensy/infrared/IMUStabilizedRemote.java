package co.ralderia.sensy.infrared;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.wifi.TargetDeviceType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Wraps another manager. It queues burst sequences and sends them on its own thread only while the
 * phone's pitch is within the aim window, or when aiming is bypassed.
 */
public class IMUStabilizedRemote extends ConsumerIRManager {

    /**
     * Radians: ±π/12, or 15°, is the window required to become aimed.
     */
    private static final double HIGH_THRESHOLD = 0.2617993877991494;
    private static final double LOW_THRESHOLD = -0.2617993877991494;
    /**
     * Once aimed, aim holds until pitch leaves ±π/4, or 45°. This hysteresis keeps small wobbles
     * from toggling aim.
     */
    private static final double HYSTERESIS_HIGH_THRESHOLD = 0.7853981633974483;
    private static final double HYSTERESIS_LOW_THRESHOLD = -0.7853981633974483;
    /**
     * π/9 rad/s, or 20°/s, applied to each gyroscope axis.
     */
    private static final double SPEED_THRESHOLD = 0.3490658503988659;

    /** Interface used to handle callbacks for addition information regarding the current tracking. */
    public static interface IMURemoteCallback {
        /** Called any time the updated point direction is available. */
        void updateRotation(float angle);

        /** Called once when there is a code the remote must send. */
        void hasCodeToSend();

        /** Invoked when there is code to send, and the phone is pointed close enough to the TV to send the codes. */
        void goodAim();

        /** Invoked when there is code to send, but the phone is too far off-axis to send codes. */
        void badAim();

        /** Invoked when the IR owner is sending a code. Messages will be posted on the UI thread. */
        void sendingCode();

        /**
         * This interface is invoked alongside the callbacks for actually sending an IR code. This method will be invoked
         * once the code has finished sending.
         */
        void doneSendingCodes();
    }

    protected static Logger LOGGER = new Logger(IMUStabilizedRemote.class.getName());

    private HandlerThread irThread;
    private Handler irOutputHandler;
    /**
     * A concurrent queue, because callers add to it while the IR thread drains it.
     */
    private ConcurrentLinkedQueue<BurstSequence> sequences;
    private AccelerometerSensorListener rotationSensorListener;
    private ConsumerIRManager remote;
    private SensorManager sensorManager;
    private boolean isIMURunning = false;
    private boolean isSendOnceActivated = false;
    private Runnable sendOutput;
    private boolean hasCodesToSend = false;
    private IMURemoteCallback callback;
    private float relativeAngle = 0.0f;
    private boolean enabled = true;
    private boolean startRequested = false;
    private boolean skipPointAssist = false;

    public IMUStabilizedRemote(ConsumerIRManager remote) {
        this.sequences = new ConcurrentLinkedQueue<BurstSequence>();
        this.rotationSensorListener = new AccelerometerSensorListener();
        this.remote = remote;
        createLooper();
    }

    private void createLooper() {
        irThread = new HandlerThread("IR Handling Thread");
        irThread.start();

        irOutputHandler = new Handler(irThread.getLooper());

        // The base constructor has already run IRManager.ensureIRManagerCreated() before this
        // line.
        sensorManager = (SensorManager) IRManager.getContext().getSystemService(Context.SENSOR_SERVICE);

        sendOutput = new Runnable() {
            @Override
            public void run() {
                sendIROutput();
            }
        };
    }

    /** Sends queued IR codes, but makes sure the phone is aimed before sending "big codes". */
    private void sendIROutput() {
        // With no callback, sequences go out without waiting for aim. If aim is lost mid-queue,
        // the rest stays queued until sendOutput is posted again.
        while (!sequences.isEmpty()
                && (callback == null || rotationSensorListener.isValidSendAngle() || isSendOnceActivated)) {
                    // Send all our queued up puppies!
                    BurstSequence output = sequences.poll();
                    if (output != null) {
                        List<IBurst> lst = output.getBursts();

                        // Default pause in milliseconds after a sequence that has no trailing Gap.
                        int endGap = 100;

                        // A trailing Gap is not transmitted; its length becomes the pause after
                        // sending.
                        IBurst lastBurst = lst.get(lst.size() - 1);
                        if (lastBurst instanceof Gap) {
                            endGap = ((Gap) lastBurst).length;
                            lst = lst.subList(0, lst.size() - 1);
                        }

                        output = new BurstSequence(lst);

                        ArrayList<PulseSequence> pulsaSequencarr = new ArrayList<PulseSequence>();
                        output.writeTo(pulsaSequencarr);
                        PulseSequence sequence = PulseSequence.flatten(pulsaSequencarr);
                        int[] txString = sequence.extract();

                        if (txString.length != 0) {
                            // The carrier comes from the first Code or CustomCode burst (an AC
                            // frame's JIT program sets its own), or 36000 if there is none.
                            int freq = 36000;

                            for (IBurst burst : lst)
                                if (burst instanceof Code || burst instanceof CustomCode) {
                                    freq = burst instanceof Code ? ((Code) burst).frequency : ((CustomCode) burst).getFrequency();
                                    break;
                                }

                            LOGGER.info("Sending Sequence");
                            if (callback != null) {
                                // And... because we know we're going to be called on the
                                // IR thread, and not the UI thread, bounce us over to
                                // the UI thread.
                                SensySDK.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Rechecked because the callback may be cleared between
                                        // posting and running.
                                        if (callback != null)
                                            callback.sendingCode();
                                    }
                                });
                            }
                            remote.transmit(freq, txString);

                            try {
                                // Blocking the IR thread keeps the next sequence from starting
                                // inside this one's trailing gap. An interrupt only shortens the
                                // pause.
                                Thread.sleep(endGap);
                            } catch (InterruptedException ex) {

                            }
                        }
                    }
        }

        // Flags reset only after a full drain, so the next transmit fires hasCodeToSend again and
        // send-once covers a single batch.
        if (sequences.isEmpty()) {
            hasCodesToSend = false;
            isSendOnceActivated = false;
            if (callback != null) {
                SensySDK.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.doneSendingCodes();
                    }
                });
            }
        }
    }

    private class AccelerometerSensorListener implements SensorEventListener {

        private boolean isRegistered;
        private boolean isValid;
        /**
         * True when pitch is inside the aim window, judged with hysteresis.
         */
        private boolean lastAngle = false;
        private boolean lastGyroSpeed = false;
        private boolean hasGyro = false;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            LOGGER.info("Sensor Accuracy Changed: " + sensor.getName() + ", " + accuracy);
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            // If it's the gyroscope, validate if we're turning
            // too fast to send...
            if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                float speedX = event.values[0];
                float speedY = event.values[1];
                float speedZ = event.values[2];
                // True only when all three axes turn slower than the speed limit, in rad/s.
                lastGyroSpeed = Math.abs(speedX) < SPEED_THRESHOLD && Math.abs(speedY) < SPEED_THRESHOLD &&
                        Math.abs(speedZ) < SPEED_THRESHOLD;
            }

            // Start with the angle check...
            if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                float[] orientation = new float[]{0.0f, 0.0f, 0.0f};
                float[] rotationMatrix = new float[]{0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                SensorManager.getOrientation(rotationMatrix, orientation);

                // orientation[1] is pitch in radians.
                relativeAngle = orientation[1];
                if (lastAngle)
                    lastAngle = orientation[1] >= HYSTERESIS_LOW_THRESHOLD && orientation[1] <= HYSTERESIS_HIGH_THRESHOLD;
                else
                    lastAngle = orientation[1] >= LOW_THRESHOLD && orientation[1] <= HIGH_THRESHOLD;

                // The UI receives negated degrees, for example 0.2618 rad × 57.2958 becomes −15.0.
                if (hasCodesToSend && callback != null) {
                    SensySDK.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.updateRotation((float) (-relativeAngle * 57.29577951308232));
                        }
                    });
                }

            }


            // A pitch inside the window forces the speed check true, so the branch below depends
            // only on lastAngle.
            if (lastAngle) lastGyroSpeed = true;

            if ((lastAngle && !hasGyro) || (lastAngle && lastGyroSpeed)) {
                // Sending is posted once per entry into aim, after 200 ms. Losing aim cancels it
                // at 726, so aim must hold for that long.
                if (!isRegistered) {
                    irOutputHandler.removeCallbacks(sendOutput);
                    irOutputHandler.postDelayed(sendOutput, 200);
                    isRegistered = true;
                }

                boolean lastValid = isValid;
                isValid = true;

                // goodAim and badAim fire only on transitions, not on every sensor event.
                if (!lastValid && hasCodesToSend && callback != null) {
                    SensySDK.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.goodAim();
                        }
                    });
                }
            } else {
                boolean lastValid = isValid;
                irOutputHandler.removeCallbacks(sendOutput);
                isRegistered = false;
                isValid = false;

                if (lastValid && hasCodesToSend && callback != null) {
                    SensySDK.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.badAim();
                        }
                    });
                }
            }
        }

        public boolean isValidSendAngle()
        {
            // With aim assistance disabled, every angle counts as valid.
            return !enabled || isValid;

        }

        public void setHasGyro(boolean hasGyro) {
            this.hasGyro = hasGyro;
        }
    }

    /**
     * Raw pulse arrays are dropped; only burst sequences are queued and sent.
     */
    @Override
    public void transmit(int freqHz, int[] irString) {
        // We don't support this "native" format.
        // Our handing is in "dicsontinuous" burst mode, since
        // we can store the entire burst of IR pulses.
        return;
    }

    @Override
    public void transmit(BurstSequence irBursts) {
        // Queue our IR bursts, bounce the processing over to our IR thread,
        // then process them once we've decided the phone is pointed
        // at the TV.
        if (!hasCodesToSend) {
            // Only the first sequence of a batch fires these callbacks, and they run directly on
            // the caller's thread.
            hasCodesToSend = true;
            if (callback != null && !skipPointAssist) {
                callback.hasCodeToSend();
                callback.updateRotation((float) (-relativeAngle * 57.29577951308232));
                if (rotationSensorListener.isValidSendAngle()) {
                    callback.goodAim();
                } else {
                    callback.badAim();
                }
            }

        }

        sequences.add(irBursts);

        // Posting on every add does no harm, because sendIROutput exits at once when the queue is
        // empty or aim is bad.
        irOutputHandler.post(sendOutput);
    }

    @Override
    public boolean hasIRSupport() {
        return remote.hasIRSupport();
    }

    @Override
    public boolean isUsable() {
        // Usability is delegated to the wrapped remote.
        return remote.isUsable();
    }

    @Override
    public boolean supportIRBursts() {
        return true;
    }

    @Override
    public boolean supportIRFrequency(int frequencyHz) {
        // Frequency support is delegated to the wrapped remote.
        return remote.supportIRFrequency(frequencyHz);
    }

    @Override
    public String getOutputPath() {
        return "Stabilized Built-in IR Remote";
    }

    @Override
    public void finishTransaction() {
        // Ending an unknown-device transaction sends the queue once, regardless of aim.
        if (skipPointAssist) {
            skipPointAssist = false;
            sendOutputOnce();
        }
        remote.finishTransaction();
    }

    @Override
    public void startTransaction(int deviceType) {
        // For unknown devices the aim callbacks are skipped when codes are queued.
        if (deviceType == TargetDeviceType.UNKNOWN.getValue())
            skipPointAssist = true;
        remote.startTransaction(deviceType);
    }

    /** Begins IMU tracking. */
    public void beginIMUCapture() {
        synchronized (this) {
            // While disabled, the request is remembered so that setEnabled(true) starts capture
            // later.
            if (!enabled) {
                startRequested = true;
            } else {
                if (!isIMURunning) {
                    LOGGER.info("Start IMU");
                    Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                    Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                    // The gyroscope is optional; without one, validity depends on pitch alone.
                    if (gyro != null) {
                        sensorManager.registerListener(rotationSensorListener, gyro, SensorManager.SENSOR_DELAY_UI);
                        rotationSensorListener.setHasGyro(true);
                    }

                    sensorManager.registerListener(rotationSensorListener, sensor, SensorManager.SENSOR_DELAY_UI);
                    isIMURunning = true;
                    // For codes queued before capture began, the UI is told the current aim state.
                    if (hasCodesToSend) {
                        SensySDK.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.hasCodeToSend();
                                    callback.updateRotation((float) (-relativeAngle * 57.29577951308232));
                                    if (rotationSensorListener.isValidSendAngle()) {
                                        callback.goodAim();
                                    } else {
                                        callback.badAim();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /** Stops IMU tracking. */
    public void stopIMUCapture() {
        synchronized (this) {
            // Clears any pending request so a later setEnabled(true) does not restart capture.
            startRequested = false;
            if (isIMURunning) {
                if (callback != null) {
                    // doneSendingCodes is posted even when codes are still queued.
                    SensySDK.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.doneSendingCodes();
                        }
                    });
                }
                LOGGER.info("Stop IMU");
                sensorManager.unregisterListener(rotationSensorListener);
                isIMURunning = false;
            }
        }
    }

    /**
     * Attempts to send the queued up IR codes, regardless if the phone is currently aimed at the TV.
     * This method is called automatically when a transaction for an unknown device type finishes.
     */
    public void sendOutputOnce() {
        // The flag stays set until sendIROutput drains the queue.
        isSendOnceActivated = true;
        if (hasCodesToSend) {
            irOutputHandler.post(sendOutput);
        }
    }

    public void setCallback(IMURemoteCallback callback) {
        this.callback = callback;
        // If we already have codes to send, fire these callbacks immediately
        if (this.callback != null && hasCodesToSend) {
            SensySDK.post(new Runnable() {
                @Override
                public void run() {
                    if (IMUStabilizedRemote.this.callback != null) {
                        IMUStabilizedRemote.this.callback.hasCodeToSend();
                        IMUStabilizedRemote.this.callback.updateRotation((float) (-relativeAngle * 57.29577951308232));
                    }
                }
            });
        }
    }

    /** Enables and disables IMU-based aim assistance. */
    public void setEnabled(boolean enabled)
    {
        synchronized (this) {
            // The monitor is reentrant, so the nested stop and begin calls below do not deadlock.
            this.enabled = enabled;
            // Always send the output if we are disabled, we won't be checking it EVERY timer.
            if (!enabled && isIMURunning) {
                // This clears startRequested, so re-enabling will not restart capture unless
                // beginIMUCapture is called again.
                stopIMUCapture();
                if (hasCodesToSend) {
                    // While disabled, every angle is valid, so this post flushes the whole queue.
                    irOutputHandler.post(sendOutput);
                }
            }
            if (enabled && startRequested) {
                beginIMUCapture();
            }
        }
    }
}
