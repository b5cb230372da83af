/*
 * Sends IR patterns through a remote service in another package, after checking at construction
 * that the package declares that service. Two bindings are made to the same service component, one
 * for each interface descriptor. Their callbacks fill in setup and control, and only the control
 * callbacks change hasIRSupport and isReady and ask IRManager to recheck the device. All
 * connection state is read and written while holding this manager's monitor, and the binder
 * callbacks take the same lock. transmit converts the pattern and hands it to the control client.
 */
package co.ralderia.sensy.infrared.letv;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import co.ralderia.sensy.infrared.ConsumerIRManager;
import co.ralderia.sensy.infrared.IRManager;

public class LetvIRManager extends ConsumerIRManager {
    /**
     * Passed with BaudRate as extras on the setup binding intent.
     */
    public static final String SerialPortName = "/dev/ttyMT3";
    public static final int BaudRate = 115200;
    private Context context;

    private IControl control;
    private ISetup setup;

    private boolean hasQuicksetSDK = false;
    private boolean hasIRSupport = false;
    private boolean isReady = false;

    /**
     * Set when a bind request is sent and cleared on disconnect, so a pending bind is not
     * requested again.
     */
    private boolean bindingSetup = false;
    private boolean bindingControl = false;


    public LetvIRManager(Context context) {
        this.context = context;

        // Start binding to the Quick Set SDK
        hasQuicksetSDK = checkQuicksetSDK();
        if(hasQuicksetSDK) {
            setupConnections();
        }
    }

    private ServiceConnection setupConnection = null;
    private ServiceConnection controlConnection = null;

    public static final String UEICONTROLPACKAGE = "com.elvora.quicksetsdk.letv";
    public static final String UEICONTROLPACKAGEBASENAME = "com.elvora.quicksetsdk";
    public static final String UEICONTROLSERVICENAME = "com.elvora.control.Service";

    private boolean checkQuicksetSDK() {
        PackageManager pm = context.getPackageManager();
        try {
            // GET_SERVICES fills in packageInfo.services; without it the service list would not be
            // included.
            PackageInfo packageInfo = pm.getPackageInfo(UEICONTROLPACKAGE, PackageManager.GET_SERVICES);
            if (packageInfo != null) {
                ServiceInfo[] serviceInfo = packageInfo.services;
                for (ServiceInfo item : serviceInfo) {
                    // Matches on the service's fully qualified class name.
                    if (item.name.equals(UEICONTROLSERVICENAME)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    private void createCallbacks() {
        setupConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (LetvIRManager.this) {
                    setup = new ISetup(binder);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (LetvIRManager.this) {
                    setup = null;
                    bindingSetup = false;
                }
            }
        };

        controlConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                synchronized (LetvIRManager.this) {
                    control = new IControl(binder);
                    // Readiness follows the control connection only; whether setup is connected
                    // does not change these flags.
                    hasIRSupport = true;
                    isReady = true;
                    // Called after the flags change, so the recheck sees the new state.
                    IRManager.getInstance().checkIRDevice();
                    LOGGER.info("Ready to output on Letv phone");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                synchronized (LetvIRManager.this) {
                    control = null;
                    // Clearing this lets a later setupConnections call bind again.
                    bindingControl = false;
                    hasIRSupport = false;
                    isReady = false;
                    IRManager.getInstance().checkIRDevice();
                    LOGGER.info("Unable to output on Letv phone");
                }
            }

        };
    }


    @Override
    public boolean needsPointing() {
        return true;
    }

    protected void setupConnections() {
        synchronized (this) {
            // Setup the callbacks for the connections
            if(setupConnection == null || controlConnection == null) {
                createCallbacks();
            }

            // Create the connections
            if(setup == null || control == null) {
                createConnections();
            }
        }
    }

    private void createConnections() {
        synchronized (this) {
            if (setup == null && !bindingSetup) {
                bindingSetup = true;
                // Both intents name the same component; they differ only in action and in the
                // setup intent's extras.
                Intent intent = new Intent(ISetup.DESCRIPTOR);
                intent.setClassName(UEICONTROLPACKAGE, UEICONTROLSERVICENAME);
                intent.putExtra("Port", SerialPortName);
                intent.putExtra("Baudrate", BaudRate);
                context.bindService(intent, setupConnection, Context.BIND_AUTO_CREATE);
            }

            if (control == null && !bindingControl) {
                bindingControl = true;
                Intent intent = new Intent(IControl.DESCRIPTOR);
                intent.setClassName(UEICONTROLPACKAGE, UEICONTROLSERVICENAME);
                context.bindService(intent, controlConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public String getOutputPath() {
        return "Built-in IR";
    }

    @Override
    public boolean hasIRSupport() {
        return hasIRSupport;
    }

    @Override
    public boolean isUsable() {
        return isReady;
    }

    @Override
    public boolean supportIRFrequency(int carrierFrequency) {
        // Reports readiness whatever frequency is asked for.
        return isReady;
    }

    @Override
    public void transmit(int carrierFrequency, int[] pattern) {
        // Scale each pattern entry by the carrier period in microseconds
        int[] transmitPattern = new int[pattern.length];
        for(int i = 0; i < pattern.length; i++) {
            // Converts each count of carrier cycles to microseconds, truncating the result. For
            // example, at 38000 Hz one cycle lasts about 26.3 µs, so an entry of 20 becomes 526.
            transmitPattern[i] = (int)(pattern[i]*(1000000f/carrierFrequency));
        }

        synchronized (this) {
            try
            {
                // The code that IControl.transmit returns is not checked here.
                control.transmit(carrierFrequency, transmitPattern);
            } catch (RemoteException e)
            {
                LOGGER.info("Error sending IR Pattern: " + e.toString());
            }
        }
    }
}
