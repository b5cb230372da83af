package com.htc.circontrol;

import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Handler;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * Stand-in for HTC's consumer-IR service client (a device service that exists only on HTC phones):
 * it can be started and takes commands; a started client sends each command's frame (carrier cycles)
 * through the phone's IR emitter, in microseconds, as often as its repeat count says.
 */
public class CIRControl {
    private final Context context;
    private final Handler handler;
    private boolean started;

    public CIRControl(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    /** Returns the command's id; a client that is not started sends nothing. */
    public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
        ConsumerIrManager emitter = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        if (started && emitter != null) {
            int[] frame = data.getFrame();
            int[] micros = new int[frame.length];
            for (int i = 0; i < frame.length; i++) {
                micros[i] = (int) (frame[i] * 1000000L / data.getFrequency());
            }
            for (int i = 0; i < Math.max(1, data.getRepeatCount()); i++) {
                emitter.transmit(data.getFrequency(), micros);
            }
        }
        return UUID.randomUUID();
    }
}
