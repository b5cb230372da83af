/*
 * Sends code two bits at a time after a 15/9 header. Each pair picks one of four spaces after a
 * fixed 6 mark, and the space grows by 6 per step, from 9 for 00 to 27 for 11. A final mark closes
 * the train.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class RCMM {
    public static final int FREQUENCY = 36000;

    private static final int HEADER_MARK = 15;
    private static final int HEADER_SPACE = 9;
    private static final int MARK = 6;
    private static final int SPACE0 = 9;
    private static final int SPACE1 = 15;
    private static final int SPACE2 = 21;
    private static final int SPACE3 = 27;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        int spacing;
        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

        // Integer halving drops one bit when the count is odd, so with bits=5 only bits 3..0 are
        // sent.
        int twobits = bits / 2;

        for (int i = 0 ; i < twobits ; i++) {
            // Pairs are taken from the top: with twobits=3, i=0 shifts by 4 and i=2 by 0.
            int quad = (int) ((code >> ((twobits-i-1)*2)) & 0x03);

            switch (quad) {
                case 0:
                    spacing = SPACE0;
                    break;
                case 1:
                    spacing = SPACE1;
                    break;
                case 2:
                    spacing = SPACE2;
                    break;
                case 3:
                    spacing = SPACE3;
                    break;
                default:
                    spacing = 0;
            }

            pulseSequence.markAndSpace(MARK, spacing);
        }


        pulseSequence.mark(MARK);

        return pulseSequence;
    }
}
