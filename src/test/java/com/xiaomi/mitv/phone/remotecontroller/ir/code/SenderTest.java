package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.ralderia.sensy.infrared.ShadowIrEmitter;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** IR2: a panel key goes through AppConfig's IR controller (IRManager2 on its looper) to the emitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = ShadowIrEmitter.class)
public class SenderTest {
    @Before
    public void clearEmitter() throws InterruptedException {
        ShadowIrEmitter.reset();
        AppConfig.getIrController();
        // IRManager2 makes its handler on its own looper thread, a moment after construction.
        Thread.sleep(300);
    }

    @Test
    public void compressedKeyReachesTheEmitterAsItsPulses() throws Exception {
        assertTrue(AppConfig.getIrController().isAvailable());
        IrKey key = new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(new int[] {9000, 4500, 560, 1690, 560}), 38000);

        AppConfig.getIrController().sendKey(key);

        assertArrayEquals(new int[] {9000, 4500, 560, 1690, 560}, ShadowIrEmitter.awaitTransmit(1));
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
    }

    /** A key with a reverse code alternates between its two codes, press by press. */
    @Test
    public void pressesAlternateBetweenCodeAndReverseCode() throws Exception {
        IrKey key = new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(new int[] {100, 200, 300}), 38000);
        key.reverseCode = new CompressedIntCode(new int[] {400, 500, 600});

        AppConfig.getIrController().sendKey(key);
        AppConfig.getIrController().sendKey(key);

        // the controller is the app's one instance: earlier presses decide which code goes first
        int[] first = ShadowIrEmitter.awaitTransmit(1);
        assertArrayEquals(first[0] == 100 ? new int[] {400, 500, 600} : new int[] {100, 200, 300}, ShadowIrEmitter.awaitTransmit(2));
    }
}
