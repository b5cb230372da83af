package co.ralderia.sensy.infrared;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

/**
 * The phone's IR emitter for the tests: it has an emitter (30-60 kHz, unless a test takes it away) and records each transmit.
 * A test can take the IR service away too, as a phone without IR has none (its ConsumerIrManager is null).
 */
@Implements(ConsumerIrManager.class)
public class ShadowIrEmitter {
    public static final List<Integer> frequencies = new ArrayList<>();
    public static final List<int[]> patterns = new ArrayList<>();
    public static boolean present = true;
    public static boolean service = true;

    @RealObject
    private ConsumerIrManager realManager;

    @Implementation
    protected void __constructor__(Context context) throws android.os.ServiceManager.ServiceNotFoundException {
        if (!service) {
            throw new android.os.ServiceManager.ServiceNotFoundException(Context.CONSUMER_IR_SERVICE);
        }
    }

    @Implementation
    protected boolean hasIrEmitter() {
        return present;
    }

    @Implementation
    protected ConsumerIrManager.CarrierFrequencyRange[] getCarrierFrequencies() {
        return new ConsumerIrManager.CarrierFrequencyRange[] {realManager.new CarrierFrequencyRange(30000, 60000)};
    }

    @Implementation
    protected void transmit(int carrierFrequency, int[] pattern) {
        synchronized (patterns) {
            frequencies.add(carrierFrequency);
            patterns.add(pattern.clone());
            patterns.notifyAll();
        }
    }

    /** Waits up to 20 s (a busy machine) for the n-th transmit (IR threads send asynchronously); returns its pattern or null. */
    public static int[] awaitTransmit(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        synchronized (patterns) {
            while (patterns.size() < n && System.currentTimeMillis() < end) {
                patterns.wait(100);
            }
            return patterns.size() >= n ? patterns.get(n - 1) : null;
        }
    }

    @Resetter
    public static void reset() {
        synchronized (patterns) {
            present = true;
            service = true;
            frequencies.clear();
            patterns.clear();
        }
    }
}
