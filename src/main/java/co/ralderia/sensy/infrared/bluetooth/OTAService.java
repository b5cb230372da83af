package co.ralderia.sensy.infrared.bluetooth;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/** The DFU service that updates the BLE remote's firmware (BLERemote.beginOTA starts it, with notifications off). */
public class OTAService extends DfuBaseService {
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}
