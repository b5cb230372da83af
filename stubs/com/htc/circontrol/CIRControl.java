package com.htc.circontrol;

import android.content.Context;
import android.os.Handler;

import com.htc.htcircontrol.HtcIrData;

import java.util.UUID;

/**
 * Stand-in for HTC's consumer-IR service client (a device service that exists only on HTC phones):
 * it can be started and takes commands, and has no emitter behind it, so a command goes nowhere.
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

    /** Returns the command's id; the command is dropped, as no HTC emitter is present. */
    public UUID transmitIRCmd(HtcIrData data, boolean dropPrevious) {
        return UUID.randomUUID();
    }
}
