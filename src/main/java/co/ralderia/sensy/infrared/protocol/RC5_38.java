package co.ralderia.sensy.infrared.protocol;

import co.ralderia.sensy.infrared.PulseSequence;

public class RC5_38 {
    public static final int FREQUENCY = 38000;


    public static final int SLICE = 32;

    public static PulseSequence encode(long code, int bits) {
        PulseSequence pulseSequence = new PulseSequence();

        // A one-slice mark, space and mark come before the data.
        pulseSequence.markAndSpace(SLICE, SLICE).mark(SLICE);

        int duration;
        for (int i = bits-1; i >= 0; i--) {
            duration = SLICE;

            long mask = ((long) 1) << i;
            // Manchester, as the start bits: a zero is mark then space, a one space then mark, one slice each.
            if ((code & mask) == 0) {
                pulseSequence.markAndSpace(duration, duration);
            }
            else {
                pulseSequence.spaceAndMark(duration, duration);
            }
        }


        return pulseSequence;
    }
}
