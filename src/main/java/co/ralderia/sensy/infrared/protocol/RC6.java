/*
 * Builds one frame: a 96/32 header, a one-slice mark and space, then each code bit from the top as
 * a pair of equal halves, space first for a zero and mark first for a one.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class RC6 {
    public static final int FREQUENCY = 36000;

    public static final int SLICE = 16;
    public static final int HEADER_MARK = 6*SLICE;
    public static final int HEADER_SPACE = 2*SLICE;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE).markAndSpace(SLICE, SLICE);
        // Only the bit at bits-4 uses halves of 2*SLICE=32, so with bits=16 that is the bit at
        // i=12.
        int modePosition = bits - 4;

        int duration;
        for (int i = bits-1; i >= 0; i--) {
            if (i == modePosition) {
                duration = 2*SLICE;
            }
            else {
                duration = SLICE;
            }
            long mask = ((long) 1) << i;
            if ((code & mask) == 0) {
                pulseSequence.spaceAndMark(duration, duration);
            }
            else {
                pulseSequence.markAndSpace(duration, duration);
            }
        }


        return pulseSequence;
    }
}
