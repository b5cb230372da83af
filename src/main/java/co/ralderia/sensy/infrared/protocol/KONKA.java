/*
 * Encodes the low bits of code, most significant first, as equal marks whose following space is
 * short for a zero and long for a one, placed between a header and a trailer.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class KONKA {
    public static final int FREQUENCY = 38000;

    private static final int HIGH_SPACE = 95;
    private static final int LOW_SPACE = 57;
    private static final int MARK = 19;
    private static final int HEADER_MARK = (6*MARK);
    private static final int TRAILER_SPACE = (8*MARK);

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        // The header uses HEADER_MARK, 6*19=114, for both its mark and its space.
        pulseSequence.markAndSpace(HEADER_MARK, HEADER_MARK);

        for (int i = bits-1; i >= 0; i--) {
            long mask = ((long) 1) << i;
            if ((code & mask) == 0) {
                pulseSequence.markAndSpace(MARK, LOW_SPACE);
            }
            else {
                pulseSequence.markAndSpace(MARK, HIGH_SPACE);
            }
        }

        // A trailer pair of 19 then 8*19=152 comes before the final mark.
        pulseSequence.markAndSpace(MARK, TRAILER_SPACE);
        pulseSequence.mark(MARK);

        return pulseSequence;
    }
}
