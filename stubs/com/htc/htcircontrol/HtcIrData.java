package com.htc.htcircontrol;

/**
 * Stand-in for HTC's consumer-IR SDK data class (the SDK ships only on HTC phones): one IR command,
 * a repeat count, the carrier frequency and the frame in carrier cycles.
 */
public class HtcIrData {
    private final int repeatCount;
    private final int frequency;
    private final int[] frame;

    public HtcIrData(int repeatCount, int frequency, int[] frame) {
        this.repeatCount = repeatCount;
        this.frequency = frequency;
        this.frame = frame;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public int getFrequency() {
        return frequency;
    }

    public int[] getFrame() {
        return frame;
    }
}
