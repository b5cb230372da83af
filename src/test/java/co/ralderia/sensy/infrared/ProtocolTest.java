package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;

import co.ralderia.sensy.infrared.protocol.NEC;
import org.junit.Test;

/** IR1: a key's code becomes the pulse pattern its protocol gives (in carrier cycles). */
public class ProtocolTest {
    @Test
    public void necFrameIsHeaderThenOneMarkAndSpacePerBitThenClosingMark() {
        int[] pattern = NEC.encode(0b1010, 4).extract();
        assertArrayEquals(new int[] {342, 171, 21, 60, 21, 21, 21, 60, 21, 21, 21}, pattern);
    }
}
