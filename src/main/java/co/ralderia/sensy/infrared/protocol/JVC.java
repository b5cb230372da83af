/*
 * Builds one frame: a header pair, then each of the low bits of code from the most significant
 * down as an equal mark with a short or long space, then one closing mark.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class JVC {
    public static final int FREQUENCY = 38000;

    private static final int HIGH_SPACE = 60;
    private static final int LOW_SPACE = 20;
    private static final int MARK = 20;

    private static final int HEADER_MARK = (16*MARK);
    /**
     * MARK/2 is integer division, so 16*10 gives 160, half the 320 header mark.
     */
    private static final int HEADER_SPACE = (16*(MARK/2));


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
