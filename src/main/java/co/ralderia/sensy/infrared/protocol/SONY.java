/*
 * Sends the frame three times, each copy a 96/24 header and then one pair per bit, most
 * significant first, where a one is a 48 mark and a zero a 24 mark, each followed by a 24 space.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class SONY {
    public static final int FREQUENCY = 40000;

    private static final int HEADER_MARK = 4*24;
    private static final int HEADER_SPACE = 24;
    private static final int HIGH_MARK = 2*24;
    private static final int LOW_MARK = 24;
    private static final int SPACE = 24;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        // repeat 3 times
        for (int r = 0 ; r < 3 ; r++) {
            pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

            for (int i = bits - 1; i >= 0; i--) {
                long mask = ((long) 1) << i;
                if ((code & mask) == 0) {
                    pulseSequence.markAndSpace(LOW_MARK, SPACE);
                } else {
                    pulseSequence.markAndSpace(HIGH_MARK, SPACE);
                }
            }

            // A space of 1000 ends each copy, and no closing mark follows the last bit.
            pulseSequence.space(1000);
        }

        return pulseSequence;
    }
}
