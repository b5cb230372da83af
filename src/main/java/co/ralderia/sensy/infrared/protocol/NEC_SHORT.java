/*
 * Encodes the low bits of code from the top down after a header pair, each bit a 21 mark followed
 * by a 21 space for zero or a 60 space for one, and ends with a single mark.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class NEC_SHORT {
    public static final int FREQUENCY = 38000;

    /**
     * Here the header mark equals the header space, 171 each, so the header lasts 342 in all.
     */
    private static final int HEADER_MARK = 171;
    private static final int HEADER_SPACE = 171;
    private static final int HIGH_SPACE = 60;
    private static final int LOW_SPACE = 21;
    private static final int MARK = 21;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

        for (int i = bits-1; i >= 0; i--) {
            long mask = ((long) 1) << i;
            if ((code & mask) == 0) {
                pulseSequence.markAndSpace(MARK, LOW_SPACE);
            }
            else {
                pulseSequence.markAndSpace(MARK, HIGH_SPACE);
            }
        }

        pulseSequence.mark(MARK);

        return pulseSequence;
    }
}
