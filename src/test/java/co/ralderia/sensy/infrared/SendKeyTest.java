package co.ralderia.sensy.infrared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import co.ralderia.sensy.ACRemoteManager;
import co.ralderia.sensy.api.data.ACRemoteControlData;
import co.ralderia.sensy.data.ACRemote;
import com.google.gson.Gson;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** IR1: a remote's key, from the remote's data, goes through IRManager to the phone's emitter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rIN", shadows = ShadowIrEmitter.class)
public class SendKeyTest {
    @Before
    public void startSdk() throws Exception {
        IrTestSetup.startSdk();
    }

    @After
    public void stopIrManager() throws Exception {
        IrTestSetup.forgetIrManager();
        RemoteManager.acRemote = null;
    }

    @Test
    public void ir1NecKeyReachesTheEmitterInMicroseconds() throws Exception {
        IrTestSetup.sendNecPower();

        int[] pattern = ShadowIrEmitter.awaitTransmit(1);
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        assertArrayEquals(IrTestSetup.toMicros(IrTestSetup.NEC_POWER_CYCLES, 38000), pattern);
    }

    /**
     * An AC frame is the base code XOR the codes of the current mode and temperature; the remote's
     * JIT program (38 kHz, header 100/50, 0 as 10/10 and 1 as 10/30, closing mark) turns it into pulses.
     */
    @Test
    public void ir1AcFrameIsXorOfStateCodesEncodedByTheJitProgram() throws Exception {
        String json = "{\"id\":5,\"length\":16,\"gap\":100,\"default_temperature\":24,"
                + "\"keys\":{\"aBase\":\"0x8000\",\"bCool\":\"0x0100\",\"c24\":\"0x0018\",\"Power\":\"0x0001\"},"
                + "\"modes\":[{\"mode\":\"Cool\",\"is_default\":true,\"temp_allowed\":true,\"min_temp\":16,\"max_temp\":30}],"
                + "\"default_speed\":{\"title\":\"Auto\"},\"default_swing\":{\"title\":\"Off\"},\"default_direction\":{\"title\":\"Up\"},"
                + "\"b_rule\":\"\",\"c_rule\":\"\",\"d_rule\":\"\",\"e_rule\":\"\",\"f_rule\":\"\","
                + "\"protocol\":{\"id\":3,\"program\":\"AJRwMGQ4MiACCvYK4lgwCg==\"}}";
        RemoteManager.acRemote = new ACRemote(new Gson().fromJson(json, ACRemoteControlData.class));
        ACRemoteManager.updateAllForRemote(RemoteManager.acRemote);

        ACRemoteManager.computeCustomCode("c");

        int[] pattern = ShadowIrEmitter.awaitTransmit(1);
        int frame = 0x8000 ^ 0x0100 ^ 0x0018;
        int[] cycles = new int[2 + 2 * 16 + 1];
        cycles[0] = 100;
        cycles[1] = 50;
        for (int bit = 0; bit < 16; bit++) {
            cycles[2 + 2 * bit] = 10;
            cycles[3 + 2 * bit] = (frame >> (15 - bit) & 1) == 1 ? 30 : 10;
        }
        cycles[cycles.length - 1] = 10;
        assertEquals(38000, (int) ShadowIrEmitter.frequencies.get(0));
        assertArrayEquals(IrTestSetup.toMicros(cycles, 38000), pattern);
    }
}
