/*
 * Finds the supported USB infrared dongle and hands it to IRManager once the app holds USB
 * permission for it. findSerialPortDevice scans devices that are already attached, registers the
 * first accepted one directly or asks the user for permission, and then swaps in a static
 * broadcast receiver on the application context. That receiver registers the device when the
 * permission broadcast arrives and reports it to IRManager when it is unplugged. The activity
 * covers system launches: an attach intent triggers a permission request whose answer comes back
 * as the same USB_PERMISSION_GRANTED action, and a permission intent delivered to the activity
 * registers the device. Every one of these paths filters devices through canUseDevice.
 */
package co.ralderia.sensy;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.widget.Toast;

import co.ralderia.sensy.infrared.IRManager;

import java.util.HashMap;
import java.util.Map;

/**
 * USB event receiver
 * <p/>
 * Handles permission granted and attach events for the usb connection
 *
 */
public class UsbEventReceiverActivity extends Activity {
    private static final Logger LOGGER = new Logger("UsbEvent");
    /**
     * One action string serves as the PendingIntent action for both permission requests and as the
     * receiver's filter action, so the permission answer reaches the receiver registered in
     * findSerialPortDevice.
     */
    public static final String USB_PERMISSION_GRANTED = "co.ralderia.sensy.USB_PERMISSION_GRANTED";
    /**
     * Two accepted vendor/product id pairs; a device matches only when both ids come from the same
     * pair.
     */
    private static final int PROTOTYPE_USB_VID = 1003;
    private static final int PROTOTYPE_USB_PID = 9251;
    private static final int PRODUCTION_USB_VID = 0x2717;
    private static final int PRODUCTION_USB_PID = 61;
    /**
     * Replaced on every findSerialPortDevice call, which unregisters the previous receiver and
     * registers a new one with the application context.
     */
    private static BroadcastReceiver usbBroadcastReciever;

    /**
     * Both ids must match one pair, e.g. vendor 0x2717 with product 61 passes, while vendor 0x2717
     * with product 62 or vendor 1003 with product 61 fails.
     */
    private static boolean canUseDevice(UsbDevice device) {
        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        return (vendorId == PROTOTYPE_USB_VID && productId == PROTOTYPE_USB_PID) || (vendorId == PRODUCTION_USB_VID && productId == PRODUCTION_USB_PID);
    }

    /**
     * Checks for an already plugged in USB dongle.
     * Also sets up a broadcast receiver to intercept future USB events
     */
    public static void findSerialPortDevice(Context context) {
        // Only the first usable device found is registered or asked for permission
        LOGGER.info("Searching for USB Devices.");
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The map is keyed by device name and is a HashMap, so which accepted device counts as
        // first depends on map iteration order.
        HashMap<String, UsbDevice> usbDevices = usbManager.getDeviceList();
        if (!usbDevices.isEmpty()) {
            for (Map.Entry<String, UsbDevice> entry : usbDevices.entrySet()) {
                UsbDevice device = entry.getValue();

                if (canUseDevice(device)) {
                    if (usbManager.hasPermission(device)) {
                        LOGGER.info("Application has permission to access device. Skipping permission request.");
                        IRManager.getInstance().registerUsbDevice(device);
                    } else {
                        LOGGER.info("Found USB device, Requesting permission.");
                        // The answer arrives as a broadcast carrying EXTRA_DEVICE and
                        // EXTRA_PERMISSION_GRANTED, and is handled by the receiver registered
                        // further down in this method.
                        PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_GRANTED), 0);
                        usbManager.requestPermission(device, pi);
                    }
                    // Stops at the first accepted device, whether it was registered or is still
                    // waiting for permission.
                    break;
                }

            }

        }
        // Registering USB BroadCast Receiver
        if (usbBroadcastReciever != null) {
            try {
                // Unregistering the old receiver before creating a new one keeps repeated calls
                // from leaving several receivers active, each of which would register the same
                // device again.
                context.getApplicationContext().unregisterReceiver(usbBroadcastReciever);
            } catch (IllegalArgumentException e) {
                // Not registered with this application context, so there is nothing to release.
            }
        }
        usbBroadcastReciever = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LOGGER.info("USB Broadcast received.");
                String action = intent.getAction();
                if (USB_PERMISSION_GRANTED.equals(action)) {

                    // Locks on the anonymous receiver instance, so it only serialises work done
                    // inside this receiver.
                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                        // A missing permission flag defaults to false, so a broadcast without it
                        // registers nothing.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            if (device != null && canUseDevice(device)) {
                                //call method to set up device communication
                                LOGGER.info("Setting up device.");
                                IRManager.getInstance().registerUsbDevice(device);
                            }
                        }
                    }
                }
                // Release the device once it has been unplugged
                if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Unplug events for devices that fail the filter, or that carry no device
                    // extra, are ignored.
                    if (device != null && canUseDevice(device)) {

                        IRManager.getInstance().detachedUsbDevice(device);

                    }
                }
            }
        };
        IntentFilter filterActivity = new IntentFilter(USB_PERMISSION_GRANTED);
        filterActivity.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registered on the application context, the same context the unregister above uses, so
        // the receiver is not bound to the lifetime of the caller's context.
        context.getApplicationContext().registerReceiver(usbBroadcastReciever, filterActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // finish only marks the activity to close after onCreate returns; the code below still
        // runs, so the intent is handled without the activity staying on screen.
        finish();
        UsbManager usbManager = ((UsbManager) getSystemService(Context.USB_SERVICE));
        UsbDevice device;
        Intent intent = getIntent();
        String action = intent.getAction();
        // Handles a permission answer delivered to the activity itself, with the same checks the
        // receiver applies.
        if (USB_PERMISSION_GRANTED.equals(action)) {
            Toast.makeText(this, "Received Granted event", Toast.LENGTH_LONG).show();
            synchronized (this) {
                device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null && canUseDevice(device)) {
                        //call method to set up device communication
                        LOGGER.info("Setting up device.");
                        IRManager.getInstance().registerUsbDevice(device);
                    }
                } else {
                    Toast.makeText(this, "Recieved Granted event", Toast.LENGTH_LONG).show();
                }
            }
        }
        // On an attach launch only permission is requested here; registration happens when the
        // USB_PERMISSION_GRANTED broadcast comes back.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (canUseDevice(device)) {
                LOGGER.info("New Device found, Requesting permission.");
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(USB_PERMISSION_GRANTED), 0);
                usbManager.requestPermission(device, pi);
            }
        }
    }
}
