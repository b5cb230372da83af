package co.ralderia.sensy.infrared.qremote;

import android.content.Context;

import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.ConsumerIRManager;
import co.ralderia.sensy.infrared.IRManager;

import com.ixsavo.device.IrBlaster;
import com.ixsavo.device.IrBlasterListener;

/**
 * The QRemoteIRManager sends IR patterns through the built-in IR blaster.
 */
public class QRemoteIRManager extends ConsumerIRManager implements IrBlasterListener
{
    private Context context;
    private IrBlaster blaster;
    private boolean isReady = false;

    public QRemoteIRManager(Context context)
    {
        this.context = context;
        // This object is passed as the listener, so readiness arrives through IRBlasterReady.
        this.blaster = IrBlaster.createInstance(this.context, this);
        if (this.blaster == null)
        {
            LOGGER.error("Unable to setup the IR Blaster.");
        }
    }

    @Override
    public void IRBlasterReady()
    {
        LOGGER.info("IR Blaster Ready.");
        // Until this callback sets the flag, hasIRSupport and isUsable report false and transmit
        // drops every pattern.
        this.isReady = true;
        // The device check runs later through SensySDK.post instead of inside the blaster's
        // callback.
        SensySDK.post(new Runnable() {
            @Override
            public void run() {
                LOGGER.info("Triggering IR Device check");
                IRManager.getInstance().checkIRDevice();
            }
        });
    }

    @Override
    public void failure(int i) {

    }

    /**
     * This will give a device specific output path.
     *
     * @return The output path.
     */
    @Override
    public String getOutputPath() {
        return "Built-in IR";
    }

    /**
     * Reports IR support once the blaster is ready.
     */
    @Override
    public boolean hasIRSupport() {
        return this.isReady;
    }

    @Override
    public boolean isUsable()
    {
        return this.isReady;
    }

    @Override
    public void learnIRCompleted(int i) {

    }

    @Override
    public boolean needsPointing() {
        return true;
    }

    @Override
    public void newDeviceId(int i) {

    }

    @Override
    public boolean supportIRFrequency(int freqency)
    {
        return true;
    }

    /**
     * This is given a freqency and a pattern of the IR data in carrier cycles.
     * The pattern is converted to microseconds before sending.
     *
     * @param frequency The freqency of carrier.
     * @param pattern The pattern the IR.
     */
    @Override
    public void transmit(int frequency, int[] pattern) {
        if (this.isReady)
        {
            int[] microSecondPattern = new int[pattern.length];
            for (int i = 0; i < pattern.length; i++)
            {
                // Carrier cycles become microseconds, since one cycle lasts 1000000/frequency µs.
                // For example, 10 cycles at 38000 Hz give 263 µs after truncation. Frequency must
                // be non-zero.
                microSecondPattern[i] = (int) (pattern[i] * (1000000f/frequency));
            }

            // Actually blast this.
            this.blaster.sendIrPattern(frequency, microSecondPattern);
        }
    }
}
