/*
 * Sends bits from bits-2 down to 0 as a 12 mark with a 25 or 63 space. Bit 15 is skipped, and an
 * extra mark and a 1520 gap follow bit 16.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class SHARP {
    public static final int FREQUENCY = 38000;

    private static final int HIGH_SPACE = 63;
    private static final int LOW_SPACE = 25;
    private static final int MARK = 12;
    private static final int GAP_SPACE = 1520;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        // With bits=32 this sends bits 30..16, then the gap, then 14..0; with bits of 16 or fewer
        // no gap is sent.
        for (int i = bits-2; i >= 0; i--) {
            if (i == 15 ) continue;

            long mask = ((long) 1) << i;
            if ((code & mask) == 0) {
                pulseSequence.markAndSpace(MARK, LOW_SPACE);
            }
            else {
                pulseSequence.markAndSpace(MARK, HIGH_SPACE);
            }

            if (i == 16) {
                pulseSequence.markAndSpace(MARK, GAP_SPACE);
            }
        }

        pulseSequence.mark(MARK);

        return pulseSequence;
    }
}
