package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;

import co.ralderia.sensy.infrared.protocol.RC5;
import co.ralderia.sensy.infrared.protocol.RC6;
import co.ralderia.sensy.infrared.protocol.SONY;
import org.junit.Test;

/** IR1: a key's code becomes the pulse pattern its protocol gives (in carrier cycles). */
public class ProtocolTest {
    /**
     * RC5 and RC6 are bi-phase: equal halves merge across bit edges, and RC6's mode bit is twice as wide. RC5's data
     * bits take its start bits' sense: a one is space then mark, a zero mark then space.
     */
    @Test
    public void rc5AndRc6BitsAreBiPhaseWithMergedHalves() {
        assertArrayEquals(new int[] {32, 32, 32, 32, 64, 64, 32}, RC5.encode(0b101, 3).extract());
        assertArrayEquals(new int[] {96, 32, 16, 16, 16, 32, 16, 16, 16, 32, 32}, RC6.encode(0b1000, 4).extract());
    }

    /** SONY carries the bit in the mark width and sends the frame three times, each ending in a long space. */
    @Test
    public void sonyFrameIsSentThreeTimes() {
        assertArrayEquals(new int[] {96, 24, 48, 1024, 96, 24, 48, 1024, 96, 24, 48}, SONY.encode(0b1, 1).extract());
    }
}
