/*
 * Turns the low bits of code into a train for a 37000 carrier: a 128/64 header, then for each bit
 * from the most significant down a 16 mark with a 16 space for zero or 48 for one, closed by a
 * single mark.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class PANASONIC {
    public static final int FREQUENCY = 37000;

    private static final int HEADER_MARK = 128;
    private static final int HEADER_SPACE = 64;
    private static final int HIGH_SPACE = 48;
    private static final int LOW_SPACE = 16;
    private static final int MARK = 16;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

        for (int i = bits-1; i >= 0; i--) {
            // For example, code 0b10 with bits=2 gives the spaces 48 then 16.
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
