/*
 * Encodes code as a header pair, then two mark-space pairs per four-bit group, most significant
 * group first, then a closing mark. Every mark is 22, so only the spaces carry data. The top two
 * bits of a group choose the first space and the bottom two the second, from SPACE1 for 00 up to
 * SPACE4 for 11.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class XIAOMI {
    public static final int FREQUENCY = 38000;

    /**
     * The four spaces step up by about 11 each: 22, 34, 45, 56.
     */
    private static final int SPACE1 = 22;
    private static final int SPACE2 = 34;
    private static final int SPACE3 = 45;
    private static final int SPACE4 = 56;
    private static final int MARK = 22;
    private static final int HEADER_MARK = 39;
    private static final int HEADER_SPACE = 23;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        pulseSequence.markAndSpace(HEADER_MARK, HEADER_SPACE);

        // Integer division drops any bits beyond a multiple of four, so bits=10 sends only two
        // groups, bits 7..0.
        int nibbles = bits / 4;

        // each nibble is sent as two pulses, the upper and lower two bits selecting the spaces
        for (int i = 0; i < nibbles; i++) {
            // With nibbles=4, i=0 shifts by 12 and i=3 by 0, so groups leave from the top.
            int nibble = (int) ((code >> ((nibbles - i - 1) * 4)) & 0xf);

            // Masking with 0xf keeps the value within 0..15, and each value has its own case. For
            // example 6 is 01 10, which gives SPACE2 then SPACE3 as in case 6.
            switch (nibble) {
                // Zero sends the shortest space twice.
                case 0: {
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    break;
                }
                // The second space follows the low two bits, so 01 gives SPACE2.
                case 1: {
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    break;
                }
                case 2: {
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    break;
                }
                case 3: {
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    break;
                }
                case 4: {
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    break;
                }
                case 5: {
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    break;
                }
                case 6: {
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    break;
                }
                case 7: {
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    break;
                }
                // From 8 on, the top two bits are 10, so the first space is SPACE3.
                case 8: {
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    break;
                }
                case 9: {
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    break;
                }
                case 10: {
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    break;
                }
                case 11: {
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    break;
                }
                // Values 12 to 15 have the top bits 11 and so start with SPACE4.
                case 12: {
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    pulseSequence.markAndSpace(MARK, SPACE1);
                    break;
                }
                case 13: {
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    pulseSequence.markAndSpace(MARK, SPACE2);
                    break;
                }
                case 14: {
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    pulseSequence.markAndSpace(MARK, SPACE3);
                    break;
                }
                // 15 gives the longest group: two marks of 22, each followed by a space of 56.
                case 15: {
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    pulseSequence.markAndSpace(MARK, SPACE4);
                    break;
                }
            }
        }


        pulseSequence.mark(MARK);

        return pulseSequence;
    }
}
