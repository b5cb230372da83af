/*
 * Encodes code four bits at a time. Each group is a 7 mark followed by a space of 29 plus the
 * group value times 5.2, rounded. Every eighth group after the first gets an extra mark and a 500
 * space before it. generate joins three such codes with gaps between them.
 */
package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.BurstSequence;
import co.ralderia.sensy.infrared.Code;
import co.ralderia.sensy.infrared.Gap;
import co.ralderia.sensy.infrared.PulseSequence;

public class XMP1 {
    public static final int FREQUENCY = 38000;

    private static final int MARK = 7;
    private static final int PULSE_FIXED = 29;
    private static final float DATA_MULTI = 5.2f;
    private static final int GAP = 500;
    private static final int INTER_GAP = 80;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        int nibbles = bits / 4;

        for (int i = 0 ; i < nibbles ; i++) {
            // The check i != 0 keeps the extra gap off the first group, so it comes only before
            // groups 8, 16 and so on.
            if (i % 8 == 0 && i != 0) {
                pulseSequence.markAndSpace(MARK, GAP);
            }
            int nibble = (int) ((code >> ((nibbles - i - 1) * 4)) & 0xf);

            // Math.round on a float returns an int: 0 gives 29, and 15 gives 78+29=107.
            int duration = Math.round(nibble*DATA_MULTI) + PULSE_FIXED;

            pulseSequence.markAndSpace(MARK, duration);
        }


        pulseSequence.mark(MARK);

        return pulseSequence;
    }

    public static BurstSequence generate(long code1, long code2, int bits) {
        BurstSequence burstSequence = new BurstSequence();

        burstSequence.add(new Code(Code.TYPE_XMP1, code1, bits));
        burstSequence.add(new Gap(FREQUENCY, INTER_GAP));

        // The second and third codes both send code1 XOR code2, each after an INTER_GAP of 80.
        burstSequence.add(new Code(Code.TYPE_XMP1, code1 ^ code2, bits));
        burstSequence.add(new Gap(FREQUENCY, INTER_GAP));

        burstSequence.add(new Code(Code.TYPE_XMP1, code1 ^ code2, bits));

        return burstSequence;

    }
}
