package co.ralderia.sensy.infrared;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.HandlerThread;

import co.ralderia.sensy.SensySDK;
import com.xiaomi.mitv.phone.remotecontroller.Screens;
import org.robolectric.RuntimeEnvironment;
import standin.ir.QuickSetService;

/** What the IR tests set up alike: the SDK's IR engine, the NEC power key, the QuickSet app's IR blaster. */
public final class IrTestSetup {
    /** The NEC power key (code 0xA, 4 bits) in carrier cycles: header, a mark and space per bit, closing mark. */
    static final int[] NEC_POWER_CYCLES = {342, 171, 21, 60, 21, 21, 21, 60, 21, 21, 21};

    private IrTestSetup() {
    }

    /** A new SDK and IR engine on this test's application, and an emitter that has recorded nothing. */
    static void startSdk() throws Exception {
        ShadowIrEmitter.reset();
        forgetIrManager();
        SensySDK.init((Application) RuntimeEnvironment.getApplication(), null);
    }

    /** The SDK and its IR engine are made once and keep their application, devices and maker's sender: each test starts its own. */
    static void forgetIrManager() throws Exception {
        // what the test's SDK asked its backend (a Wi-Fi remote's TV configuration) is answered on the main looper
        // while that SDK is there, not into the next test's start
        okhttp3.OkHttpClient backend = org.robolectric.util.ReflectionHelpers.getStaticField(co.ralderia.sensy.Backend.class, "httpClient");
        while (backend != null && backend.dispatcher().runningCallsCount() > 0) {
            Thread.sleep(10);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.lang.reflect.Field instance = IRManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        java.lang.reflect.Field thread = IRManager.class.getDeclaredField("handlerThread");
        thread.setAccessible(true);
        if (instance.get(null) != null) {
            ((HandlerThread) thread.get(instance.get(null))).quit();
        }
        instance.set(null, null);
        for (String field : new String[] {"irManager", "instance"}) { // the next start is on the next test's application
            java.lang.reflect.Field sdk = SensySDK.class.getDeclaredField(field);
            sdk.setAccessible(true);
            sdk.set(null, null);
        }
    }

    /** Presses the power key of a TV remote whose NEC data gives it the code 0xA. */
    static void sendNecPower() {
        RemoteControlData data = new RemoteControlData();
        data.protocol = Code.TYPE_NEC;
        data.length = 4;
        data.gap = 100;
        data.keys.put("POWER", "0xA");
        RemoteControl.create(RemoteControl.DEVICE_TYPE_TV, new RemoteControlData[] {data}).sendPower();
    }

    static int[] toMicros(int[] cycles, int frequency) {
        int[] micros = new int[cycles.length];
        for (int i = 0; i < cycles.length; i++) {
            micros[i] = (int) ((1000000f / frequency) * cycles[i]);
        }
        return micros;
    }

    /** Installs the QuickSet app of the package with its IR blaster service, which a stand-in answers when bound as IControl. */
    public static QuickSetService installQuickSet(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        ServiceInfo blaster = new ServiceInfo();
        blaster.packageName = packageName;
        blaster.name = "com.elvora.control.Service";
        Screens.installPackage(packageName, blaster);
        QuickSetService service = new QuickSetService();
        ComponentName component = new ComponentName(packageName, blaster.name);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.elvora.control.IControl").setComponent(component), component, service);
        return service;
    }
}
