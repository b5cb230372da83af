/*
 * Emits the frame twice: each copy is a header pair, a one-slice mark and space, then each code
 * bit from the top as a pair of equal halves, and a long TRAIL_SPACE.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class MCE {
    public static final int FREQUENCY = 36000;

    public static final int SLICE = 16;
    public static final int HEADER_MARK = (6*SLICE);
    public static final int HEADER_SPACE = (2*SLICE);
    public static final int TRAIL_SPACE = 2530;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        for (int repeat = 0 ; repeat < 2 ; repeat++) {
            pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE).markAndSpace(SLICE, SLICE);
            // The bit four places below the top gets double-width halves, so with bits=20 the bit
            // at i=16 is sent as 32 and 32 instead of 16 and 16. With bits under 4 the position is
            // negative and no bit is widened.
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
                // A zero starts with the space half and a one with the mark half.
                if ((code & mask) == 0) {
                    pulseSequence.spaceAndMark(duration, duration);
                }
                else {
                    pulseSequence.markAndSpace(duration, duration);
                }
            }
            pulseSequence.space(TRAIL_SPACE);
        }

        return pulseSequence;
    }
}
