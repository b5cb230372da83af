/*
 * Encodes code for a 57000 carrier: a 228/228 header, then each of the low bits from the most
 * significant down as a 29 mark with a 57 space for zero or 114 for one, and a closing mark after
 * the last bit.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class RCA {
    public static final int FREQUENCY = 57000;
    private static final int HEADER_MARK = 228;
    private static final int HEADER_SPACE = 228;
    private static final int HIGH_SPACE = 114;
    private static final int LOW_SPACE = 57;
    private static final int MARK = 29;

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
