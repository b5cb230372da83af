/*
 * Encodes the low bits of code, most significant first, after a 304/152 header: each bit is a 20
 * mark with an 18 space for zero or a 56 space for one, and one closing mark ends the train.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class MITSUBISHI {
    public static final int FREQUENCY = 38000;

    private static final int HIGH_SPACE = 56;
    private static final int LOW_SPACE = 18;
    private static final int MARK = 20;
    private static final int HEADER_MARK = 304;
    private static final int HEADER_SPACE = 152;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

        for (int i = bits-1; i >= 0; i--) {
            // Java uses only i mod 64 when shifting a long, so a bits count over 64 repeats the
            // low bits.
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
