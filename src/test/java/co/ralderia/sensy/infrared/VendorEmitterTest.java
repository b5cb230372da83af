package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;

import co.ralderia.sensy.SensySDK;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * IR2 (vendor senders): ConsumerIRManager.create picks the phone's sender by its maker, and each
 * turns carrier cycles into the pattern its emitter wants.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN", shadows = ShadowIrEmitter.class)
public class VendorEmitterTest {
    private static final int[] CYCLES = {38, 19, 38};

    @Before
    public void startSdk() {
        ShadowIrEmitter.reset();
        SensySDK.init((Application) RuntimeEnvironment.getApplication(), null);
    }

    private static int[] sendThrough(String maker) throws InterruptedException {
        ShadowBuild.setManufacturer(maker);
        ConsumerIRManager.create(RuntimeEnvironment.getApplication()).transmit(38000, CYCLES);
        return ShadowIrEmitter.awaitTransmit(1);
    }

    @Test
    public void plainAndroidSenderConvertsCyclesToMicroseconds() throws Exception {
        assertArrayEquals(new int[] {1000, 500, 1000}, sendThrough("Google"));
    }

    @Test
    public void htcSenderAddsATrailingTenMillisecondGap() throws Exception {
        assertArrayEquals(new int[] {1000, 500, 1000, 10000}, sendThrough("HTC"));
    }

    @Test
    public void huaweiSenderUsesHalfTheMicrosecondFactor() throws Exception {
        assertArrayEquals(new int[] {500, 250, 500}, sendThrough("HUAWEI"));
    }
}
