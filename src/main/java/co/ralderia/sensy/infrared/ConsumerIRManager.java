/*
 * Picks and wraps the device's infrared transmitter. create inspects the manufacturer string and
 * SDK level and builds one of several nested managers. If none of those checks gives a manager, it
 * falls back to the system consumer IR service on KitKat and later, or to this base class, whose
 * transmit methods do nothing. Each subclass converts the caller's pulse array, given as
 * carrier-cycle counts, into what its backend expects, then hands it to the platform
 * ConsumerIrManager or to a service method found by reflection.
 */
package co.ralderia.sensy.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import co.ralderia.sensy.Logger;
import co.ralderia.sensy.SensySDK;
import co.ralderia.sensy.infrared.letv.LetvIRManager;
import co.ralderia.sensy.infrared.qremote.QRemoteIRManager;

import com.ixsavo.device.IrBlaster;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;

public class ConsumerIRManager {
    public static Logger LOGGER = new Logger(ConsumerIRManager.class.getName());
    public ConsumerIRManager()
    {
        // Subclass constructors reach this through their implicit super() call, so every manager
        // that create returns has run it.
        IRManager.ensureIRManagerCreated();
    }
    /** Creates the appropriate infrared communication manager for the current device. */
    public static ConsumerIRManager create(Context context)
    {
        // The manufacturer checks below are separate ifs, not an else chain, so a later match
        // overwrites a remote set by an earlier one; remote may still be null afterwards, and only
        // the final block fills it in.
        ConsumerIRManager remote = null;
        String manufactuer = Build.MANUFACTURER;

        if (manufactuer != null && manufactuer.toLowerCase(Locale.ENGLISH).contains("samsung"))
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                remote = new BuggyAndroidIRManager(context);
            } else {
                // SamsungIRDAManager.create returns null when the irda service is absent; remote
                // then falls through to the plain ConsumerIRManager below, because the SDK level
                // is below KitKat on this path.
                remote = SamsungIRDAManager.create(context);
            }
        }
        if (manufactuer != null && manufactuer.toLowerCase(Locale.ENGLISH).contains("htc") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            remote = new BuggyAndroidIRManager(context);
        }
        if (manufactuer != null && manufactuer.toLowerCase(Locale.ENGLISH).contains("huawei") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            remote = new HuaweiAndroidIRManager(context);
        }

        if (manufactuer != null && manufactuer.toLowerCase(Locale.ENGLISH).contains("lg")) {
            // QRemote is used only when the package is installed and the blaster service reports
            // itself available; otherwise remote keeps whatever an earlier check set, or stays
            // null.
            if (isPackageInstalled(context, "com.lge.qremote"))
            {
                // QRemote is used only when its package is installed and IrBlaster.isServiceAvailable(context) returns
                // true; otherwise remote stays null and falls through to the default below.
                if (IrBlaster.isServiceAvailable(context)) {
                    LOGGER.info("Using QRemote SDK");
                    remote = new QRemoteIRManager(context);
                }
            }
        }

        if (manufactuer != null && manufactuer.toLowerCase(Locale.ENGLISH).contains("letv"))
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                remote = new AndroidIRManager(context);
            } else {
                remote = new ConsumerIRManager();
            }

            // remote is never null here because both branches assign it; the base
            // ConsumerIRManager always reports false, so before KitKat this path always ends with
            // LetvIRManager.
            if (!remote.hasIRSupport())
            {
                remote = new LetvIRManager(context);
            }
        }

        // The default on KitKat and later is the platform ConsumerIrManager wrapper; older
        // releases get the base class, which drops every transmit.
        if (remote == null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            remote = new AndroidIRManager(context);
        } else if (remote == null) {
            remote = new ConsumerIRManager();
        }
        return remote;
    }

    private static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the only signal used; flags 0 asks for no extra details.
            pm.getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Together these base methods make a do-nothing manager: no IR support, no bursts, no
     * frequencies, and transmits dropped, yet isUsable reports true; subclasses override only what
     * they need.
     */
    public void finishTransaction() {
    }

    public String getOutputPath() {
        return "None";
    }

    public boolean hasIRSupport() {
        return false;
    }

    public boolean isUsable() {
        return true;
    }

    public boolean needsPointing() {
        return false;
    }

    public void startTransaction(int deviceType) {
    }

    public boolean supportIRBursts() {
        return false;
    }

    public boolean supportIRFrequency(int frequencyHz) {
        return false;
    }

    public void transmit(int hz, int[] pulses) {
    }

    public void transmit(BurstSequence sequence) {
    }

    /** Workaround for buggy implementations of the consumer IR API on some devices. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class BuggyAndroidIRManager extends AndroidIRManager
    {
        /**
         * Written by the probe thread and read by transmit on the caller's thread, hence volatile;
         * it stays false until the probe measures a slow transmit.
         */
        private volatile boolean buggyConsumerIR = false;
        public BuggyAndroidIRManager(Context context)
        {
            super(context);
            // Must run after super has looked up irManager, because the probe calls hasIRSupport
            // and transmits through irManager.
            checkForBuggyConsumerIR();
        }

        /** Detect if the output isn't working correctly. */
        private void checkForBuggyConsumerIR()
        {
            /**
             Simple test... just transmit a short IR code 1 second after creation.
             If the transmit call blocks for more than 2 seconds, the output is buggy.
             */
            if (hasIRSupport())
            {
                // The probe is scheduled 1000 ms later and then runs on a new thread, so a
                // blocking transmit does not hold the thread that SensySDK.postDelayed runs it on;
                // nothing is scheduled when hasIRSupport is false.
                SensySDK.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                long startTS = System.currentTimeMillis();

                                // The test pattern goes straight to the platform manager,
                                // bypassing the unit conversion in transmit below.
                                irManager.transmit(36000, new int[] {36000, 36000, 1000, 1000 });

                                long endTS = System.currentTimeMillis();

                                // Only an elapsed time above 2000 ms sets the flag, and nothing
                                // clears it, so once set every later transmit sends raw cycle
                                // counts.
                                if ((endTS - startTS) > 2000)
                                {
                                    buggyConsumerIR = true;
                                }
                            }
                        }).start();;
                    }
                }, 1000);
            }
        }

        @Override
        public String getOutputPath() {
            return "Built-in IR";
        }

        @Override
        public void transmit(int hz, int[] pulses) {
            // The array is one slot longer than pulses to hold a trailing off period.
            int[] buggyArray = new int[pulses.length + 1];
            // Reading the flag once keeps the whole array in one unit even if the probe finishes
            // partway through the loop.
            final boolean buggy = buggyConsumerIR;
            for (int i=0; i< pulses.length;i++)
            {
                if (!buggy) {
                    // Cycles to microseconds: 40 cycles at 40000 Hz gives 25 × 40 = 1000.
                    buggyArray[i] = (int) ((1000000f / hz) * (float) pulses[i]);
                } else {
                    buggyArray[i] = pulses[i];
                }
            }

            // Either way the extra entry lasts 10 ms: 10000 in microseconds, or hz × 0.010 in
            // cycles, e.g. 380 at 38000 Hz.
            if (!buggy)
            {
                buggyArray[buggyArray.length - 1] = 10000; // Tack an extra 10ms of "off" on the end
            } else {
                buggyArray[buggyArray.length - 1] = Math.round(hz * 0.010f); // Tack an extra 10ms of "off" on the end
            }
            irManager.transmit(hz, buggyArray);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static class HuaweiAndroidIRManager extends AndroidIRManager
    {
        public HuaweiAndroidIRManager(Context context)
        {
            super(context);
        }

        @Override
        public void transmit(int hz, int[] pulses) {
            int[] buggyArray = new int[pulses.length];
            for (int i=0; i< pulses.length;i++)
            {
                // Scales by half a carrier period, so values come out at half the microsecond
                // figure: 40 cycles at 40000 Hz gives 12.5 × 40 = 500; no trailing gap is added.
                buggyArray[i] = (int)((500000f / hz) * (float)pulses[i]);
            }

            irManager.transmit(hz, buggyArray);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected static class AndroidIRManager extends ConsumerIRManager
    {
        protected ConsumerIrManager irManager;
        private boolean supportsIR;
        private ConsumerIrManager.CarrierFrequencyRange[] carrierFrequencyRanges = null;

        public AndroidIRManager(Context context)
        {
            // A null service leaves irManager null and supportsIR false.
            irManager = (ConsumerIrManager)context.getSystemService(Context.CONSUMER_IR_SERVICE);
            if (irManager != null)
            {
                supportsIR = irManager.hasIrEmitter();
                if (supportsIR)
                {
                    // Ranges are fetched only when an emitter exists, and supportIRFrequency reads
                    // them only under the same condition, so the null default is never iterated.
                    carrierFrequencyRanges = irManager.getCarrierFrequencies();
                }
            } else {
                supportsIR = false;
            }
        }

        @Override
        public String getOutputPath() {
            return "Built-in IR";
        }

        @Override
        public boolean hasIRSupport()
        {
            return supportsIR;
        }

        @Override
        public boolean supportIRFrequency(int frequencyHz) {
            // Since this class only respresents builtin-out, we
            // simply have to check if it falls within the supported
            // frequency ranges.
            if (supportsIR) {
                for (ConsumerIrManager.CarrierFrequencyRange crange : carrierFrequencyRanges) {
                    // Both bounds are inclusive, and the first range that contains the frequency
                    // is enough.
                    if (crange.getMinFrequency() <= frequencyHz &&
                            crange.getMaxFrequency() >= frequencyHz)
                        return true;
                }
                return false;
            }
            // If it doesn't have any frequency support, then
            // this frequency is not supported.
            return false;
        }

        @Override
        public boolean needsPointing() {
            return true;
        }

        @Override
        public void transmit(int hz, int[] pulses) {
            int[] omlArray = new int[pulses.length];
            for (int i=0; i< pulses.length;i++)
            {

                // Pulses are cycle counts and one cycle lasts 1000000/hz microseconds, so 20
                // cycles at 50000 Hz becomes 20 × 20 = 400.
                omlArray[i] = (int)((1000000f / hz) * (float)pulses[i]);
            }

            irManager.transmit(hz, omlArray);
        }
    }

    /**
     * This class represents the IR manager for Samsung devices exposing the "irda" system service.
     *
     * The command format for this infrared module is:
     *
     * Frequency in Hz,Pulse,Pulse,Pulse,...
     *
     * This manager reports false for the "supportsIRBursts" call.
     */
    private static class SamsungIRDAManager extends ConsumerIRManager {
        private static final String IRDA_SERVICE = "irda";

        /** Creates an instance of this class. */
        public static SamsungIRDAManager create(Context context) {
            // A missing irda service yields null, which makes create fall back to the default
            // manager.
            final Object irService = context.getSystemService(IRDA_SERVICE);
            if (irService == null) {
                return null;
            }
            return new SamsungIRDAManager(irService);
        }

        private final Object irdaService;
        private final Method writeIrSendMethod;

        private SamsungIRDAManager(Object irdaService) {
            this.irdaService = irdaService;
            Method writeIrSendMethod;
            try {
                // getMethod finds only public methods on the service's runtime class; if there is
                // none, the field is null and hasIRSupport reports false.
                writeIrSendMethod = irdaService.getClass().getMethod(
                        "write_irsend", String.class);
            } catch (NoSuchMethodException ex) {
                writeIrSendMethod = null;
            }
            this.writeIrSendMethod = writeIrSendMethod;
        }

        @Override
        public String getOutputPath() {
            return "Built-in IR";
        }

        @Override
        public boolean hasIRSupport() {
            // If this service has no "write_irsend" method
            // it effectively has no IR support.
            return writeIrSendMethod != null;

        }

        /**
         * Accepts 36000 to 40000 Hz inclusive, whatever the hardware itself reports.
         */
        @Override
        public boolean supportIRFrequency(int frequencyHz) {
            // Only standard frequencies are supported.
            if (frequencyHz >= 36000 && frequencyHz <= 40000)
                return true;
            else
                return false;
        }

        @Override
        public boolean needsPointing() {
            return true;
        }

        @Override
        public void transmit(int hz, int[] pulses) {
            // Format the pulses in Samsung's format...
            if (hasIRSupport()) {
                // Pulses are written unconverted after the frequency: 38000 with {10, 20} gives
                // "38000,10,20"; nothing is sent when hasIRSupport is false, so writeIrSend never
                // invokes a null method.
                StringBuilder builder = new StringBuilder();

                builder.append(hz);

                for (int pulse : pulses) {
                    builder.append(',');
                    builder.append(pulse);
                }

                writeIrSend(builder.toString());
            }
        }

        // ======== Private and internal methods ===========

        /* Used internally by the "transmit" methods. Directly sends a properly formated string to the IR Service. */
        private void writeIrSend(String sequence) {
            try {
                // Reflection failures, including exceptions thrown inside the service method, are
                // swallowed, so transmit gives the caller no sign that sending failed.
                writeIrSendMethod.invoke(irdaService, sequence);
            } catch (IllegalAccessException ex) {
            } catch (InvocationTargetException ex) {
            }
        }
    }

}
