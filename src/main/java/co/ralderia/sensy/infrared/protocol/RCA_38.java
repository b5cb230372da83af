/*
 * Uses a 19 unit at 38000: a header of a 152 mark and a 152 space, then each bit from the top down
 * as a 19 mark with a 38 space for zero or 76 for one, and a last mark ends the train.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class RCA_38 {
    public static final int FREQUENCY = 38000;
    private static final int HEADER_MARK = 8*19;
    private static final int HEADER_SPACE = 8*19;
    private static final int HIGH_SPACE = 4*19;
    private static final int LOW_SPACE = 2*19;
    private static final int MARK = 19;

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
