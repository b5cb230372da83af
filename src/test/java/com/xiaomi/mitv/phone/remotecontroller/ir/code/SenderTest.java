package com.xiaomi.mitv.phone.remotecontroller.ir.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;

import co.ralderia.sensy.infrared.IrTestSetup;
import co.ralderia.sensy.infrared.ShadowIrEmitter;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.ir.HtcIrSender;
import com.xiaomi.mitv.phone.remotecontroller.ir.IRManager2;
import com.xiaomi.mitv.phone.remotecontroller.ir.UeiIrSender;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import standin.ir.QuickSetService;

/** IR2: a panel key goes through AppConfig's IR controller (the sender the phone has, on its looper) to the emitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN", shadows = ShadowIrEmitter.class)
public class SenderTest {
    private static final int[] PULSES = {9000, 4500, 560, 1690, 560};

    @Before
    public void clearEmitter() throws Exception {
        ShadowIrEmitter.reset();
        forgetSender();
    }

    /** AppConfig keeps its one sender in a static, and the sender its looper thread: each test picks its own. */
    @After
    public void forgetSender() throws Exception {
        Field sender = AppConfig.class.getDeclaredField("irManager");
        sender.setAccessible(true);
        IRManager2 manager = (IRManager2) sender.get(null);
        if (manager != null) {
            handler(manager).getLooper().quit();
        }
        sender.set(null, null);
    }

    private static Handler handler(IRManager2 manager) throws Exception {
        Field handler = IRManager2.class.getDeclaredField("handler");
        handler.setAccessible(true);
        return (Handler) handler.get(manager);
    }

    @Test
    public void ir2CompressedKeyReachesTheEmitterAsItsPulses() throws Exception {
        assertTrue(AppConfig.getIrController().isAvailable());
        IrKey key = new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(PULSES), 38000);

        AppConfig.getIrController().sendKey(key);

        assertArrayEquals(PULSES, ShadowIrEmitter.awaitTransmit(1));
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
    }

    /** A key with a reverse code alternates between its two codes, press by press. */
    @Test
    public void pressesAlternateBetweenCodeAndReverseCode() throws Exception {
        IrKey key = new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(new int[] {100, 200, 300}), 38000);
        key.reverseCode = new CompressedIntCode(new int[] {400, 500, 600});

        AppConfig.getIrController().sendKey(key);
        AppConfig.getIrController().sendKey(key);

        assertArrayEquals(new int[] {100, 200, 300}, ShadowIrEmitter.awaitTransmit(1));
        assertArrayEquals(new int[] {400, 500, 600}, ShadowIrEmitter.awaitTransmit(2));
    }

    /** IR2 on an HTC phone: the key goes through HTC's IR service in whole carrier cycles, an even count. */
    @Test
    public void ir2HtcPhoneSendsThroughHtcsIrService() throws Exception {
        ShadowBuild.setManufacturer("HTC");
        IRManager2 sender = AppConfig.getIrController();
        assertTrue(sender instanceof HtcIrSender);

        sender.sendKey(new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(PULSES), 38000));

        // 342, 171, 21, 64 cycles (the odd last one dropped), as HTC's service emits them
        assertArrayEquals(new int[] {9000, 4500, 552, 1684}, ShadowIrEmitter.awaitTransmit(1));
    }

    /** IR2 where the QuickSet app is installed: the key goes to its IR blaster service, bound by the sender. */
    @Test
    public void ir2QuickSetPhoneSendsThroughTheQuickSetService() throws Exception {
        QuickSetService service = IrTestSetup.installQuickSet("com.elvora.quicksetsdk.huawei");

        IRManager2 sender = AppConfig.getIrController();
        assertTrue(sender instanceof UeiIrSender);
        ShadowLooper.idleMainLooper(); // the service connects
        sender.sendKey(new IrKey(IrKey.TYPE_COMPRESSED, new CompressedIntCode(PULSES), 38000));

        for (int i = 0; i < 1000 && service.sent.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertArrayEquals(new int[] {38000, 9000, 4500, 560, 1690, 560}, service.sent.get(0));
        assertTrue(ShadowIrEmitter.patterns.isEmpty());
    }

    /**
     * IR2 on a phone without IR (no IR service: the sender's ConsumerIrManager is null): an AC frame, as the AC panels
     * send it, is dropped, and the sender's thread, and with it the app, goes on.
     */
    @Test
    public void patternOnAPhoneWithoutIrIsDropped() throws Exception {
        ShadowIrEmitter.service = false;
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e)); // what ends the app
        IRManager2 sender = AppConfig.getIrController();
        sender.sendPattern(38000, PULSES, true);

        java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
        handler(sender).post(sent::countDown); // a task behind the frame's: runs once the frame is through
        boolean alive = sent.await(20, java.util.concurrent.TimeUnit.SECONDS);
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertTrue(crashes.toString(), alive && crashes.isEmpty());
        assertTrue(ShadowIrEmitter.patterns.isEmpty());
    }
}
